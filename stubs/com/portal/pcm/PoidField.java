/*
 * Stand-in for the PCM Java API (stubs/): a field of type POID, type id 7.
 */
package com.portal.pcm;

public abstract class PoidField extends Field {

	protected PoidField() {
		super(7);
	}
}
