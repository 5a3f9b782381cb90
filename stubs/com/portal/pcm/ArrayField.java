/*
 * Stand-in for the PCM Java API (stubs/): a field of type array, type id 9.
 */
package com.portal.pcm;

public abstract class ArrayField extends Field {

	protected ArrayField() {
		super(9);
	}
}
