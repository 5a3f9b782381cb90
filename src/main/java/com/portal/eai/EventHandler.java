package com.portal.eai;

import com.ibm.xml.parser.DTD;
import com.ibm.xml.parser.ExternalID;
import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parser.TXElement;
import com.ibm.xml.parser.TXText;
import com.portal.js.JSServerContext;
import com.portal.pcm.ArrayField;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.Poid;
import com.portal.pcm.PoidField;
import com.portal.pcm.SparseArray;
import com.portal.pcm.SubStructField;
import com.portal.pcm.TStampField;
import com.portal.pcm.fields.FldArgs;
import com.portal.pcm.fields.FldFlags;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldResults;
import com.portal.pcm.fields.FldTemplate;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventHandler implements Cloneable
{
 
	public static final String OP_FLAGS = "OP_FLAGS";

	/** Source attribute for the element - "EVENT" or a name **/
	private String			m_source;

	/** Tag attribute for the element - how it will appear in the XML document */
	private String			m_elemTag;
	
	/** Event name that starts this element */
	private String			m_beginEvent;
	
	private String			m_endEvent;	
	
	/** DTD for the XML document */
	private String			m_dtd = null;
	
	/** Flag that indicates if the XML output needs to be published **/
	private boolean m_xmlNeeded;
        
        /** Flag that indicates if the Flist output needs to be published **/
	private boolean m_flistNeeded;
        
	/** Flag that indicated if the element needs to go to the database **/
	private boolean 		m_goToDB;
	
	/** Flag that indicates if the element has child elements */
	private boolean			m_subElementsPresent;
	
	/** True if the UseOnlyElement attribute was specified */
	private boolean			m_useElementId;

	/** Flag that indicates that the DB search for this element has already been done. */
	private boolean 		m_processedFields;

	/** POID field used as the search argument. */
	private Field			m_searchFld;

	/** POID field whose value is used as the search value. */
	private Field			m_searchVal;

	/** Field used get search for event based on previous event.  Can be substruct or
	 *  Array.
	 */
	private Field			m_searchValFrom;

        /** Flag to represent that Unix epoch time 0 equates to null in datetime field */
	private static boolean m_bZeroEpochAsNull = false;
        
	/** DataFrom attribute.  Can be substruct or Array */
	private Field			m_dataFrom;
	
	/** List of Field objects to print in the XML document or Flist **/
	private Vector  		m_fieldList;

	/** List of Attribute objects to be added to the element **/
	private Vector  	m_attrList;

	/** List of child elements **/
	private Vector	m_subElems;

	/** Integer specified in the UseOnlyElement attribute to determine which element
	 *  of an array is to be processed.
	 */
	private int				m_whichElementId;

	/** POID used to search for the PIN field.  */
	private Poid			m_searchPoid;
	
	/** Output flist from the search or the passed in flist that needs to be set */
	private FList			m_srchFList;

	/** Tag name of the element that configured this handler */
	private String 			m_eventName;
	
	private int m_opFlags;
	
	/* Date format configured for Tstamp fields */
	private String m_sXmlDateFormat =null;

	/**
	 * Constructor
	 * 
	 */
	EventHandler()
	{
		/** Flag that indicated if the element needs to go to the database **/
		m_goToDB		= false;
		
		/** Flag that indicates if the element has child elements */
		m_subElementsPresent = false;

		/** True if the UseOnlyElement attribute was specified */
		m_useElementId  = false;

		/** Flag that indicates that the DB search for this element has already been done. */
		m_processedFields = false;

		/** Field used to search for event based on previous event.  Can be substruct or
		 *  Array.
		 */
		m_searchValFrom 	= null;

		/** Attribute to determine where in the data segment to get data.  Can be substruct or
		 *  Array.
		 */
		m_dataFrom 		= null;
		
		/** POID field whose value is used as the search value **/
		m_searchVal  	= null;

		/** POID field used as the search argument */
		m_searchFld		= null;
		
		/** List of Attribute objects to be added to the element **/
		m_attrList 	 = null;
		
		/** List of Field objects to be replaced with event data **/
		m_fieldList   = null;
		
		/** List of child elements **/
		m_subElems		= null;
		
		/** POID used to search for the PIN field.  */
		m_searchPoid  = null;
		
		/** Output flist from the search or the passed in flist that needs to be set */
		m_srchFList 	= null;
		
		/** Tag name of the element that configured this handler */
		m_eventName		= null;
		
		m_opFlags = 0;
	}	

	
	/**
	 * Returns the integer 1.
	 * 
	 * @return the integer 1.
	 * 
	 */
	public int getFilterAttributeTypeID(String name) throws EBufException
	{
		// Only OP_FLAGS is a known filter attribute; its type id is 1. Any other name throws.
		int fType = 0;

		if (name.equals(OP_FLAGS))
		{
			fType = 1;
		}
	else
		{
			throw new EBufException(16, 4,
					"getFilterAttributeTypeID(): Invalid filter attribute:" + name);
		}

		return fType;
	}


	/**
	 * Allows retrieval of event filter attributes.
	 * 
	 * @return the event filter attribute.
	 * 
	 */
	public Object getFilterAttribute(String name) throws EBufException
	{
		Object oReturn = null;
		if (name.equals(OP_FLAGS))
		{
			// The value returned is the op flags recorded on the start event, or 0 after
			// cleanUp().
			oReturn = new Integer(m_opFlags);
		}
		else
		{
			throw new EBufException(16, 4,
				"getFilterAttribute(): Invalid filter attribute:" + name);
		}

		return oReturn;
	}

	/**
	 * Returns true if name is a filter attribute for a handler/element.
	 * 
	 * @return true if name is a filter attribute.
	 * 
	 */
	public boolean isAFilterAttribute(String name)
	{
		boolean bIsEventFilter = false;

		if (name.equals(OP_FLAGS))
		{
			bIsEventFilter = true;
		}
		return bIsEventFilter;
	}

	/**
	 * Override Object.clone() to make deep copies of the child elements.
	 * 
	 * @return the cloned handler.
	 * 
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone() shares m_fieldList, m_attrList and the parsed search fields with the
		// original, because they are only read after configure(). Sub elements are cloned one by
		// one so that each copy keeps its own per-event state.
		EventHandler ohRet = ( EventHandler ) super.clone();

		if (m_subElems != null)
		{
			ohRet.m_subElems = new Vector( m_subElems.size() );
			for (Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements();)
			{
				Object oCur = subElemEnum.nextElement();
				// Only SubElement entries are copied. Any other object in m_subElems is left out
				// of the clone's vector.
				if ( oCur instanceof SubElement )
				{
					SubElement curSubElem = (SubElement)oCur;
					ohRet.m_subElems.addElement(curSubElem.getClone());
				}
				
			}
		}
		return ohRet;
	}

	public EventHandler getClone()
	{
		EventHandler tmpHandler = null;
		
		try
		{
			tmpHandler = (EventHandler)clone();
		}
		catch (CloneNotSupportedException CNSEx )
		{			
		}
		
		// cleanUp() clears the per-event state (search flist, search POID, processed flag, op
		// flags) in the copy and in all of its sub handlers. Each clone therefore starts a new
		// event with nothing left over from the original.
		tmpHandler.cleanUp();
		
		return tmpHandler;
	}
	
	public String getEndEvent()
	{
		return m_endEvent;
	}
	
	public String getEventName()
	{
		return m_eventName;
	}
	
	public FList getSrchFlist()
	{
		return m_srchFList;
	}
	
	/**
	 * Configures the parameters for the Element Handler.
	 * 
	 * @param elem 		The element from the configuration file mapping input fields to XML
	 * 
	 */
	public void configure( TXElement elem, ElementHandlerCache theElemCache, boolean xmlNeeded ,boolean flistNeeded, String sXmlDateFormat) throws EBufException
	{
		String		searchFldName 	  = null;
		String		searchValName 	  = null;
		String		searchValFromName = null;
		String		dataFromName	  = null;
		String		whichElemId		  = null;
		String 		endEventName	  = null;

		Node		searchFldNode = null;
		Node		searchValNode = null; 
		Node		searchValFromNode = null; 
		Node		dataFromNode = null;
		Node		sourceNode = null;
		Node		tagNode    = null;
		Node		eventNode  = null;
		Node		endEventNode = null;
		Node		dtdNode		= null;
		Node		useElementOnly = null;
		
		NodeList	fieldList	  = null;
		NodeList	searchList    = null;
		NodeList	attributeList = null;
		NodeList	subElemList	  = null;


		NamedNodeMap attrMap      = elem.getAttributes();
		sourceNode = attrMap.getNamedItem( "Source"  );
		tagNode    = attrMap.getNamedItem( "Tag"     );
		eventNode  = attrMap.getNamedItem( "StartEvent" );
		dataFromNode = attrMap.getNamedItem("DataFrom");
		useElementOnly = attrMap.getNamedItem("UseOnlyElement");
		endEventNode   = attrMap.getNamedItem("EndEvent");
		dtdNode        = attrMap.getNamedItem("DTD");
	

		if( sourceNode == null || tagNode == null )
		{
			if( DefaultLog.doLog(2) )
			{
				DefaultLog.log( this, 
				2, 
				"Source and tag not specified for "+ elem.getTagName());
			}

			throw new EBufException( 16,
									 13,
									 this );
		}

		if (eventNode == null)
		{
			if( DefaultLog.doLog(2) )
			{
				DefaultLog.log( this,
					2,
					"StartEvent not specified for "+ elem.getTagName());
			}

			throw new EBufException( 16,
					13,
					this );
		}

		String source		= sourceNode.getNodeValue();
		String tag			= tagNode.getNodeValue();
		String startEvent	= eventNode.getNodeValue();

		if ( dataFromNode != null )
			dataFromName 	= dataFromNode.getNodeValue();
		if ( useElementOnly != null )
			whichElemId = useElementOnly.getNodeValue();
		if ( endEventNode != null )
			endEventName = endEventNode.getNodeValue();
		if ( dtdNode != null )
			m_dtd = dtdNode.getNodeValue();

		m_eventName = elem.getTagName();
		m_xmlNeeded = xmlNeeded;
		m_flistNeeded = flistNeeded;
                // The date format is taken from the first configure() call that needs XML. Later
                // calls never replace it.
                if (this.m_xmlNeeded && this.m_sXmlDateFormat==null)
                    this.m_sXmlDateFormat = sXmlDateFormat;
                // m_bZeroEpochAsNull is static, so configuring any handler without XML output
                // turns the zero-epoch rule off for every handler.
                if (!this.m_xmlNeeded && m_bZeroEpochAsNull)
                    m_bZeroEpochAsNull = false;

		m_beginEvent = startEvent;
		
		// With no EndEvent attribute the element ends on the same event that starts it.
		if ( endEventName == null )
			m_endEvent = startEvent;
		else
			m_endEvent = endEventName;
		
		m_elemTag	 = tag;
		
		/*---------------------------------------------------------------------------
		 * Handle the Search node
		 ---------------------------------------------------------------------------*/
		if( source.equals("EVENT") )
		{
			m_goToDB   = false;
		}
		else
		{
			m_goToDB  = true;
			m_source = source;

			searchList = elem.getElementsNamed( "Search" );
			// Only the first Search definition is used
			if ( searchList.getLength() > 0 )
			{
				attrMap = searchList.item(0).getAttributes( );
				searchFldNode = attrMap.getNamedItem( "SearchFld" );
				searchValNode = attrMap.getNamedItem( "SearchVal" );
				searchValFromNode = attrMap.getNamedItem( "SearchValFrom" );
			}
						
			if ( searchFldNode != null )
			{
				searchFldName = searchFldNode.getNodeValue();
				m_searchFld	= PublishUtils.getPINField(searchFldName);
				
				if ( m_searchFld == null )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchFld " + searchFldName + " in element " + elem.getTagName() );
					}

					throw new EBufException( 16,
							4,
							this );					
				}
				
				// The search field must be a POID field. getEventFieldsFromDB() casts it to
				// PoidField when it builds the search arguments.
				if ( !(m_searchFld instanceof PoidField) )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchFld " + searchFldName + " in element " + elem.getTagName()+ ".  SearchFld must of type POID." );
					}

					throw new EBufException( 16,
							4,
							this );					
				}
			}
			else
			{
				m_searchFld = PublishUtils.getPINField( "PIN_FLD_POID" );
			}
					
			if ( searchValNode != null )
			{
				searchValName   = searchValNode.getNodeValue();
				m_searchVal  	= PublishUtils.getPINField(searchValName);
				
				if ( m_searchVal == null )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchVal " + searchValName + " in element " + elem.getTagName() );
					}

					throw new EBufException( 16,
							4,
							this );	
				}
				
				if ( !(m_searchVal instanceof PoidField) )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchVal " + searchValName + " in element " + elem.getTagName()+ ".  SearchVal must of type POID." );
					}

					throw new EBufException( 16,
							4,
							this );	
				}
								
			}
			else
			{
				m_searchVal = FldPoid.getInst();
			}
			
			if ( searchValFromNode != null )
			{
				searchValFromName = searchValFromNode.getNodeValue();
				m_searchValFrom   = PublishUtils.getPINField(searchValFromName);

				if ( m_searchValFrom == null )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchValFrom " + searchValFromName + " in element " + elem.getTagName() );
					}

					throw new EBufException( 16,
							4,
							this );	
				}
				
				// SearchValFrom names a container in the event flist. processEvent() reads the
				// search POID from inside that substruct or array instead of from the top level.
				if ( !((m_searchValFrom instanceof SubStructField) ||
					   (m_searchValFrom instanceof ArrayField)) )
				{
					if( DefaultLog.doLog(2) )
					{
						DefaultLog.log( this, 
								2, 
								"Invalid searchValFrom " + searchValFromName + " in element " + elem.getTagName()+ ".  SearchValFrom must of type SubStruct or Array." );
					}

					throw new EBufException( 16,
							4,
							this );	
				}
			}
		}
		
		/*---------------------------------------------------------------------------
		 * Retrieve the DataFrom attribute for this element
		 ---------------------------------------------------------------------------*/
		if ( dataFromName != null )
		{
			m_dataFrom = PublishUtils.getPINField(dataFromName);
			
			if ( m_dataFrom == null )
			{
				if( DefaultLog.doLog(2) )
				{
					DefaultLog.log( this, 
							2, 
							"Invalid DataFrom " + dataFromName + " in element " + elem.getTagName() );
				}

				throw new EBufException( 16,
						4,
						this );	
			}
			
			if ( ! PublishUtils.validExtensionField(m_dataFrom) )
			{
				if( DefaultLog.doLog(2) )
				{
					DefaultLog.log( this, 
							2, 
							"Invalid DataFrom " + dataFromName + " in element " + elem.getTagName()+ ".  " +
							"DataFrom can only be an array or substruct." );
				}

				throw new EBufException( 16,
						4,
						this );						
			}
		}
		
		/*---------------------------------------------------------------------------
		 * Retrieve the UseOnlyElement attribute for this element
		---------------------------------------------------------------------------*/
		if ( whichElemId != null )
		{
			// m_useElementId is set before parsing, but a non-numeric value still ends
			// configuration with an exception.
			try
			{
				m_useElementId = true;
				m_whichElementId = Integer.parseInt(whichElemId);
			}
			catch( NumberFormatException NFEx )
			{
				if( DefaultLog.doLog(2) )
				{
					DefaultLog.log( this,
							2,
							"Invalid ElementId " + whichElemId + " in element " + elem.getTagName() );
				}

				throw new EBufException( 16,
						4,
						this );	
			}
		}
		
		/*---------------------------------------------------------------------------
		 * Retrieve the attributes for this element
		---------------------------------------------------------------------------*/
		attributeList = elem.getElementsNamed( "Attribute" );
		// m_attrList is created only when at least one Attribute child exists. addEventAttribute()
		// is called only inside that loop, so it never sees a null list.
		if ( attributeList.getLength() > 0 )
			m_attrList = new Vector();
		for (int attrCnt = 0; attrCnt < attributeList.getLength(); attrCnt++)
		{
			attrMap = attributeList.item(attrCnt).getAttributes();
			String attrName = PublishUtils.getAttributeValue(attrMap, "Tag");
			String attrValue = PublishUtils.getAttributeValue(attrMap, "Value");
			addEventAttribute(attrName, attrValue);
		}
		
		/*---------------------------------------------------------------------------
		 * Handle the Field nodes
		---------------------------------------------------------------------------*/
		fieldList = elem.getElementsNamed("Field");
		// m_fieldList is always created, even when empty. The output and search methods enumerate
		// it without a null check.
		m_fieldList  = new Vector();
		for (int fldCnt = 0; fldCnt < fieldList.getLength(); fldCnt++) {
			attrMap = fieldList.item(fldCnt).getAttributes();
			String fldName = PublishUtils.getAttributeValue(attrMap, "PinFld");
			String fldTag = PublishUtils.getAttributeValue(attrMap, "Tag");
			addEventField(fldName, fldTag);
		}
		
		/*---------------------------------------------------------------------------
		 * Handle the Subelement definitions
		---------------------------------------------------------------------------*/
		subElemList = elem.getElementsNamed( "SubElement" );
		if ( subElemList.getLength() > 0 )
		{
			m_subElementsPresent = true;
			m_subElems = new Vector();
			Element subElemNode = null;
			for (int subElemCnt =0; subElemCnt < subElemList.getLength(); subElemCnt++)
			{
				subElemNode = (Element)subElemList.item(subElemCnt);
				addSubElement( subElemNode, theElemCache);
			}
		}
    }

	/**
	 * Processes an event: remembers the search POID or the passed in flist
	 * and triggers the child elements registered for the event.
	 * 
	 */
	public void processEvent(JSServerContext context,
							  String eventName,
							  FList  theFList,
							  int nOpFlags)
	throws EBufException
	{
		FList		subList			  = null;
		// Op flags are recorded only for the start event, so the flags of later events such as the
		// end event do not overwrite them.
		if  ( m_beginEvent.equals(eventName) )
			m_opFlags = nOpFlags;

		if ( ! m_goToDB )
		{
			/*
			 * Check if we've already processed this item
			 */
			if (!m_processedFields)
			{
				m_srchFList = theFList;
				m_processedFields = true;
			}
		}
		else if ( m_searchPoid == null )
		{
			if ( m_searchValFrom != null )
			{
				if ( theFList.hasField( m_searchValFrom ) )
				{
					if ( m_searchValFrom instanceof ArrayField )
					{
						// For an array container, only the first element found by the enumerator
						// supplies the search POID; an empty array supplies none.
						SparseArray subStructs = (SparseArray)theFList.getField(m_searchValFrom);
						Enumeration arrayEnum = subStructs.getValueEnumerator();
						if ( arrayEnum.hasMoreElements() )
							subList = (FList)arrayEnum.nextElement();
					}
					else												
						subList = (FList)theFList.getField( m_searchValFrom );

					if ( subList != null )
						m_searchPoid = (Poid)subList.getField( m_searchVal );
				}
			}		
			else if ( theFList.hasField( m_searchVal ) )
				m_searchPoid = (Poid)theFList.getField( m_searchVal );
		}	
		// Sub elements run only when their trigger event matches this event name. Search-triggered
		// ones are run later, in completeSubElementProcessing().
		if ( m_subElementsPresent )
		{
			SubElement curSubElem = null;

			for (Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements();)
			{
				curSubElem = (SubElement)subElemEnum.nextElement();

				if ( curSubElem.isTriggerEvent(eventName) )
					curSubElem.getHandler().processElement(context, theFList);
			}
		}

		return;
	}

	/**
	 * Gets the output flist
	 * 
	 */
	public FList getFListOutput(JSServerContext ctxt) throws EBufException
	{
		FList flistOut = new FList();
		// For database sources the search runs lazily, here on first output, using the POID
		// gathered by processEvent().
		if  ( !m_processedFields )
			getEventFieldsFromDB(ctxt);
		addFieldsToFList(m_srchFList, flistOut );		

		if ( m_subElementsPresent )
		{
			SubElement curSubElem = null;
			Field	   subFldTag  = null;

			completeSubElementProcessing(ctxt);			

			for (Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements();)
			{
				curSubElem = (SubElement)subElemEnum.nextElement();
				ElementHandler subHandler = curSubElem.getHandler();				
				subFldTag = subHandler.getPINField();
				Hashtable list = subHandler.getFlistElementNodes();
				if ( list == null )
					continue;
				Enumeration subEnum = list.keys();
				FList nodesFList = null;
				while ( subEnum.hasMoreElements() )
				{
					
					Integer curKey = (Integer)subEnum.nextElement();
					nodesFList = (FList)list.get(curKey);
					if ( DefaultLog.doLog(8))
					{
						DefaultLog.log(this, 8,
										"Sub element flist " + nodesFList);
					}
					
					// Array sub elements either use the key the sub handler reports, when it
					// publishes element ids, or are appended after the existing entries. For
					// example, with 2 elements already present the next one goes to index 2.
					if ( subFldTag instanceof ArrayField )
					{
						if ( !subHandler.getPublishElementId() )
						{
							SparseArray origData = (SparseArray)(flistOut.get( subFldTag ));
							int nsize = 0;
							if ( origData != null )
								nsize = origData.getSize() ;
							flistOut.setElement( (ArrayField)subFldTag, nsize, nodesFList );
						}
						else
							flistOut.setElement( (ArrayField)subFldTag, curKey, nodesFList );
					}
					else if ( subFldTag instanceof SubStructField )
						flistOut.set( (SubStructField)subFldTag, nodesFList);
				}
			}
		}

		if (DefaultLog.doLog(8))
		{
			DefaultLog.log(this, 8, "Event output flist " + flistOut);
		}

		return flistOut;
	}

	/**
	 * Gets the XML output
	 * 
	 */
	public TXDocument getXMLOutput(JSServerContext ctxt) throws EBufException
	{
            TXDocument xmlOut = new TXDocument();
			
            xmlOut.setVersion("1.0");
            if(m_dtd != null) 
            {
                // The DTD is named after the root tag, so its document type matches the root
                // element built below.
                DTD dtd = xmlOut.createDTD(m_elemTag, new ExternalID(m_dtd));
                xmlOut.appendChild(xmlOut.createTextNode("\n"));
                xmlOut.appendChild(dtd);
                xmlOut.appendChild(xmlOut.createTextNode("\n"));
            }

            TXElement aRootElement = new TXElement(m_elemTag);
                
            if (m_attrList != null)
            {
                for(Enumeration attrEnum = m_attrList.elements(); attrEnum.hasMoreElements(); )
                {
                    EventAttribute curAttr = (EventAttribute)attrEnum.nextElement();
			
                    aRootElement.setAttribute(curAttr.getTag(), curAttr.getValue());
                }
            }
			
            // Field values come from m_srchFList. That is either the stored event flist or the
            // first search result, fetched here if not yet done.
            if (!m_processedFields)
		getEventFieldsFromDB(ctxt);
            addFieldsToXMLDoc(m_srchFList, aRootElement);
				
            if (m_subElementsPresent)
            {
                SubElement curSubElem = null;

		// Search-triggered sub elements that have not run yet are processed now against the search
		// result, before their nodes are collected.
		completeSubElementProcessing(ctxt);

		for (Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements();)
		{
                    curSubElem = (SubElement) subElemEnum.nextElement();
                    Enumeration nodesEnum = curSubElem.getHandler().getXMLElementNodes();
                    if (nodesEnum == null)
			continue;
                    while (nodesEnum.hasMoreElements())
			aRootElement.appendChild((Node) nodesEnum.nextElement());
                }
            }
		
            xmlOut.appendChild(aRootElement);
									
            return xmlOut;
	}

	//****************************************************************************
	private void addEventField(String fldName, String fldTag) throws EBufException
	{
            if (fldName != null && fldTag != null)
            {
                Field dataFld = PublishUtils.getPINField(fldName);
                if (dataFld == null)
                {
                    if (DefaultLog.doLog(2))
                    {
			DefaultLog.log(this, 2,
		              "Invalid field " + fldName + " in element " + m_elemTag);
                    }
                    throw new EBufException(16,
					            4,
					            this);
		}
		m_fieldList.addElement(new ElementField(dataFld, fldTag));
            }
            else
	    {
		if (DefaultLog.doLog(2))
                {
                    DefaultLog.log(this, 2,
		   	           "Invalid field definition in " + m_elemTag);
                }
		throw new EBufException(16,
					        13,
				                this );
		}
	}

	//****************************************************************************
	private void addEventAttribute(String attrName, String attrValue)
	throws EBufException
	{
		if ( attrName != null && attrValue != null )
		{
			m_attrList.addElement(new EventAttribute(attrName, attrValue));
		}
		else
		{
			if( DefaultLog.doLog(2) )
			{
				DefaultLog.log( this,
		                2,
		                "Invalid attribute definition in "+ m_elemTag);

			}
			throw new EBufException(16,
					13,
					this );
		}
	}

	//****************************************************************************
	private void addSubElement(Element elem,
				   			   ElementHandlerCache theElemCache)
	throws EBufException
	{
		ElementHandler subHandler = null;
		NamedNodeMap attrMap = null;
		String		subElemName = null;
		String		subElemEvent = null;
		Node		subElemNameNode = null;
		Node 		subElemEventNode = null;		

		attrMap = elem.getAttributes();
		subElemNameNode   	= attrMap.getNamedItem( "Name" );
		subElemEventNode	= attrMap.getNamedItem( "OnEvent" );
		
		if ( subElemEventNode != null )
			subElemEvent = subElemEventNode.getNodeValue();
		
		if ( (subElemNameNode == null) )
		{
			if( DefaultLog.doLog(2) )
			{
				DefaultLog.log( this,
					2,
					"Invalid SubElement definition in "+ m_elemTag);
			}

			throw new EBufException( 16,
					13,
					this );
		}
		
		subElemName  = subElemNameNode.getNodeValue();
		
		// A SubElement with no OnEvent attribute is triggered by "Search", meaning it runs on the
		// search result at output time.
		if ( subElemEvent == null )
			subElemEvent = "Search";
		
		try
		{
			subHandler = theElemCache.getElementHandler(subElemName);
		}
		catch( EBufException EBEx )
		{
			if( DefaultLog.doLog(2) )
			{
				DefaultLog.log( this,
					2,
		                "Invalid SubElement "+ subElemName + " defined in " + elem.getTagName());

			}
			throw EBEx;
		}
		
		// The cached handler is cloned so that each parent owns sub handler state separate from
		// other parents that use the same named element.
		m_subElems.addElement( new SubElement(subHandler.getClone(), subElemEvent)  );
		
	}

	private void addFieldsToXMLDoc(FList srchOut, Element rootElement) throws EBufException
	{
            String value;
            ElementField curField;

            for (Enumeration fieldEnum = m_fieldList.elements(); fieldEnum.hasMoreElements();)
            {
                curField = (ElementField)fieldEnum.nextElement();
				
                Field fld = curField.getField();
                if (DefaultLog.doLog(8))
                { 
			DefaultLog.log(this,
                           8,
                           "Getting "+fld.getNameString());
                }
				
                // A field that is missing from the flist, or present with a null value, produces
                // no XML element at all rather than an empty one.
                if ( srchOut.hasField( fld ) &&
                                srchOut.getField( fld ) != null)
                {
                    switch (fld.getTypeID())
                    {
                        // timestamp field
                        case 8:
							Date originalDate = null;
							originalDate = srchOut.get((TStampField)fld);
							value ="";
							// The check reads as (flag and time > 0) or not flag. With the
							// zero-epoch rule on, a time of 0 (or earlier) publishes an empty text
							// value; with it off, every date is formatted.
							if ( this.m_bZeroEpochAsNull && (  originalDate.getTime() > 0 ) || !this.m_bZeroEpochAsNull)
							{
								// An empty or missing configured format falls back to
								// Date.toString().
								if ( this.m_sXmlDateFormat != null && !this.m_sXmlDateFormat.equals(""))
								{
									try
									{
										value = TStampField.formatTStamp(this.m_sXmlDateFormat,originalDate);
										if( (this.m_sXmlDateFormat.lastIndexOf('Z') != -1) && (value.lastIndexOf('Z') != -1)  )
										{
											value = value.substring(0, value.length() - 1);
											System.out.println("After format TimeStamp:" + value);
											if (DefaultLog.doLog(8))
											{
												DefaultLog.log(this, 8,
														"After FormatTimeStamp value:" + value);
											}
										}
									}
									catch (NullPointerException nullEx)
									{
										if (DefaultLog.doLog(2))
										{
											DefaultLog.log(this, 2,
													   "Date format/Date is empty; Defaulting to normal format");
										}
										// On a formatting failure the element is still written,
										// using Date.toString() instead of the configured format.
										value = originalDate.toString();
									}
									catch (IllegalArgumentException illegalArgEx)
									{
										if (DefaultLog.doLog(2))
										{
											DefaultLog.log(this, 2,
												       "Illegal Date Format \"" + this.m_sXmlDateFormat
													+ "\" configured; Defaulting to normal format");
										}
										value = originalDate.toString();
									}
								}
								else
									value = originalDate.toString();
							}
							break;
                        default:
                            value = srchOut.getField(fld).toString();
							break;
                    }
					
                    TXElement fldElem = new TXElement(curField.getTag());
                    TXText fldText = new TXText(value);
                    fldElem.appendChild(fldText);
                    rootElement.appendChild(fldElem);
                }
            }
	}
        
	private void addFieldsToFList(FList srchOut, FList flistOut) throws EBufException
	{
            Field fld = null;
			
            for (Enumeration fieldEnum = m_fieldList.elements(); fieldEnum.hasMoreElements();)
            {
                fld = ( ( ElementField ) fieldEnum.nextElement( ) ).getField( );
                // Only configured fields that the source flist actually contains are copied.
                // Missing fields are skipped without error.
                if ( srchOut.hasField( fld ) )
                    flistOut.setField(fld, srchOut.getField(fld));
            } 
	}

	private void getEventFieldsFromDB(JSServerContext ctxt) throws EBufException
	{
            FList				dataInput 		= new FList();
            FList				addInList 		= null;
            FList				srchOut            	= null;
            String 				eaiSearchTxt 		= null;
            Poid 				inputPoid			= new Poid( ctxt.getCurrentDB(), -1L, "/search" );
			
            // F1 and V1 refer to argument element 1 below, which carries the search field set to
            // the stored search POID.
            eaiSearchTxt = "select X from " + m_source + " where F1 = V1 ";

            dataInput.set(FldPoid.getInst(), inputPoid);
            dataInput.set(FldFlags.getInst(), 256);
            dataInput.set(FldTemplate.getInst(), eaiSearchTxt);

            addInList = new FList();
            dataInput.setElement(FldArgs.getInst(), 1, addInList);
			
            addInList.set((PoidField) m_searchFld, m_searchPoid);
			
            FList resultFld = new FList();
            // The results template lists exactly the configured fields, so the search returns only
            // what will be published.
            if (m_fieldList.size() > 0)
            {
                for (Enumeration fieldEnum = m_fieldList.elements(); fieldEnum.hasMoreElements(); )
                {
                    resultFld.set(((ElementField)fieldEnum.nextElement()).getField());
                }
                dataInput.setElement(FldResults.getInst(), 0, resultFld);
            }
            else
            {
		dataInput.setElement(FldResults.getInst(), 0, null);
            }
            if( DefaultLog.doLog(8) )
            {
                DefaultLog.log( this, 
    					8, 
    					" Search input flist:\n" + dataInput );
            }

            try
            {
                // search opcode
                srchOut = ctxt.opcode(7, dataInput);
            }
            catch (EBufException ebufEx)
            {
                if (DefaultLog.doLog(2))
                {
                    DefaultLog.log(this, 2, ebufEx.toString());
                }
                throw ebufEx;
            }
            if( DefaultLog.doLog(8) )
            {
                DefaultLog.log( this, 
       					 8, 
       					 " Search output flist:\n" + srchOut );
            }
			
            // Only the first result is kept. When the search returns nothing, the fields are read
            // from an empty flist, so none of them is published.
            m_srchFList = new FList();
            if (srchOut.hasField(FldResults.getInst()))
            {
                SparseArray resultsArray = (SparseArray)srchOut.get(FldResults.getInst());
                Enumeration resultsEnum = resultsArray.getValueEnumerator();
                // Only the first result is used
                if (resultsEnum.hasMoreElements())
                {
                    m_srchFList = (FList)resultsEnum.nextElement() ;
		}	
            }
	}
	
	private void cleanUp()
	{
		// Cleanup recurses into every sub handler so the whole element tree is reset together.
		if ( m_subElementsPresent )
		{
			for ( Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements(); )
			{
				((SubElement)subElemEnum.nextElement()).getHandler().cleanUp();
			}
		}
		
		m_srchFList   = null;
		m_processedFields = false;
		m_searchPoid = null;

		m_opFlags = 0;
	}
	
	private void completeSubElementProcessing(JSServerContext ctxt )
	throws EBufException
	{
		for (Enumeration subElemEnum = m_subElems.elements(); subElemEnum.hasMoreElements();)
		{
			SubElement curSub = (SubElement)subElemEnum.nextElement();
			ElementHandler subHandler = curSub.getHandler();
			// Sub handlers that already ran during processEvent() are not processed a second time.
			if ( !subHandler.haveProcessedElement() )
			{
				if ( curSub.getTriggerEvent().equals("Search") )
				{
					if ( DefaultLog.doLog( 8 ) )
					{
						DefaultLog.log( this,
							8,
							"Processing " + subHandler.getPINField().toString() );
					}
					subHandler.processElement(ctxt, m_srchFList);	
				}
			}
		}
	}

	/**
	 * Sets the flag which represents 0 Unix epoch time equates to NULL in a datetime field
	 * 
	 * @param bFlag - true, if need to be consider 0 epoch time as NULL 
	 *                false, if 0 epoch time to be exactly published
	 */
	public static synchronized void setZeroEpochAsNull (boolean bFlag)
	{
		// This changes the static rule for all handlers at once. configure() may also reset it to
		// false.
		m_bZeroEpochAsNull = bFlag;
	}
}
