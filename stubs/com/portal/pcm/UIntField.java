/*
 * Stand-in for the PCM Java API (stubs/): a field of type unsigned int, type id 2.
 */
package com.portal.pcm;

public abstract class UIntField extends Field {

	protected UIntField() {
		super(2);
	}
}
