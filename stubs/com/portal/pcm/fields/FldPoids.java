/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_POIDS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.ArrayField;

public class FldPoids extends ArrayField {

	private static final FldPoids INST = new FldPoids();

	private FldPoids() {
	}

	public static FldPoids getInst() {
		return INST;
	}
}
