/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_OBJECT.
 */
package com.portal.pcm.fields;

import com.portal.pcm.PoidField;

public class FldObject extends PoidField {

	private static final FldObject INST = new FldObject();

	private FldObject() {
	}

	public static FldObject getInst() {
		return INST;
	}
}
