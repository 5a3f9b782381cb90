/*
 * Turns an XML definition into a reader for the extended info of an FM event, and then uses it to
 * pick selected fields out of event flists as XML elements or as smaller flists. configure reads
 * the definition's PinFld and Tag attributes, its optional UseOnlyElement and UseElementId
 * numbers, its Field children and any nested ExtendedInfo children. Each nested definition becomes
 * another configured ExtendedInfo. configure must run before any getter, because the getters only
 * walk the fields, tag and nested definitions that configure stores. getXMLElements and
 * getFlistElements handle an array of elements and hand each element to getXMLElement or
 * getFlistElement, which recurse into the nested definitions.
 */
package com.portal.eai;

import com.ibm.xml.parser.TXElement;
import com.ibm.xml.parser.TXText;
import com.portal.pcm.ArrayField;
import com.portal.pcm.AssocArray;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.SparseArray;
import com.portal.pcm.SubStructField;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Use the methods in this class to create and read extended information flists
 * and XML elements related to an FM event.
 */

public class ExtendedInfo {

	/**
	 * ElementField entries in the order the Field children were read; both output paths copy
	 * fields in this order.
	 */
	private Vector m_fields = new Vector();
	private String m_tag = null;
	/**
	 * The field holding this extended info; a parent definition uses it to find the nested data
	 * inside its own element.
	 */
	private Field m_extInfoFld = null;
	private boolean m_subExtInfo;
	private boolean m_useElementId;
	/**
	 * True only when UseElementId parses to a number above zero; for example, "1" turns it on,
	 * while "0" or "-2" leave it off.
	 */
	private boolean m_publishElementId = false;
	private Vector m_subExtInfoDefs;
	/**
	 * Array index read when m_useElementId is set, in place of every element of the array.
	 */
	private int m_whichElementId;

	ExtendedInfo() {
		m_useElementId = false;
		m_subExtInfo = false;
	}

