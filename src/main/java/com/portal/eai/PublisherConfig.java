/*
 * Turns a publisher's XML element into the set of events it publishes, plus its DB number, output
 * format and optional condition. `configure` must be called first: it reads the element's
 * attributes, then fills `m_events` from either a comma-separated text body or child elements.
 * Each path builds `PublisherEvent` objects keyed by event name. Afterwards the lookup methods
 * answer whether an event is published, and `getPublisherPoid` lazily builds and caches the
 * publisher's poid from the DB number.
 */
package com.portal.eai;

import com.ibm.xml.parser.TXElement;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.Field;
import com.portal.pcm.Poid;
import com.portal.pcm.PoidField;
import com.portal.pcm.SubStructField;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration of a publisher read from an XML element: the DB number, the output format,
 * an optional condition and the events to be published.
 *
 */
public class PublisherConfig {	

	// Instance members
	private Hashtable m_events = new Hashtable();
	/**
	 * Required `DB` attribute; `configure` throws without it, and `getPublisherPoid` uses it as
	 * the poid's database part.
	 */
	private String m_dbno = null;
	/**
	 * Cache for `getPublisherPoid`; stays null until first requested.
	 */
	private Poid m_poid = null;
	private int m_type = EAIConstants.FORMAT_TYPE_XML;
	private String m_condition;

	/**
	 * Package-private, so instances are made inside this package and then configured via
	 * `configure`.
	 */
	PublisherConfig() {		
	}

	/**
	 * Attributes are read before children so `m_dbno` is set for the log lines and for the poid
	 * check at the end.
	 */
	public void configure(Element publisherNode) throws  EBufException {		

		NamedNodeMap attributes = publisherNode.getAttributes();
		Node dbnode = attributes.getNamedItem("DB");
		Node typeNode = attributes.getNamedItem("Format");
		Node conditionNode = attributes.getNamedItem("Condition");

		if (dbnode != null) {
			m_dbno = dbnode.getNodeValue();
		} else {
			if (DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "DB number not specified" + " for " + publisherNode.getTagName());

			throw new EBufException(16, 13, this);
		}

		// Only the exact value "FLIST" switches the type to FORMAT_TYPE_FLIST; a missing or any other
		// Format keeps the default FORMAT_TYPE_XML.
		if (typeNode != null && typeNode.getNodeValue().equals("FLIST")) {
			m_type = EAIConstants.FORMAT_TYPE_FLIST;
		}

		if (conditionNode != null) {
			m_condition = conditionNode.getNodeValue();
		}

		if (DefaultLog.doLog(8))
			DefaultLog.log(this, 8, "Configuring for" + "  Publisher - dbno: " + m_dbno);

		// First pass only detects whether any element child exists; that decides which of the two
		// event formats the whole body is read as.
		Node node = null;
		boolean isElementNode = false;
		NodeList list = publisherNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			short ntype = node.getNodeType();
			if (ntype == Node.ELEMENT_NODE) {
				isElementNode = true;
				break;
			}
		}

		// With no element children, the events come from the first text child only; any later text
		// nodes are ignored.
		if (!isElementNode) {
			loop: for (int i = 0; i < list.getLength(); i++) {
				node = list.item(i);
				short ntype = node.getNodeType();
				switch (ntype) {
				case Node.TEXT_NODE: {
					if (DefaultLog.doLog(8))
						DefaultLog.log(this, 8, "Events defined as " + " TEXT_NODE for dbno: " + m_dbno);

					String eventList = node.getNodeValue();
					addEventsForPublisher(eventList);
					break loop;
				}
				default:
					break;
				}
			}
		} else {
			// When at least one element child exists, text children such as whitespace between
			// tags are skipped and every element child becomes one event.
			if (DefaultLog.doLog(8))
				DefaultLog.log(this, 8, "Events defined as ELEMENT_NODE for dbno:" + m_dbno);

			for (int i = 0; i < list.getLength(); i++) {
				node = list.item(i);
				short ntype = node.getNodeType();
				if (ntype == Node.ELEMENT_NODE) {
					// The cast requires the parser to have produced `TXElement` nodes.
					addEventsForPublisher((TXElement) node);
				}
			}
		}

