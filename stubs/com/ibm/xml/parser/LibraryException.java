/*
 * Stand-in for the old XML parser API (stubs/): an unchecked error of the parser library.
 */
package com.ibm.xml.parser;

public class LibraryException extends RuntimeException {

	public LibraryException(String msg) {
		super(msg);
	}
}
