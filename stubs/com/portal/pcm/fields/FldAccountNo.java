/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_ACCOUNT_NO.
 */
package com.portal.pcm.fields;

import com.portal.pcm.StrField;

public class FldAccountNo extends StrField {

	private static final FldAccountNo INST = new FldAccountNo();

	private FldAccountNo() {
	}

	public static FldAccountNo getInst() {
		return INST;
	}
}
