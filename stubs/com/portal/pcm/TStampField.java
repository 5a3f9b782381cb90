/*
 * Stand-in for the PCM Java API (stubs/): a field of type timestamp, type id 8.
 */
package com.portal.pcm;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TStampField extends Field {

	protected TStampField() {
		super(8);
	}

	/** The date in a SimpleDateFormat pattern. */
	public static String formatTStamp(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
