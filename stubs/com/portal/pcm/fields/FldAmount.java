/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_AMOUNT.
 */
package com.portal.pcm.fields;

import com.portal.pcm.DecimalField;

public class FldAmount extends DecimalField {

	private static final FldAmount INST = new FldAmount();

	private FldAmount() {
	}

	public static FldAmount getInst() {
		return INST;
	}
}
