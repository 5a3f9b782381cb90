/*
 * Holds configured ElementHandler instances by element name in a Hashtable. getElementHandler
 * hands back the stored instance itself, and for an unknown name it logs and throws an
 * EBufException.
 */
package com.portal.eai;

import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;

import java.util.Hashtable;

public class ElementHandlerCache
{	
		private Hashtable m_elemHndlrs = new Hashtable();

		ElementHandlerCache( ){}

		public ElementHandler getElementHandler( String elementName )
				throws EBufException
		{
			ElementHandler elemHndlr =
					(ElementHandler)m_elemHndlrs.get( elementName );
			if( elemHndlr == null )
			{
					if( DefaultLog.doLog( 2 ) )
							DefaultLog.log( this, 2,	"Element handler for "+
								elementName + " not found." );
					throw new EBufException( 16, 4, this );
			}
			return elemHndlr;
		}

		/**
		 * A same-named handler is replaced; a null name or handler makes Hashtable.put throw.
		 */
		public void addElementHandler( String elementName, ElementHandler elemHndlr )
		{
			m_elemHndlrs.put( elementName, elemHndlr );
		}

}
