/*
 * Stand-in for the PCM Java API (stubs/): a database object id. Its text form is
 * "0.0.0.1 /account 42 0": database as a dotted number of 16-bit parts, type, id, revision.
 */
package com.portal.pcm;

import java.util.Objects;

public class Poid {

	private final long m_db;
	private final long m_id;
	private final String m_type;

	public Poid(long db, long id, String type) {
		m_db = db;
		m_id = id;
		m_type = type;
	}

	public long getDb() {
		return m_db;
	}

	public long getId() {
		return m_id;
	}

	public String getType() {
		return m_type;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Poid))
			return false;
		Poid p = (Poid) o;
		return m_db == p.m_db && m_id == p.m_id && Objects.equals(m_type, p.m_type);
	}

	public int hashCode() {
		return Objects.hash(m_db, m_id, m_type);
	}

	public String toString() {
		return (m_db >>> 48) + "." + (m_db >>> 32 & 0xffff) + "." + (m_db >>> 16 & 0xffff) + "."
				+ (m_db & 0xffff) + " " + m_type + " " + m_id + " 0";
	}

	/** Reads the text form ("db type id [revision]"); null when it can't. */
	public static Poid valueOf(String text) {
		try {
			String[] parts = text.trim().split("\\s+");
			if (parts.length < 3 || parts.length > 4)
				return null;
			long db = 0;
			for (String n : parts[0].split("\\.", -1)) {
				int part = Integer.parseInt(n);
				if (part < 0 || part > 0xffff)
					return null;
				db = db << 16 | part;
			}
			return new Poid(db, Long.parseLong(parts[2]), parts[1]);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
