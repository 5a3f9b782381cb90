/*
 * Evaluates the child expressions in order and is true only when each is true, stopping at the
 * first false; no children gives true, and an EBufException gives false.
 */
package com.portal.eai;

import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;

class AndExpression extends CompositeExpression
{
	AndExpression()
	{
	}



	public boolean evaluate(EventHandler eh, FList event)
	{
		try
		{
			for(int i=0;i<subEntries();i++)
				if(subExpression(i).evaluate(eh, event) == false)
					return false;

			return true;
		}
		catch (EBufException e)
		{
			if(DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "Exception occured:\n" + e);
		}

		return false;
	}
}
