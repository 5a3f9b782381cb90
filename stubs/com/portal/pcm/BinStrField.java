/*
 * Stand-in for the PCM Java API (stubs/): a field of type binary string, type id 12.
 */
package com.portal.pcm;

public abstract class BinStrField extends Field {

	protected BinStrField() {
		super(12);
	}
}
