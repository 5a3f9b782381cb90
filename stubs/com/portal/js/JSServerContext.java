/*
 * Stand-in for the Java server host (stubs/): the context a handler calls opcodes through. It
 * answers the search opcode (7) from the objects stored with addObject, keeps every message sent
 * through the publish opcode (1300) for getPublished, and refuses any other opcode.
 */
package com.portal.js;

import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldArgs;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldResults;
import com.portal.pcm.fields.FldTemplate;

import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSServerContext {

	private static final Pattern SEARCH = Pattern.compile("select X from (\\S+) where F1 = V1 ?");

	private final long m_db;
	private final List<FList> m_objects = new Vector<>();
	private final List<FList> m_published = new Vector<>();

	public JSServerContext(long db) {
		m_db = db;
	}

	public long getCurrentDB() {
		return m_db;
	}

	/** Stores an object, with its PIN_FLD_POID, for the search opcode to find. */
	public void addObject(FList object) {
		m_objects.add(object);
	}

	/** The messages published through opcode 1300, in order. */
	public List<FList> getPublished() {
		return m_published;
	}

	public FList opcode(int opcode, FList in) throws EBufException {
		if (opcode == 1300) {
			m_published.add(in);
			FList out = new FList();
			out.set(FldPoid.getInst(), in.get(FldPoid.getInst()));
			return out;
		}
		if (opcode != 7)
			throw new EBufException(16, 36, "opcode " + opcode + " is not served");
		return search(in);
	}

	/**
	 * "select X from TYPE where F1 = V1": the objects of TYPE (or a subtype) whose field F1 has the
	 * value V1, both given in ARGS[1]. RESULTS[0] names the fields returned, with the found object's
	 * PIN_FLD_POID always among them; null returns whole objects.
	 */
	private FList search(FList in) throws EBufException {
		Object template = in.getField(FldTemplate.getInst());
		FList args = in.getElement(FldArgs.getInst(), 1);
		Matcher m = SEARCH.matcher(String.valueOf(template));
		if (!m.matches() || args == null || args.getFields().size() != 1)
			throw new EBufException(16, 4, "search not understood: " + template);
		String type = m.group(1);
		Field f1 = args.getFields().iterator().next();
		FList wanted = in.getElement(FldResults.getInst(), 0);

		FList out = new FList();
		out.set(FldPoid.getInst(), in.get(FldPoid.getInst()));
		int count = 0;
		for (FList object : m_objects) {
			Poid poid = object.get(FldPoid.getInst());
			if (poid == null || !(poid.getType().equals(type) || poid.getType().startsWith(type + "/"))
					|| !object.hasField(f1) || !Objects.equals(object.getField(f1), args.getField(f1)))
				continue;
			FList result = object;
			if (wanted != null) {
				result = new FList();
				result.set(FldPoid.getInst(), poid);
				for (Field fld : wanted.getFields())
					if (object.hasField(fld))
						result.setField(fld, object.getField(fld));
			}
			out.setElement(FldResults.getInst(), count++, result);
		}
		return out;
	}
}
