/*
 * Stand-in for the old XML parser API (stubs/): a text node, which may be made without a
 * document and appended under any node.
 */
package com.ibm.xml.parser;

import org.apache.xerces.dom.TextImpl;

public class TXText extends TextImpl {

	public TXText(String text) {
		super(TXDocument.LOOSE, text);
	}
}
