/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_POID.
 */
package com.portal.pcm.fields;

import com.portal.pcm.PoidField;

public class FldPoid extends PoidField {

	private static final FldPoid INST = new FldPoid();

	private FldPoid() {
	}

	public static FldPoid getInst() {
		return INST;
	}
}
