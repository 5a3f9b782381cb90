/*
 * Stand-in for the PCM Java API (stubs/): a field of type string, type id 5.
 */
package com.portal.pcm;

public abstract class StrField extends Field {

	protected StrField() {
		super(5);
	}
}
