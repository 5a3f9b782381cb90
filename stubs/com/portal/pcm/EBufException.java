/*
 * Stand-in for the PCM Java API (stubs/): the error of a PCM call.
 */
package com.portal.pcm;

public class EBufException extends Exception {

	public EBufException(int location, int error, Object source) {
		super("error " + error + " at location " + location + ": " + source);
	}
}
