/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_ARGS.
 */
package com.portal.pcm.fields;

import com.portal.pcm.ArrayField;

public class FldArgs extends ArrayField {

	private static final FldArgs INST = new FldArgs();

	private FldArgs() {
	}

	public static FldArgs getInst() {
		return INST;
	}
}
