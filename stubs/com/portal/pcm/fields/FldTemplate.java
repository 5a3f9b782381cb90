/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_TEMPLATE.
 */
package com.portal.pcm.fields;

import com.portal.pcm.StrField;

public class FldTemplate extends StrField {

	private static final FldTemplate INST = new FldTemplate();

	private FldTemplate() {
	}

	public static FldTemplate getInst() {
		return INST;
	}
}
