/*
 * Pairs an EventHandler with a publisher Hashtable given at construction and exposes both through
 * getters; nothing here reads or changes them.
 */
package com.portal.eai;

import java.util.Hashtable;

public class BusinessEventHandler
{
	private EventHandler m_eventHandler;
	private Hashtable m_publisherTable;



	public BusinessEventHandler(EventHandler event_hndlr, Hashtable pub_hashtable)
	{
		m_eventHandler = event_hndlr;
		m_publisherTable = pub_hashtable;
	}



	public EventHandler getEventHandler()
	{
		return m_eventHandler;
	}



	public Hashtable getPublisherTable()
	{
		return m_publisherTable;
	}
}
