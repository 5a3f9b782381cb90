/*
 * Stand-in for the PCM Java API (stubs/): a field of type int, type id 1.
 */
package com.portal.pcm;

public abstract class IntField extends Field {

	protected IntField() {
		super(1);
	}
}
