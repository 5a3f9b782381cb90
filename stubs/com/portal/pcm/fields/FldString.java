/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_STRING.
 */
package com.portal.pcm.fields;

import com.portal.pcm.StrField;

public class FldString extends StrField {

	private static final FldString INST = new FldString();

	private FldString() {
	}

	public static FldString getInst() {
		return INST;
	}
}
