/*
 * Stand-in for the PCM Java API (stubs/): a typed PIN field. Written for this project from the
 * calls it makes; the real library is not available from any registry.
 */
package com.portal.pcm;

public abstract class Field {

	private final int m_typeId;
	private final String m_name;

	protected Field(int typeId) {
		m_typeId = typeId;
		// class FldAccountObj is PIN_FLD_ACCOUNT_OBJ
		m_name = "PIN_FLD" + getClass().getSimpleName().substring(3).replaceAll("([A-Z])", "_$1").toUpperCase();
	}

	public int getTypeID() {
		return m_typeId;
	}

	public String getNameString() {
		return m_name;
	}

	public String toString() {
		return m_name;
	}

	/**
	 * The field of class com.portal.pcm.fields.Fld... that the PIN name gives, e.g. FldAccountObj
	 * for PIN_FLD_ACCOUNT_OBJ; null for an unknown name.
	 */
	public static Field fromPINName(String pinName) {
		if (pinName == null || !pinName.startsWith("PIN_FLD_"))
			return null;
		StringBuilder cls = new StringBuilder("com.portal.pcm.fields.Fld");
		for (String part : pinName.substring(8).split("_", -1)) {
			if (part.isEmpty())
				return null;
			cls.append(part.charAt(0)).append(part.substring(1).toLowerCase());
		}
		try {
			Field fld = (Field) Class.forName(cls.toString()).getMethod("getInst").invoke(null);
			return pinName.equals(fld.getNameString()) ? fld : null;
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
	}
}
