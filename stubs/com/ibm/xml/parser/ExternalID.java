/*
 * Stand-in for the old XML parser API (stubs/): the external id of a DTD.
 */
package com.ibm.xml.parser;

public class ExternalID {

	final String m_systemId;

	public ExternalID(String systemId) {
		m_systemId = systemId;
	}
}
