/*
 * Stand-in for the PCM Java API (stubs/): a field list. Values are held by reference, so an flist
 * put into another can still be filled afterwards.
 */
package com.portal.pcm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FList {

	private final Map<Field, Object> m_values = new LinkedHashMap<>();

	public boolean hasField(Field fld) {
		return m_values.containsKey(fld);
	}

	public Object getField(Field fld) {
		return m_values.get(fld);
	}

	/** The fields held, in the order they were first set. */
	public Set<Field> getFields() {
		return m_values.keySet();
	}

	public void setField(Field fld, Object value) {
		m_values.put(fld, value);
	}

	/** Sets the field with no value, as a search results template does. */
	public void set(Field fld) {
		setField(fld, null);
	}

	public Object get(Field fld) {
		return getField(fld);
	}

	public Poid get(PoidField fld) {
		return (Poid) getField(fld);
	}

	public Date get(TStampField fld) {
		return (Date) getField(fld);
	}

	public SparseArray get(ArrayField fld) {
		return (SparseArray) getField(fld);
	}

	public FList get(SubStructField fld) {
		return (FList) getField(fld);
	}

	public void set(IntField fld, int value) {
		setField(fld, value);
	}

	public void set(UIntField fld, int value) {
		setField(fld, value);
	}

	public void set(EnumField fld, int value) {
		setField(fld, value);
	}

	public void set(StrField fld, String value) {
		setField(fld, value);
	}

	public void set(PoidField fld, Poid value) {
		setField(fld, value);
	}

	public void set(TStampField fld, Date value) {
		setField(fld, value);
	}

	public void set(BinStrField fld, byte[] value) {
		setField(fld, value);
	}

	public void set(DecimalField fld, BigDecimal value) {
		setField(fld, value);
	}

	public void set(SubStructField fld, FList value) {
		setField(fld, value);
	}

	/** Puts element id of the array, creating the array; the element may be null. */
	public void setElement(ArrayField fld, int id, FList element) {
		SparseArray array = get(fld);
		if (array == null) {
			array = new SparseArray();
			setField(fld, array);
		}
		array.put(id, element);
	}

	/** Element id of the array, or null when either is missing. */
	public FList getElement(ArrayField fld, int id) {
		SparseArray array = get(fld);
		return array == null ? null : array.elementAt(id);
	}

	public String toString() {
		StringBuilder out = new StringBuilder();
		print(out, 0);
		return out.toString();
	}

	private void print(StringBuilder out, int level) {
		for (Map.Entry<Field, Object> e : m_values.entrySet()) {
			String head = level + " " + "    ".repeat(level) + e.getKey().getNameString();
			Object value = e.getValue();
			if (value instanceof SparseArray) {
				for (AssocArray.PairEnumeration p = ((SparseArray) value).getPairs(); p.hasMoreElements();) {
					AssocArray.Pair pair = p.nextPair();
					out.append(head).append(" [").append(pair.key()).append("]\n");
					if (pair.value() != null)
						((FList) pair.value()).print(out, level + 1);
				}
			} else if (value instanceof FList) {
				out.append(head).append('\n');
				((FList) value).print(out, level + 1);
			} else {
				out.append(head).append(' ').append(value instanceof byte[] ? new String((byte[]) value) : value).append('\n');
			}
		}
	}
}
