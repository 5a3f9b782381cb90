/*
 * Stand-in for the old XML parser API (stubs/): reads a document of TX nodes, text nodes kept,
 * comments dropped when asked. The warning setters have nothing to turn off: it gives none.
 */
package com.ibm.xml.parser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser {

	private final String m_name;
	private boolean m_keepComment = true;

	public Parser(String name) {
		m_name = name;
	}

	public void setWarningNoDoctypeDecl(boolean warn) {
	}

	public void setWarningNoXMLDecl(boolean warn) {
	}

	public void setKeepComment(boolean keep) {
		m_keepComment = keep;
	}

	/** The parsed document; a stream that can't be read or parsed throws LibraryException. */
	public TXDocument readStream(InputStream in) {
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setFeature("http://apache.org/xml/features/include-comments", m_keepComment);
			parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
					TXDocument.class.getName());
			parser.parse(new InputSource(in));
		} catch (SAXException | IOException e) {
			throw new LibraryException(m_name + ": " + e.getMessage());
		}
		return (TXDocument) parser.getDocument();
	}
}
