/*
 * Pairs a Field with a tag string, set once by the package-private constructor and then only read
 * through getters.
 */
package com.portal.eai;

import com.portal.pcm.Field;

public class ElementField {

	private Field m_field = null;
	private String m_tag = null;

	ElementField (Field field, String tag) {
		m_field = field;
		m_tag = tag;
	}

	public Field getField ( ) {
		return m_field;
	}
	
	public String getTag() {
		return m_tag;
	}
}
