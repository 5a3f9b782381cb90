/*
 * Stand-in for the old XML parser API (stubs/): a document, built on the Xerces DOM with its
 * error checking off so that nodes move freely between documents.
 */
package com.ibm.xml.parser;

import java.io.IOException;
import java.io.Writer;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class TXDocument extends DocumentImpl {

	/** Owner of the nodes made without a document. */
	static final TXDocument LOOSE = new TXDocument();

	private String m_version = "1.0";

	public TXDocument() {
		setErrorChecking(false);
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public DTD createDTD(String rootName, ExternalID id) {
		return new DTD(this, rootName, id);
	}

	public Element createElement(String tagName) {
		return new TXElement(tagName);
	}

	public Text createTextNode(String text) {
		return new TXText(text);
	}

	/**
	 * Writes the XML declaration, the DOCTYPE when a DTD was appended, and the elements indented
	 * two spaces a level. Text that stands alone in an element is written as it is, text beside
	 * elements trimmed, and text of white space only is left out.
	 */
	public void printWithFormat(Writer out) throws IOException, LibraryException {
		out.write("<?xml version=\"" + m_version + "\"?>\n");
		for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
			print(out, n, "");
		out.flush();
	}

	private static void print(Writer out, Node node, String indent) throws IOException {
		if (node.getNodeType() == DOCUMENT_TYPE_NODE) {
			DocumentType dt = (DocumentType) node;
			out.write("<!DOCTYPE " + dt.getName() + " SYSTEM \"" + escape(dt.getSystemId()) + "\">\n");
		} else if (node.getNodeType() == TEXT_NODE) {
			String text = node.getNodeValue().trim();
			if (!text.isEmpty())
				out.write(indent + escape(text) + "\n");
		} else if (node.getNodeType() == ELEMENT_NODE) {
			out.write(indent + "<" + node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				out.write(" " + attrs.item(i).getNodeName() + "=\"" + escape(attrs.item(i).getNodeValue()) + "\"");
			Node first = node.getFirstChild();
			if (first == null) {
				out.write("/>\n");
			} else if (first == node.getLastChild() && first.getNodeType() == TEXT_NODE) {
				out.write(">" + escape(first.getNodeValue()) + "</" + node.getNodeName() + ">\n");
			} else {
				out.write(">\n");
				for (Node n = first; n != null; n = n.getNextSibling())
					print(out, n, indent + "  ");
				out.write(indent + "</" + node.getNodeName() + ">\n");
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
