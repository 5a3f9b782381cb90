/*
 * Stand-in for the PCM Java API (stubs/): array elements by integer id, in ascending id order.
 */
package com.portal.pcm;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AssocArray {

	final TreeMap<Integer, Object> m_elements = new TreeMap<>();

	public void put(Object key, Object value) {
		m_elements.put((Integer) key, value);
	}

	public PairEnumeration getPairs() {
		return new PairEnumeration(m_elements.entrySet().iterator());
	}

	public static class Pair {

		private final Object m_key;
		private final Object m_value;

		Pair(Object key, Object value) {
			m_key = key;
			m_value = value;
		}

		public Object key() {
			return m_key;
		}

		public Object value() {
			return m_value;
		}
	}

	public static class PairEnumeration implements Enumeration<Pair> {

		private final Iterator<Map.Entry<Integer, Object>> m_entries;

		PairEnumeration(Iterator<Map.Entry<Integer, Object>> entries) {
			m_entries = entries;
		}

		public boolean hasMoreElements() {
			return m_entries.hasNext();
		}

		public Pair nextPair() {
			Map.Entry<Integer, Object> e = m_entries.next();
			return new Pair(e.getKey(), e.getValue());
		}

		public Pair nextElement() {
			return nextPair();
		}
	}
}
