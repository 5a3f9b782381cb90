/*
 * Stand-in for the PCM Java API (stubs/): a field of type enum, type id 3.
 */
package com.portal.pcm;

public abstract class EnumField extends Field {

	protected EnumField() {
		super(3);
	}
}
