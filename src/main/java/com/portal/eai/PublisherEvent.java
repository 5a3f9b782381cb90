/*
 * Holds one configured event: its name plus optional object-poid field, identifier field,
 * substruct field and condition, all set at construction and only read afterwards.
 */
package com.portal.eai;

import com.portal.pcm.Field;

public class PublisherEvent {
	
	
	
	private String m_eventName;
	private Field m_objectPoid;
	private Field m_identifierFld;
	private Field m_identifierSubstr;
	private String m_conditionName;
	
	public PublisherEvent(String eventName,Field objectPoid,Field idFld,Field idSubstr,String condition) {
		m_eventName = eventName;
		m_objectPoid = objectPoid;
		m_identifierFld = idFld;
		m_identifierSubstr = idSubstr;
		m_conditionName = condition;
	}
	
	/**
	 * Used for events given by name alone; every optional part is null, so callers must check for
	 * null before using them.
	 */
	public PublisherEvent(String eventName) {
		m_eventName = eventName ;
		m_objectPoid = null;
		m_identifierFld = null;
		m_identifierSubstr = null;
		m_conditionName = null;
		
	}	
	
	public String getEventName() {
		return m_eventName;
	}
	
	public Field getObjectPoid() {
		return m_objectPoid;
	}
	
	public Field getIdentifierFld() {
		return m_identifierFld;
	}
	
	public Field getIdentifierSubstr() {
		return m_identifierSubstr;
	}
	
	public String getConditionName() {
		return m_conditionName;
	}
}
