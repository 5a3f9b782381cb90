package com.portal.eai;

import com.portal.pcm.ArrayField;
import com.portal.pcm.Field;
import com.portal.pcm.SubStructField;

class PublishUtils {
// Consructors
private PublishUtils() {

}
/**
 * Resolves a PIN field name to its Field; the result is returned unchecked, so callers must test
 * it for null.
 */
static  Field getPINField(String fieldName) {

	Field pinFld = null;
	pinFld = Field.fromPINName(fieldName);

	return pinFld;
}

static boolean validExtensionField(Field fld) {
	
	if(fld instanceof ArrayField || fld instanceof SubStructField) {
		return true;
	}
	
	return false;
}

}