		// Forces the poid to be built now, so a publisher whose DB value yields no poid fails
		// during configuration rather than later.
		if(getPublisherPoid() == null) {
			throw new EBufException(16, 42, this);
		}
		
	}

	/**
	 * Splits on commas, so neither event names nor conditions can contain a comma;
	 * `StringTokenizer` skips empty pieces, so "A,,B" yields two events.
	 */
	private void addEventsForPublisher(String eventList) {
		StringTokenizer eventTokens = new StringTokenizer(eventList, ",");
		while (eventTokens.hasMoreTokens()) {
			String eventName = null;

			String event = eventTokens.nextToken();
			// check whether there is condition
			PublisherEvent pvnt = null;
			// Example: "EventA Condition=C1" gives name "EventA" and condition "C1"; the text
			// before the marker is trimmed.
			int index = event.indexOf("Condition=");
			if (index != -1) {
				String condition = null;
				eventName = event.substring(0, index).trim();
				condition = event.substring(index + "Condition=".length()).trim();
				pvnt = new PublisherEvent(eventName, null, null, null, condition);
			} else {
				eventName = event.trim();
				pvnt = new PublisherEvent(eventName);
			}
			// A repeated event name replaces the earlier entry, so the last definition wins.
			m_events.put(eventName, pvnt);
		}

		return;

	}

	private void addEventsForPublisher(TXElement txnode) throws EBufException {
		NamedNodeMap attributes = txnode.getAttributes();
		Node objNode = attributes.getNamedItem("ObjectPoid");
		Node identifierFldNode = attributes.getNamedItem("IdentifierFld");
		Node conditionNode = attributes.getNamedItem("Condition");

		String pvntName = null;
		String objectPoid = null;
		String identifierFld = null;
		String identifierFldName = null;
		String identifierSubstrName = null;
		String conditionName = null;
		Field objPoid = null;
		Field identifierFldStr = null;
		Field identifierSubstr = null;

		if (conditionNode != null) {
			conditionName = conditionNode.getNodeValue();
		}

		pvntName = txnode.getTagName();

		// Both `ObjectPoid` and `IdentifierFld` must be present; if either is missing, both are
		// ignored and the event gets null identifier fields.
		if (objNode != null && identifierFldNode != null) {

			objectPoid = objNode.getNodeValue();
			identifierFld = identifierFldNode.getNodeValue();
		}

		if (objectPoid != null && identifierFld != null) {
			objPoid = PublishUtils.getPINField(objectPoid);
			if (objPoid == null) {
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2,
							"Invalid objectPoid " + objectPoid + " in event " + txnode.getTagName());

				throw new EBufException(16, 4, this);
			}

			if (!(objPoid instanceof PoidField)) {
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Invalid objectPoid " + objectPoid + " in event "
							+ txnode.getTagName() + ".  objectPoid must of type POID.");

				throw new EBufException(16, 4, this);
			}

			// Example: "PIN_FLD_A.PIN_FLD_B" makes `PIN_FLD_A` the substruct and `PIN_FLD_B` the
			// field; a single name is just the field. Tokens after the second are ignored.
			StringTokenizer eventTokens = new StringTokenizer(identifierFld, ".");

			if (eventTokens.hasMoreTokens()) {
				String fldName = eventTokens.nextToken().trim();

				if (eventTokens.hasMoreTokens()) {
					identifierFldName = eventTokens.nextToken().trim();
					identifierSubstrName = fldName;
				} else {
					identifierFldName = fldName;
				}
			}

			// Stays null when `IdentifierFld` has no tokens, such as "" or ".", so no field is
			// looked up.
			if (identifierFldName != null) {
				identifierFldStr = PublishUtils.getPINField(identifierFldName);
				if (identifierFldStr == null) {
					if (DefaultLog.doLog(2))
						DefaultLog.log(this, 2,
								"Invalid IdentifierFld " + identifierFldName + "in Event" + txnode.getTagName());

					throw new EBufException(16, 4, this);
				}
			}

			if (identifierSubstrName != null) {
				identifierSubstr = PublishUtils.getPINField(identifierSubstrName);
				if (identifierSubstr == null) {
					if (DefaultLog.doLog(2))
						DefaultLog.log(this, 2, "Invalid identifierSubstr "
								+ identifierSubstrName + "in Event" + txnode.getTagName());

					throw new EBufException(16, 4, this);
				}

				// The substruct half must resolve to a `SubStructField`, unlike the field half,
				// which may be any field type.
				if (!(identifierSubstr instanceof SubStructField)) {
					if (DefaultLog.doLog(2))
						DefaultLog.log(this, 2, "Invalid identifierSubstr"
								+ identifierSubstrName + "in Event" + txnode.getTagName()
								+ ". identifierSubstr must be of type Substruct.");

					throw new EBufException(16, 4, this);
				}
			}
			if (DefaultLog.doLog(8)) {
				DefaultLog.log(this, 8, "The values to be used to return identifier for  "
						+ m_dbno + "are " + "ObjectPoid = " + objectPoid + "identifierFld = "
						+ identifierFldName + "identifierSubstr = " + identifierSubstrName);
			}
		}

		// The event is stored even when the attributes were absent, with null fields for anything
		// not configured.
		PublisherEvent pvnt = new PublisherEvent(pvntName, objPoid, identifierFldStr, identifierSubstr,
				conditionName);
		m_events.put(pvntName, pvnt);
	}

	public Poid getPublisherPoid() {
		if (m_poid == null) {
			String poidStr = m_dbno + " " + "/publish -1 " + 0;
			m_poid = Poid.valueOf(poidStr);
		}
		return m_poid;
	}

	public boolean isEventToBePublished(String event) {
		if (m_events.containsKey(event)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an event that was not configured.
	 */
	public PublisherEvent getPublisherEvent(String event) {

		return ((PublisherEvent) m_events.get(event));
	}

	public int getPublisherType() {

		return m_type;
	}

	/* Return the condition name defined for this publisher
	 * @return conditionName
	 */
	public String getConditionName() {
		return m_condition;
	}
}
