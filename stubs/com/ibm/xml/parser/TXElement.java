/*
 * Stand-in for the old XML parser API (stubs/): an element, which may be made without a document
 * and appended under any node, also one of another document (the node then leaves its parent).
 * getChildNodes and getElementsNamed give new lists, which stay as they are when their nodes move.
 */
package com.ibm.xml.parser;

import java.util.Vector;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TXElement extends ElementImpl {

	public TXElement(String tagName) {
		super(TXDocument.LOOSE, tagName);
	}

	public void setTagName(String tagName) {
		name = tagName;
	}

	/** A new list of the direct children. */
	public NodeList getChildNodes() {
		return children(null);
	}

	/** A new list of the direct child elements with that tag; descendants are not searched. */
	public NodeList getElementsNamed(String tagName) {
		return children(tagName);
	}

	/** The direct children, or only the child elements with that tag when it is not null. */
	private NodeList children(String tagName) {
		Vector<Node> found = new Vector<>();
		for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
			if (tagName == null || n.getNodeType() == ELEMENT_NODE && n.getNodeName().equals(tagName))
				found.add(n);
		return new NodeList() {
			public Node item(int i) {
				return i >= 0 && i < found.size() ? found.get(i) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	/** The first direct child element with that tag, or null. */
	public TXElement getElementNamed(String tagName) {
		return (TXElement) getElementsNamed(tagName).item(0);
	}
}
