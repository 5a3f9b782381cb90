package com.portal.eai;

import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;

import java.util.Hashtable;

/**
 * Maps a name to its configured ElementHandler. Entries are shared and are not copied on lookup.
 */
public class ElementHandlerCache
{	
		private Hashtable m_elemHndlrs = new Hashtable();

		ElementHandlerCache( ){}

		public ElementHandler getElementHandler( String des )
				throws EBufException
		{
			ElementHandler elemHndlr =
					(ElementHandler)m_elemHndlrs.get( des );
			// An unknown name raises an error instead of returning null.
			if( elemHndlr == null )
			{
					if( DefaultLog.doLog( 2 ) )
							DefaultLog.log( this, 2,	"Element handler for "+
								des + " not found." );
					throw new EBufException( 16, 4, this );
			}
			return elemHndlr;
		}

		public void addElementHandler( String des, ElementHandler elemHndlr )
		{
			// A repeated name replaces the earlier handler.
			m_elemHndlrs.put( des, elemHndlr );
		}

}
