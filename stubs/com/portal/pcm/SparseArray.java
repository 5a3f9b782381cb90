/*
 * Stand-in for the PCM Java API (stubs/): the value of an array field.
 */
package com.portal.pcm;

import java.util.Collections;
import java.util.Enumeration;

public class SparseArray extends AssocArray {

	/** The elements in ascending id order. */
	public Enumeration getValueEnumerator() {
		return Collections.enumeration(m_elements.values());
	}

	public int getSize() {
		return m_elements.size();
	}

	/** Element id, or null when there is none. */
	public FList elementAt(int id) {
		return (FList) m_elements.get(id);
	}
}
