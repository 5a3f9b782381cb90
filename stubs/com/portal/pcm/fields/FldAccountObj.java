/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_ACCOUNT_OBJ.
 */
package com.portal.pcm.fields;

import com.portal.pcm.PoidField;

public class FldAccountObj extends PoidField {

	private static final FldAccountObj INST = new FldAccountObj();

	private FldAccountObj() {
	}

	public static FldAccountObj getInst() {
		return INST;
	}
}
