/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_NAMEINFO.
 */
package com.portal.pcm.fields;

import com.portal.pcm.ArrayField;

public class FldNameinfo extends ArrayField {

	private static final FldNameinfo INST = new FldNameinfo();

	private FldNameinfo() {
	}

	public static FldNameinfo getInst() {
		return INST;
	}
}
