/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_CREATED_T.
 */
package com.portal.pcm.fields;

import com.portal.pcm.TStampField;

public class FldCreatedT extends TStampField {

	private static final FldCreatedT INST = new FldCreatedT();

	private FldCreatedT() {
	}

	public static FldCreatedT getInst() {
		return INST;
	}
}
