/*
 * Stand-in for the Java server host (stubs/): what an opcode handler that the host loads
 * implements.
 */
package com.portal.js;

import com.portal.pcm.EBufException;
import com.portal.pcm.FList;

public interface JSOpcodeIntf {

	FList opcode(JSServerContext ctx, int opcode, int flags, FList inList) throws EBufException;
}
