package com.portal.eai;

import com.portal.pcm.ArrayField;
import com.portal.pcm.Field;
import com.portal.pcm.SubStructField;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class PublishUtils {
// Consructors
private PublishUtils() {

}
/**
 * Resolves a PIN field name to its Field; the result is returned unchecked, so callers must test
 * it for null.
 */
static  Field getPINField(String fieldName) {

	return Field.fromPINName(fieldName);
}

/**
 * The value of the named attribute, or null when the attribute is missing.
 */
static String getAttributeValue(NamedNodeMap attributes, String name) {

	Node attr = attributes.getNamedItem(name);

	return (attr != null) ? attr.getNodeValue() : null;
}

static boolean validExtensionField(Field fld) {
	
	if(fld instanceof ArrayField || fld instanceof SubStructField) {
		return true;
	}
	
	return false;
}

}
