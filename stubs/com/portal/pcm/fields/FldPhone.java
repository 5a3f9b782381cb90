/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_PHONE.
 */
package com.portal.pcm.fields;

import com.portal.pcm.StrField;

public class FldPhone extends StrField {

	private static final FldPhone INST = new FldPhone();

	private FldPhone() {
	}

	public static FldPhone getInst() {
		return INST;
	}
}