	/**
	 * PinFld and Tag must both be present, or configure throws EBufException(16, 13). A number
	 * that does not parse or a field that cannot be resolved is logged at level 2 and throws
	 * EBufException(16, 4).
	 */
	public void configure(TXElement extInfoDef) throws EBufException {

		Field fld = null;
		NamedNodeMap attributes = extInfoDef.getAttributes();
		Node parentField = attributes.getNamedItem("PinFld");
		Node parentTag = attributes.getNamedItem("Tag");
		Node useOnly = attributes.getNamedItem("UseOnlyElement");
		Node useElementId = attributes.getNamedItem("UseElementId");
		String elementId = null;
		String pubElementId = null;

		if ((parentField != null) && (parentTag != null)) {
			String fldDef = parentField.getNodeValue();
			m_tag = parentTag.getNodeValue();
			
			if (useOnly != null) {
				elementId = useOnly.getNodeValue();
			}
			
			if (useElementId != null) {
				pubElementId = useElementId.getNodeValue();
			}
			
			if (pubElementId != null) {
				int useIt = 0;
				try {
					useIt = Integer.parseInt(pubElementId);
				} catch (NumberFormatException nfe) {
					if (DefaultLog.doLog(2)) {
						DefaultLog.log(this, 2, "Invalid publishElementId "
								+ pubElementId + " in element "
								+ extInfoDef.getTagName());
					}
					throw new EBufException(16, 4, this);
				}
				if (useIt > 0) {
					m_publishElementId = true;
				}
			}
			// Resolved before UseOnlyElement is parsed, so a bad PinFld is reported first.
			fld = PublishUtils.getPINField(fldDef);
			if (fld == null) {
				if (DefaultLog.doLog(2)) {
					DefaultLog.log(this, 2, "Invalid field "
							+ fldDef + " in element " + extInfoDef.getTagName());
				}
				throw new EBufException(16, 4, this);
			}
			m_extInfoFld = fld;

			if (elementId != null) {
				try {
					m_useElementId = true;
					m_whichElementId = Integer.parseInt(elementId);
				} catch (NumberFormatException nfe) {
					if (DefaultLog.doLog(2)) {
						DefaultLog.log(this, 2, "Invalid field "
								+ elementId + " in element "
								+ extInfoDef.getTagName());
					}
					throw new EBufException(16, 4, this);
				}
			}
			// Each Field child needs a resolvable PinFld and a Tag; the first bad one stops
			// configuration.
			NodeList fields = extInfoDef.getElementsNamed("Field");
			for (int i = 0; i < fields.getLength(); i++) {
				Node extInfoField = fields.item(i);
				attributes = extInfoField.getAttributes();
				String pinFld = PublishUtils.getAttributeValue(attributes, "PinFld");
				String xmlTg = PublishUtils.getAttributeValue(attributes, "Tag");
				fld = PublishUtils.getPINField(pinFld);
				if (fld == null || xmlTg == null) {
					if (DefaultLog.doLog(2)) {
						DefaultLog.log(this, 2, "Invalid field "
								+ pinFld);
					}
					throw new EBufException(16, 4, this);
				}
				m_fields.addElement(new ElementField(fld, xmlTg));
			}
			// Each nested definition is added to the list before it is configured, so an exception
			// thrown while configuring it leaves that entry only partly configured.
			NodeList subExtInfo = extInfoDef.getElementsNamed("ExtendedInfo");
			if (subExtInfo.getLength() > 0) {
				m_subExtInfo = true;
				m_subExtInfoDefs = new Vector();
				for (int i = 0; i < subExtInfo.getLength(); i++) {
					ExtendedInfo info = new ExtendedInfo();
					m_subExtInfoDefs.addElement(info);
					info.configure((TXElement) subExtInfo.item(i));
				}
			}
		} else {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2,
						"Invalid field definition in ExtendedInfo");
			}
			throw new EBufException(16, 13, this);
		}
	}

	public Field getExtendedInfoPINField() {
		return m_extInfoFld;
	}

	public Enumeration getXMLElements(SparseArray extInfoArray)
			throws EBufException {

		Vector elements = new Vector();
		AssocArray.Pair p = null;

		// With UseOnlyElement set, only the element at that index is read and its key is the
		// configured index. Otherwise every pair in the array is read, in the array's own order.
		if (m_useElementId) {
			Integer key = new Integer(m_whichElementId);
			FList elementFlist = extInfoArray.elementAt(m_whichElementId);
			TXElement elm = getXMLElement(elementFlist);
			if (m_publishElementId) {
				elm.setAttribute("ElementId", key.toString());
			}
			elements.addElement(elm);
		} else {
			AssocArray.PairEnumeration list = extInfoArray.getPairs();
			while (list.hasMoreElements()) {
				p = (AssocArray.Pair) list.nextElement();
				FList elementFlist = (FList) p.value();
				TXElement elm = getXMLElement(elementFlist);
				if (m_publishElementId) {
					elm.setAttribute("ElementId", (p.key()).toString());
				}
				elements.addElement(elm);
				p = null;
			}
		}
		return elements.elements();
	}

	public Enumeration getFlistElements(SparseArray extInfoArray)
			throws EBufException {

		Vector elements = new Vector();
		AssocArray.Pair p = null;
		// The result keys each pruned flist by its original element id, so that getFlistElement
		// can rebuild the array under the same ids.
		AssocArray outFlist = new AssocArray();
		if (m_useElementId) {
			Integer key = new Integer(m_whichElementId);
			FList elementFlist = extInfoArray.elementAt(m_whichElementId);
			FList flist = getFlistElement(elementFlist);
			outFlist.put(key, flist);
		} else {
			AssocArray.PairEnumeration list = extInfoArray.getPairs();
			while (list.hasMoreElements()) {
				p = (AssocArray.Pair) list.nextElement();
				FList elementFlist = (FList) p.value();
				FList flist = getFlistElement(elementFlist);
				outFlist.put(p.key(), flist);
				p = null;
			}
		}
		return outFlist.getPairs();
	}

	/**
	 * Builds one element named by the configured Tag. It adds one child for each configured field
	 * that is present and not null, with the field value's toString as its text.
	 */
	public TXElement getXMLElement(FList element) throws EBufException {

		Enumeration list = m_fields.elements();
		TXElement elem = new TXElement(m_tag);
		AssocArray.Pair p = null;

		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8, "getXMLElement Flist "
					+ element);
		}

		while (list.hasMoreElements()) {
			ElementField ef = (ElementField) list.nextElement();
			Field fld = ef.getField();
			if (element.hasField(fld)) {
				Object o = element.getField(fld);
				if (o == null) {
					continue;
				}
				String value = element.getField(fld).toString();
				TXElement child = new TXElement(ef.getTag());
				child.appendChild(new TXText(value));
				elem.appendChild(child);
			}
		}
		// Nested data is appended after the plain fields. An array field adds one sibling element
		// per array entry, and a substruct adds a single nested element. Fields of any other type
		// are skipped.
		if (m_subExtInfo) {
			Enumeration subExt = m_subExtInfoDefs.elements();
			while (subExt.hasMoreElements()) {
				ExtendedInfo info = (ExtendedInfo) subExt.nextElement();
				Field subExtFld = info.getExtendedInfoPINField();
				if (element.hasField(subExtFld)) {
					if (subExtFld instanceof ArrayField) {
						SparseArray sparseArray = (SparseArray) element
								.getField(subExtFld);
						Enumeration elements = info
								.getXMLElements(sparseArray);
						while (elements.hasMoreElements()) {
							elem.appendChild((TXElement) elements
									.nextElement());
						}
					} else if (subExtFld instanceof SubStructField) {
						FList subElem = (FList) element.getField(subExtFld);
						elem.appendChild(info.getXMLElement(subElem));
					}
				}
			}
		}
		return elem;
	}

	/**
	 * Copies the configured fields that are present, without the null check the XML path makes.
	 * Nested arrays and substructs are then rebuilt through their own definitions.
	 */
	public FList getFlistElement(FList element) throws EBufException {

		Enumeration list = m_fields.elements();
		FList elem = new FList();
		AssocArray.Pair p = null;
		Field sub = null;

		while (list.hasMoreElements()) {
			ElementField ef = (ElementField) list.nextElement();
			Field fld = ef.getField();
			if (element.hasField(fld)) {
				Object o = element.getField(fld);
				elem.setField(fld, o);
			}
		}

		if (m_subExtInfo) {
			Enumeration subExt = m_subExtInfoDefs.elements();
			while (subExt.hasMoreElements()) {
				ExtendedInfo info = (ExtendedInfo) subExt.nextElement();
				Field subExtFld = info.getExtendedInfoPINField();
				if (element.hasField(subExtFld)) {
					if (subExtFld instanceof ArrayField) {
						ArrayField af = (ArrayField) subExtFld;
						SparseArray sparseArray = (SparseArray) element
								.getField(subExtFld);
						Enumeration elements = info
								.getFlistElements(sparseArray);

						for (int i = 0; elements.hasMoreElements(); i++) {
							AssocArray.Pair eachp = (AssocArray.Pair) elements.nextElement();
							FList flist = (FList) eachp.value();
							// The keys returned by getFlistElements are reused, so the element ids
							// in the output match the input; for example, entries 0 and 5 stay 0
							// and 5 rather than being renumbered.
							elem.setElement(af, (Integer) eachp.key(), flist);
						}
					} else if (subExtFld instanceof SubStructField) {
						SubStructField sf = (SubStructField) subExtFld;
						FList flist = (FList) element.getField(subExtFld);
						FList subElem = info.getFlistElement(flist);
						// The substruct is replaced by a copy that holds only the fields its
						// nested definition selects.
						elem.set(sf, subElem);
					}
				}
			}
		}
		return elem;
	}
}
