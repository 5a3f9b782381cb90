/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_EXTENDED_INFO.
 */
package com.portal.pcm.fields;

import com.portal.pcm.SubStructField;

public class FldExtendedInfo extends SubStructField {

	private static final FldExtendedInfo INST = new FldExtendedInfo();

	private FldExtendedInfo() {
	}

	public static FldExtendedInfo getInst() {
		return INST;
	}
}
