/*
 * Stand-in for the PCM Java API (stubs/): a field of type substruct, type id 10.
 */
package com.portal.pcm;

public abstract class SubStructField extends Field {

	protected SubStructField() {
		super(10);
	}
}
