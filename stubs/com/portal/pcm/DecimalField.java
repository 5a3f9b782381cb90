/*
 * Stand-in for the PCM Java API (stubs/): a field of type decimal, type id 14.
 */
package com.portal.pcm;

public abstract class DecimalField extends Field {

	protected DecimalField() {
		super(14);
	}
}
