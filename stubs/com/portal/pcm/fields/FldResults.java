/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_RESULTS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.ArrayField;

public class FldResults extends ArrayField {

	private static final FldResults INST = new FldResults();

	private FldResults() {
	}

	public static FldResults getInst() {
		return INST;
	}
}
