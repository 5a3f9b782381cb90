/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_FLAGS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.IntField;

public class FldFlags extends IntField {

	private static final FldFlags INST = new FldFlags();

	private FldFlags() {
	}

	public static FldFlags getInst() {
		return INST;
	}
}
