/*
 * Holds shared string and integer constants for the com.portal.eai package. The class is final and
 * its only constructor is private, so it can never be instantiated or subclassed and serves only
 * as a holder of static values. The constants fall into runs of ATTR-suffixed names, ELEM-suffixed
 * names, payload and format values, and event strings.
 */
package com.portal.eai;

public final class EAIConstants {

	// Private constructor...

	private EAIConstants () { }	

	// The constants...

	public static final String SOURCE_ATTR = "Source";
	/**
	 * The ATTR run continues to CONDITION_ATTR, and IDENTIFIER_FLD and OBJECT_POID sit inside it
	 * without that suffix.
	 */
	public static final String TAG_ATTR = "Tag";
	public static final String DATAFROM_ATTR = "DataFrom";
	public static final String USE_ELEMENT_ATTR = "UseOnlyElement";
	public static final String PUBLISH_ELEMENTID_ATTR = "UseElementId";
	public static final String IDENTIFIER_FLD = "IdentifierFld";
	public static final String OBJECT_POID = "ObjectPoid";
	public static final String PINFLD_ATTR = "PinFld";
	public static final String DTD_ATTR = "DTD";
	public static final String NAME_ATTR ="Name";
	public static final String VALUE_ATTR = "Value";
	public static final String ONEVENT_ATTR ="OnEvent";
	public static final String SEARCH_FLD_ATTR = "SearchFld";
	public static final String SEARCH_VAL_ATTR = "SearchVal";
	public static final String SEARCH_VAL_FROM_ATTR = "SearchValFrom";
	public static final String START_EVENT_ATTR = "StartEvent";
	public static final String END_EVENT_ATTR = "EndEvent";
	public static final String DB_ID_ATTR = "DB";
	public static final String PAYLOAD_FORMAT_ATTR = "Format";
	public static final String CONDITION_ATTR = "Condition";

	public static final String SEARCH_ELEM = "Search";
	public static final String FIELD_ELEM = "Field";
	public static final String EXT_INFO_ELEM = "ExtendedInfo";
	public static final String ATTR_ELEM = "Attribute";
	public static final String SUB_ELEM = "SubElement";
	public static final String PUBLISHER_ELEM = "Publisher";
	public static final String PUB_DEFS_ELEM = "PublisherDefs";
	public static final String ELEM_DEFS_ELEM = "ElementDefs";
	public static final String EVENT_DEFS_ELEM = "EventDefs";
	public static final String CONDITION_DEFS_ELEM = "ConditionDefs";
	public static final String AND_EXPRESSION_ELEM = "AndExpression";
	public static final String OR_EXPRESSION_ELEM = "OrExpression";
	public static final String NOT_EXPRESSION_ELEM = "NotExpression";
	public static final String BOOLEAN_EXPRESSION_ELEM = "BooleanExpression";
	public static final String OPERATOR_ATTR = "Operator";

	/**
	 * These values are upper-case, unlike the mixed-case names above.
	 */
	public static final String PAYLOAD_TYPE_EVENT = "EVENT";
	public static final String FORMAT_FLIST_VAL = "FLIST";
	public static final String FORMAT_XML_VAL = "XML";

	/**
	 * The two int format codes must stay distinct (1 and 2), or the two formats could not be told
	 * apart when compared.
	 */
	public static final int FORMAT_TYPE_XML = 1; 
	public static final int FORMAT_TYPE_FLIST = 2; 

	/**
	 * This has the same text as SEARCH_ELEM, "Search", so comparing strings alone cannot separate
	 * the two constants.
	 */
	public static final String NO_TRIGGER_EVENT = "Search";
	/**
	 * This event type is written as a slash-separated path.
	 */
	public static final String ABORT_EVENT = "/event/notification/transaction/abort";
}
