/*
 * Stand-in for the PCM Java API (stubs/): the field PIN_FLD_INHERITED_INFO.
 */
package com.portal.pcm.fields;

import com.portal.pcm.SubStructField;

public class FldInheritedInfo extends SubStructField {

	private static final FldInheritedInfo INST = new FldInheritedInfo();

	private FldInheritedInfo() {
	}

	public static FldInheritedInfo getInst() {
		return INST;
	}
}
