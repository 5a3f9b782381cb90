/*
 * Maps event names to their ConditionHandler in a Hashtable. Looking up a name never added is
 * logged and thrown as an EBufException instead of returning null; adding under an existing name
 * replaces the earlier handler.
 */
package com.portal.eai;

import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;

import java.util.Hashtable;

public class ConditionHandlerCache
{
	private Hashtable m_conditionHndlrs;



	ConditionHandlerCache()
	{
		m_conditionHndlrs = new Hashtable();
	}



	public ConditionHandler getConditionHandler(String eventName) throws EBufException
	{
		ConditionHandler conditionHndlr = (ConditionHandler) m_conditionHndlrs.get(eventName);
		
		if(conditionHndlr == null)
		{
			if(DefaultLog.doLog(4))
				DefaultLog.log(this, 4, 
					"Condition handler for " + eventName + " not found.");

			throw new EBufException(16, 4, this);
		}

		return conditionHndlr;
	}



	public void addConditionHandler(String eventName, ConditionHandler conditionHndlr)
	{
		m_conditionHndlrs.put(eventName, conditionHndlr);
	}
}
