/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_STATUS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.EnumField;

public class FldStatus extends EnumField {

	private static final FldStatus INST = new FldStatus();

	private FldStatus() {
	}

	public static FldStatus getInst() {
		return INST;
	}
}
