/*
 * Stand-in for the old XML parser API (stubs/): a document type, made by TXDocument.createDTD.
 */
package com.ibm.xml.parser;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;

public class DTD extends DocumentTypeImpl {

	DTD(CoreDocumentImpl owner, String rootName, ExternalID id) {
		super(owner, rootName, null, id.m_systemId);
	}
}
