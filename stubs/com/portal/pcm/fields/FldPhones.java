/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_PHONES.
 */
package com.portal.pcm.fields;

import com.portal.pcm.ArrayField;

public class FldPhones extends ArrayField {

	private static final FldPhones INST = new FldPhones();

	private FldPhones() {
	}

	public static FldPhones getInst() {
		return INST;
	}
}
