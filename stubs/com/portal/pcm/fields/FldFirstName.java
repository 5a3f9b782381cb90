/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_FIRST_NAME.
 */
package com.portal.pcm.fields;

import com.portal.pcm.StrField;

public class FldFirstName extends StrField {

	private static final FldFirstName INST = new FldFirstName();

	private FldFirstName() {
	}

	public static FldFirstName getInst() {
		return INST;
	}
}
