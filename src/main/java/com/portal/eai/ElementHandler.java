/*
 * Configures one published output element from an XML definition and turns input FLists into
 * output entries for it. configure must run first, reading the element's attributes and its
 * Search, Field and ExtendedInfo children into fields. Each processElement call uses the input
 * FList itself when Source is EVENT, or else every result of a search keyed by a POID read from
 * the input. Each such record, optionally narrowed to a DataFrom array or substruct, becomes a
 * TXElement, an FList entry, or both. Entries accumulate across calls, numbered by m_eventNo,
 * until cleanUp clears them.
 */
package com.portal.eai;

import com.ibm.xml.parser.TXElement;
import com.ibm.xml.parser.TXText;
import com.portal.js.JSServerContext;
import com.portal.pcm.ArrayField;
import com.portal.pcm.AssocArray;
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

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementHandler implements Cloneable
{		
		private String m_elemTag;
		private String m_source;
		private boolean m_goToDB;	// true -> search
		private boolean m_extInfo;
		private boolean m_useElementId;	// if true use one of the elements.
		private boolean m_publishElementId;
		private boolean m_isXmlNeeded;	// true/false -> reqd out format 
		private boolean m_isFlistNeeded;
		private boolean m_haveProcessed;	// need to process or have been?

		/**
		 * POID field the search matches against; set from SearchFld or, by default, PIN_FLD_POID,
		 * and used as the only search argument.
		 */
		private Field	m_searchFld;
		/**
		 * Field read from the input, or from m_searchValFrom inside it, whose POID value becomes
		 * the search value.
		 */
		private Field	m_searchVal;
		/**
		 * Array or substruct inside each record whose contents become the output elements; null
		 * means the record itself is used.
		 */
		private Field m_dataFrom;
		/**
		 * Checked to be an array or substruct, but only handed out through getPINField; nothing
		 * here reads it during processing.
		 */
		private Field m_pinFld;
		/**
		 * Optional substruct or array holding m_searchVal; for an array only its first element is
		 * looked at.
		 */
		private Field m_searchValFrom;

		/**
		 * ElementField entries in the order of the Field children, duplicates included; they give
		 * both the search result columns and the output children.
		 */
		private Vector m_fieldList = new Vector();
		/**
		 * Allocated only when at least one ExtendedInfo child exists, so it is read only while
		 * m_extInfo is true.
		 */
		private Vector m_extInfoDefs;
		/**
		 * Both output containers are null until the first processElement after construction or
		 * cleanUp.
		 */
		private Vector m_xmlOutput;
		private Hashtable m_flistOutput;
		/**
		 * Array index used when UseOnlyElement is given; any int is accepted from the attribute,
		 * negative values included.
		 */
		private int m_whichElementId;  // which is to be taken
		/**
		 * Static, so the setting is shared by every handler in the process.
		 */
		private static boolean m_bZeroEpochAsNull;
		
		private int m_eventNo;  // running number of the output element, used as key when no element id is published
		/**
		 * Date pattern for timestamp text; set only by the first configure call that asks for XML,
		 * and later calls keep it.
		 */
		private String m_sXmlDateFormat;

		/**
		 * Only the constructor and configure set the configuration; m_fieldList starts empty and
		 * m_whichElementId at 0.
		 */
		ElementHandler( )
		{
			m_publishElementId = false;
			m_haveProcessed = false;
			m_useElementId = false;
			m_extInfo = false;
			m_goToDB = false;
			m_source = null;
			m_elemTag = null;
			m_searchValFrom = null;
			m_dataFrom = null;
			m_searchVal = null;
			m_searchFld = null;
			m_xmlOutput = null;
			m_flistOutput = null;
			m_isFlistNeeded = false;
			
			m_isXmlNeeded = false;
			m_pinFld = null;
			m_eventNo = 0;
		}
		
		/**
		 * Object.clone copies fields one level deep, so the copy shares m_fieldList, m_extInfoDefs
		 * and any output containers this handler already made. Calling cleanUp on the copy gives
		 * it its own outputs on the next processElement. Returns null if cloning throws.
		 */
		public ElementHandler getClone()
		{
				ElementHandler newElemHndlr = null;
				try{
					newElemHndlr = (ElementHandler)clone();
				}catch( CloneNotSupportedException cnse ){}
				return newElemHndlr;
		}

		/**
		 * Null before the first processElement and after cleanUp; otherwise enumerates the XML
		 * elements in the order they were added.
		 */
		public Enumeration getXMLElementNodes() // return the list
		{
				if (m_xmlOutput != null ){
					return m_xmlOutput.elements();
				}else{
					return null;
				}
		}
		
		/**
		 * Also null when the table is empty, as it stays when FList output was not requested.
		 */
		public Hashtable getFlistElementNodes(){  // return the list
				if ( m_flistOutput != null && !m_flistOutput.isEmpty() ){
					return m_flistOutput;
				}else{
					return null;
				}
		}

		public boolean haveProcessedElement()
		{
				return m_haveProcessed;
		}

		public Field getPINField()
		{
				return m_pinFld;
		}

		/**
		 * After this, the next processElement allocates new containers and numbering restarts from
		 * 0.
		 */
		public void cleanUp()
		{
				m_haveProcessed = false;
				m_xmlOutput = null;
				m_flistOutput = null;
				m_eventNo = 0;
				// the configuration (pin field, extended info etc.) is kept
		}

		/**
		 * Adds the output for one input FList to the accumulated containers. m_eventNo moves on by
		 * one per output record, so each FList entry without a published element id gets its own
		 * key. EBufExceptions from the search call or from output building propagate to the
		 * caller.
		 */
		public void processElement(JSServerContext context, FList
      flist) throws EBufException
		{
			// Search query flist built below:
			//  0 PIN_FLD_POID      POID  /search -1
			//  0 PIN_FLD_FLAGS     INT   256
			//  0 PIN_FLD_TEMPLATE  STR   "select X from <source> where F1 = V1 "
			//  0 PIN_FLD_ARGS      ARRAY [1] -> search field = search value
			//  0 PIN_FLD_RESULTS   ARRAY [0] -> configured fields, or all fields with extended info
			String q = null;
			Poid searchPoid = null;
			Poid qPoid = null;
			FList qIn = null;
			FList qOut = null;
			FList elem = null;

			// Containers are made once per batch, so successive calls add to the same lists.
			if ( !m_haveProcessed )
			{
					m_xmlOutput = new Vector();
					m_flistOutput = new Hashtable();
					m_haveProcessed = true;
			}

			if( m_goToDB )
			{
				// m_source goes into the template exactly as given in the Source attribute.
				q = "select X from " + m_source + " where F1 = V1 ";
				qPoid = new Poid( context.getCurrentDB(), -1, "/search" );
				qIn = new FList();
				qIn.set( FldPoid.getInst(), qPoid );
				qIn.set( FldFlags.getInst(), 256 );
				qIn.set( FldTemplate.getInst(), q );

				if( m_searchValFrom != null )
				{
					if( !flist.hasField( m_searchValFrom ) )
					{
						if( DefaultLog.doLog( 4 ) )
								DefaultLog.log( this, 4, "Search Value not found!" );
						return;
					}
					// For an array, only the first element the value enumerator yields is
					// searched; an empty array leaves elem null and ends the call below.
					if( m_searchValFrom instanceof ArrayField )
					{
							SparseArray tempArray =
									(SparseArray)flist.getField( m_searchValFrom );
							Enumeration values = tempArray.getValueEnumerator();
							if( values.hasMoreElements() )
									elem = (FList)values.nextElement();
					}else{
							elem = (FList)flist.getField( m_searchValFrom );
					}
				}else{
						elem = flist;
				}
				// Returning here skips the m_eventNo increment, so a missing search value leaves
				// no gap in the numbering.
				if( elem == null || !elem.hasField( m_searchVal ) )
				{
						if( DefaultLog.doLog( 4 ) )
								DefaultLog.log( this, 4, "Search Value not found!" );
						return;
				}
				searchPoid = (Poid)elem.getField( m_searchVal );

				FList args = new FList();
				// Argument element 1 carries the single match: m_searchFld set to the POID taken
				// from the input.
				qIn.setElement( FldArgs.getInst(), 1, args );
				args.set( (PoidField)m_searchFld, searchPoid );

				FList res = new FList();
				if( m_extInfo )
				{					
						// With extended info, results element 0 is given a null FList instead of
						// the configured column list.
						qIn.setElement( FldResults.getInst(), 0, null );
				}else{
						Enumeration e = m_fieldList.elements();
						while( e.hasMoreElements() )
						{
								res.set( ( (ElementField)e.nextElement() ).getField() );
						}							
						qIn.setElement( FldResults.getInst(), 0, res );
				}
				if ( DefaultLog.doLog( 8 ) )
						 DefaultLog.log( this, 8, " Search input flist:\n" + qIn );
				// A failed search is logged and rethrown; outputs from earlier calls stay and
				// m_eventNo is not advanced.
				try
				{
						qOut = context.opcode( 7, qIn );
				}catch( EBufException ex ){
						if ( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, ex.toString() );
						throw ex;
				}
				if ( DefaultLog.doLog( 8 ) )
						DefaultLog.log( this, 8, " Search output flist:\n" + qOut );

				// With no results field nothing is added, but m_eventNo is still advanced below.
				if( qOut.hasField( FldResults.getInst() ) )
				{
					SparseArray resultsArray =
							(SparseArray)qOut.get( FldResults.getInst() );
					Enumeration ar = resultsArray.getValueEnumerator();

					// Each result after the first advances m_eventNo, and the final increment
					// follows the loop. Starting at 0 with three results, they are numbered 0, 1
					// and 2 and m_eventNo ends at 3.
					while ( ar.hasMoreElements() )
					{
							addOutputElement( (FList)ar.nextElement() );
							if( ar.hasMoreElements() ) m_eventNo++;
					}
				}
			}else{ // source == EVENT
					addOutputElement( flist );
			}
			m_eventNo++;
		}
		
		/**
		 * Reads the element definition into this handler and must run before processElement. Each
		 * invalid or missing required setting is logged and raised as an EBufException, leaving
		 * the handler partly configured.
		 */
		public void configure( TXElement element, boolean isXmlNeeded, boolean isFlistNeeded, String sXmlDateFormat ) 
				throws EBufException 
		{ 
			String source = null;
			String tag = null;
			String dataFrom = null;
			String elementId = null;
			String pinFld = null;
			String searchFld = null;
			Node sourceNode = null;
			Node tagNode = null;

			String searchVal = null;
			String searchValFrom = null;
			Node elemIdNode = null;
			Node dataFromNode = null;
			Node useOnlyElemNode = null;
			Node pinFldNode = null;
			String pubElementId;
			NamedNodeMap attrMap = element.getAttributes();
			NodeList nl = null;
			Node currNode = null;
			sourceNode = attrMap.getNamedItem( "Source" );
			tagNode = attrMap.getNamedItem( "Tag" );
			elemIdNode = attrMap.getNamedItem( "UseElementId" );
			dataFromNode = attrMap.getNamedItem( "DataFrom" );
			useOnlyElemNode = attrMap.getNamedItem( "UseOnlyElement" );
			pinFldNode = attrMap.getNamedItem( "PinFld" );

			// Source and Tag are the only required attributes.
			if( ( sourceNode == null ) || ( tagNode == null ) )
			{
					if( DefaultLog.doLog( 2 ) )
							DefaultLog.log( this, 2,
									"Source and tag not specified for " + element.getTagName() );
					throw new EBufException( 16, 13, this );
			}
			source = sourceNode.getNodeValue( );
			tag = tagNode.getNodeValue( );
			if( dataFromNode != null ) dataFrom = dataFromNode.getNodeValue();
			if( useOnlyElemNode != null ) elementId = useOnlyElemNode.getNodeValue();
			if( pinFldNode != null ) pinFld = pinFldNode.getNodeValue();

			if( elemIdNode != null ) pubElementId = elemIdNode.getNodeValue();
			else pubElementId = null;

			// UseElementId turns publishing on only for a number above 0; 0 or a negative number
			// leaves it off, and text that is not a number fails.
			if( pubElementId != null )
			{
				try
				{
						if( Integer.parseInt( pubElementId ) > 0 )	m_publishElementId = true;
				}catch( NumberFormatException nbe ){
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid publishElementId " +
										pubElementId + " in element "+ element.getTagName() );
						throw new EBufException( 16, 4, this );
				}
			}

			// the xml and flist settings!
			m_isXmlNeeded = isXmlNeeded;
			m_isFlistNeeded = isFlistNeeded;

			m_elemTag = tag;
			if( m_isXmlNeeded )
			{
				if( m_sXmlDateFormat == null )
					m_sXmlDateFormat = sXmlDateFormat;
			}else{
				// When XML is not needed, the shared zero-epoch flag is set to false, which
				// changes it for every handler.
				if( m_bZeroEpochAsNull )
					m_bZeroEpochAsNull = false;
			}
			// Only the exact, case-sensitive text EVENT uses the input directly; any other value
			// is taken as the object type to search.
			if( source.equals( "EVENT" ) )
			{
					m_goToDB = false;
			}else{
					m_goToDB = true;
					m_source = source;
					
					// only the first Search definition is used
					nl = element.getElementsNamed( "Search" );
					// Without a Search child, all three settings fall back: both POID fields to
					// PIN_FLD_POID and SearchValFrom to none.
					if( nl.getLength( ) > 0 )
					{
							currNode = nl.item( 0 );
							attrMap = currNode.getAttributes( );
							searchFld = null;
							searchVal = null;
							searchValFrom = null;
							Node searchFldNode =
									attrMap.getNamedItem( "SearchFld" );
							Node searchValNode =
									attrMap.getNamedItem( "SearchVal" );
							Node searchValFromNode =
									attrMap.getNamedItem( "SearchValFrom" );
							if( searchFldNode != null )
									searchFld = searchFldNode.getNodeValue();
							if( searchValNode != null )
									searchVal = searchValNode.getNodeValue();
							if( searchValFromNode != null )
									searchValFrom =
											searchValFromNode.getNodeValue();
					}
					
					if( searchFld != null )
					{
							m_searchFld = PublishUtils.getPINField( searchFld  );
							if( m_searchFld == null )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchFld " +
											searchFld + " in element "+ element.getTagName() );
									throw new EBufException( 16, 4, this );
							}
							
							// The search matches POID to POID, so both SearchFld and SearchVal are
							// limited to POID fields.
							if( !( m_searchFld instanceof PoidField ) )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchFld " +
											searchFld + " in element "+ element.getTagName()+
											".  SearchFld must of type POID." );
									throw new EBufException( 16,
											4, this );
							}

					}else{
							m_searchFld = PublishUtils.getPINField( "PIN_FLD_POID"  );
					}

					if( searchVal != null )
					{
							m_searchVal = PublishUtils.getPINField( searchVal );
							if( m_searchVal == null )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchVal " +
											searchVal + " in element "+ element.getTagName() );
									throw new EBufException( 16, 4, this );
							}
							if( !( m_searchVal instanceof PoidField ) )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchVal " +
											searchVal + " in element "+ element.getTagName()+
											".  SearchVal must of type POID." );
									throw new EBufException( 16, 4, this );
							}

					}else m_searchVal = PublishUtils.getPINField( "PIN_FLD_POID" );

					// SearchValFrom has no default; left null, processElement reads the search
					// value from the top level of the input.
					if( searchValFrom != null )
					{
							m_searchValFrom = PublishUtils.getPINField( searchValFrom  );
							if( m_searchValFrom == null )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchValFrom " +
											 searchValFrom + " in element "+ element.getTagName());
									throw new EBufException( 16, 4, this );
							}
							
							if( !( m_searchValFrom instanceof SubStructField ) && !( m_searchValFrom instanceof ArrayField ) )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Invalid searchValFrom " +
											searchValFrom + " in element "+ element.getTagName()+
											".  SearchValFrom must of type SubStruct or Array." );
									throw new EBufException( 16, 4, this );
							}
					}
			}

			// DataFrom applies to both sources; for a search it narrows each result.
			if( dataFrom != null )
			{
				m_dataFrom = PublishUtils.getPINField( dataFrom );
				if( m_dataFrom == null )
				{
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid DataFrom " +
										dataFrom + " in element "+ element.getTagName() );
						throw new EBufException( 16, 4, this );
				}
				if( !PublishUtils.validExtensionField( m_dataFrom ) )
				{
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid DataFrom "+
										dataFrom + " in element "+ element.getTagName()+
								".  "+"DataFrom can only be an array or substruct.");
						throw new EBufException( 16, 4, this );
				}				
			}

			if( pinFld != null )
			{
				m_pinFld = PublishUtils.getPINField( pinFld );
				if( m_pinFld == null )
				{
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid PinFld "+
										pinFld + " in element "+ element.getTagName());
						throw new EBufException( 16, 4, this );
				}
				if( !PublishUtils.validExtensionField( m_pinFld ) )
				{
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid PinFld "+
										pinFld + " in element "+ element.getTagName()+
								".  PinFld can only be an array or substruct.");
						throw new EBufException( 16, 4, this );
				}				
			}

			// m_useElementId is set before parsing, so on a bad number it is already true when the
			// exception is thrown.
			if( elementId != null )
			{
				try
				{
						m_useElementId = true;
						m_whichElementId = Integer.parseInt( elementId );
				}catch( NumberFormatException nbe ){
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid ElementId "+
										 elementId + " in element "+ element.getTagName());
						throw new EBufException( 16, 4, this );
				}
			}

			// The order of the Field children sets the order of the children in each XML output
			// element.
			nl = element.getElementsNamed( "Field" );
			for( int index = 0; index < nl.getLength( ); index++ )
			{
					currNode = nl.item( index );
					attrMap = currNode.getAttributes( );
					// Each Field child must carry both PinFld and Tag; addElementField stops
					// configuration when either one is missing.
					addElementField( PublishUtils.getAttributeValue( attrMap, "PinFld" ),
							PublishUtils.getAttributeValue( attrMap, "Tag" ) );
			}

			// Any ExtendedInfo child switches on extended info, and each one is configured in
			// turn.
			nl = element.getElementsNamed( "ExtendedInfo" );
			if( nl.getLength() > 0 )
			{
				m_extInfo = true;
				m_extInfoDefs = new Vector();
				for( int index = 0; index < nl.getLength(); index++ )
				{
						currNode = nl.item( index );
						addExtendedInfoDefs( (TXElement)currNode );
				}				
			}
		}
		
		/**
		 * Relies on configure having created m_extInfoDefs just before.
		 */
		private void addExtendedInfoDefs( TXElement element )
				throws EBufException 
		{
			ExtendedInfo extInfo = new ExtendedInfo();
			extInfo.configure( element );
			m_extInfoDefs.addElement( extInfo );				
		}
		
		/**
		 * Adds a column in definition order; a PinFld name that does not resolve is logged and
		 * thrown as an EBufException.
		 */
		private void addElementField( String pinFld, String tag ) 
				throws EBufException 
		{
			Field tempFld = null;
			if( ( pinFld == null ) || ( tag == null ) )
			{
					if( DefaultLog.doLog( 2 ) )
							DefaultLog.log( this, 2, "Invalid field definition in "+
									m_elemTag );
					throw new EBufException( 16, 13, this );
			}else{
				tempFld = PublishUtils.getPINField( pinFld );
				if( tempFld == null )
				{
						if( DefaultLog.doLog( 2 ) )
								DefaultLog.log( this, 2, "Invalid field "+
										pinFld + " in element "+ m_elemTag );
						throw new EBufException( 16, 4, this );
				}				
			}
			m_fieldList.addElement( new ElementField( tempFld, tag ) );
		}

		/**
		 * Chooses what becomes output from one record: the whole record, the DataFrom substruct at
		 * index 0, one array element when UseOnlyElement is set, or every array element with its
		 * own index. When DataFrom is set but absent from the record, nothing is added.
		 */
		private void addOutputElement( FList flist ) throws EBufException
		{
			AssocArray.PairEnumeration e;
			FList elementFlist;
			AssocArray.Pair p;

			if ( m_dataFrom != null )
			{
				if( flist.hasField( m_dataFrom ) )
				{
					if ( m_dataFrom instanceof ArrayField )
					{
						SparseArray tempArray =
								(SparseArray)flist.getField( m_dataFrom );

						// A missing element at the requested index is an error rather than a skip.
						if( m_useElementId )  // just take the one element
						{
							elementFlist = tempArray.elementAt(m_whichElementId);
							if( elementFlist == null )
							{
									if( DefaultLog.doLog( 2 ) )
											DefaultLog.log( this, 2, "Element with index "+
													m_whichElementId + " not found in "+
													m_dataFrom.getNameString() );
									throw new EBufException( 16, 42, this );
							}
							addOneOutputElement( elementFlist, m_whichElementId );
						}else{
							// Each pair after the first advances m_eventNo. For example, elements
							// at indices 2 and 5 with m_eventNo at 4 give FList keys 4 and 5, or 2
							// and 5 when element ids are published, and processElement then moves
							// m_eventNo to 6.
							e = tempArray.getPairs( );
							p = null;
							while ( e.hasMoreElements() )
							{
									p = e.nextPair();
									addOneOutputElement( (FList)p.value(),
											( (Integer)p.key() ).intValue() );
									if( e.hasMoreElements() ) m_eventNo++;
									p = null;
							}
							p = null;
						}
					}else{ // substruct
						addOneOutputElement(
								(FList)flist.getField( m_dataFrom), 0 );
					}					
				}
			}else{ // nothing in the DataFrom attribute
					addOneOutputElement( flist, 0 );
			}			
		}
		
		/**
		 * Builds either format, both, or neither as configured, from the same record and index.
		 */
		private void addOneOutputElement( FList flist, int elementIndex ) throws
    EBufException {
					if( m_isXmlNeeded ) 
						addOneXMLElement( flist, elementIndex );
					if( m_isFlistNeeded )
						addOneFlistElement( flist, elementIndex );
		}
		
		/**
		 * Builds one element named by the Tag attribute, with one child per configured field that
		 * is present with a non-null value, followed by any extended info. The element is stored
		 * even when it has no children.
		 */
		private void addOneXMLElement( FList flist, int elemId ) throws
		EBufException
	{
			TXElement elem = new TXElement( m_elemTag );
			ElementField tempEField = null;
			Field tempDF = null;
			TXElement tempElem = null;
			String tempString = null;
			Enumeration e2;
			Date dateVal;

			// have the elementId param.
			if( ( m_dataFrom != null ) && ( m_dataFrom instanceof
					ArrayField ) && m_publishElementId )
			{
					elem.setAttribute( "ElementId", ( new Integer( elemId ) ).toString() );
			}

			e2 = m_fieldList.elements();
			while( e2.hasMoreElements() )
			{
					tempEField = (ElementField)e2.nextElement();
					tempDF = tempEField.getField();
					if ( flist.hasField( tempDF ) )
					{
						if ( flist.getField( tempDF ) != null )
						{
							switch ( tempDF.getTypeID() )
							{
									case 8 : // timestamp field
											dateVal = flist.get( (TStampField)tempDF );
											tempString = "";
											// With the zero-epoch flag on, a timestamp at or
											// before epoch 0 keeps the empty text, and the child
											// is still appended. With the flag off, every
											// timestamp is formatted.
											if(m_bZeroEpochAsNull && dateVal.getTime() > 0 || !m_bZeroEpochAsNull)
										{
											// A null or empty pattern falls back to Date.toString.
											// The same fallback is used when formatting fails with
											// an IllegalArgumentException or a
											// NullPointerException.
											if(m_sXmlDateFormat != null && ! m_sXmlDateFormat.equals("")) {
                                        		 try {
                                        		 tempString = TStampField.formatTStamp(m_sXmlDateFormat, dateVal);
										 // Drops the last character of the formatted value when both
										 // it and the format contain a 'Z'.
										 if(!(m_sXmlDateFormat.lastIndexOf('Z') == -1 || tempString.lastIndexOf('Z')==-1)) {
											tempString = tempString.substring(0,tempString.length()-1);
												System.out.println("After format TimeStamp:"+tempString);
											if(DefaultLog.doLog(8))
											{
												   DefaultLog.log(this,8,"After FormatTimeStamp value:"+tempString);
							            	}
										 }
				                        }catch(NullPointerException e) {
                                            if( DefaultLog.doLog( 2 ) )
                                              DefaultLog.log( this, 2 ,"Date format/Date is empty; Defaulting to normal format");
                                            tempString = dateVal.toString();

                                          }
                                         catch(IllegalArgumentException ix) {
                                            if( DefaultLog.doLog( 2 ) )
                                              DefaultLog.log( this, 2 ,"Illegal Date Format \""+ m_sXmlDateFormat +"\" configured; Defaulting to normal format");
                                            tempString = dateVal.toString();
                                      }
                                      }
									else {
										tempString = dateVal.toString();
									}
								  }// zero epoch as null
												tempElem = new TXElement(
														tempEField.getTag() );
						            tempElem.appendChild( new TXText( tempString ) );								
		                elem.appendChild( tempElem );
										break;					

									// Other types are written using the value's toString.
									default : 
											tempString = flist.getField(
													tempDF ).toString( );
											tempElem = new TXElement(
													tempEField.getTag() );
						            tempElem.appendChild( new TXText( tempString ) );
								        elem.appendChild( tempElem ); 
							}
						}						
					}
			}
			
			// Extended info children come after the configured field children.
			if ( m_extInfo )
			{
				processAndAddXMLExtendedInfo( flist, elem );
			}
			m_xmlOutput.addElement( elem );

	}

	/**
	 * Copies each configured field present in the record into a new FList, adds extended info, and
	 * stores the result in m_flistOutput, where a key already in use replaces the earlier entry.
	 */
	private void addOneFlistElement( FList flist, int elemId ) throws EBufException 
	{

		FList columnList = new FList();
		ElementField tempEField = null;
		Field tempDF = null;
		Enumeration e2;
		String debug;

		e2 = m_fieldList.elements();
	
		debug = "ElementID of  input flist:" + elemId;	
		if( DefaultLog.doLog( 8 ) )
			DefaultLog.log( this, 8, debug  ) ;

		debug = "addOneFlistElement input flist:\n" + flist;	
		if( DefaultLog.doLog( 8 ) )
			DefaultLog.log( this, 8, debug  ) ;

		while( e2.hasMoreElements() )
		{
			tempEField = (ElementField)e2.nextElement();
			tempDF = tempEField.getField();
			if ( flist.hasField( tempDF ) )
			{
						columnList.setField ( tempDF, flist.getField( tempDF ) );
			}
		}
			
		if ( m_extInfo ) {
			processAndAddFlistExtendedInfo( flist, columnList );
		}

		if ( m_publishElementId && m_dataFrom instanceof ArrayField ) {
			// With element ids published from a DataFrom array, the key is the array index, so an
			// index repeated across calls replaces the earlier entry. Otherwise the key is the
			// running event number, as every other element has index 0.
			m_flistOutput.put( new Integer(elemId), columnList );
		} else {
			m_flistOutput.put( new Integer(m_eventNo), columnList );
		}


	}
		
		/**
		 * For each ExtendedInfo definition whose field is present in the record, appends the
		 * elements it builds: all of them from an array, one from a substruct. Fields of other
		 * types are passed over.
		 */
		private void processAndAddXMLExtendedInfo( FList flist, TXElement elem ) throws
		EBufException
	{
			Field pinFld = null;
			SparseArray tempArray = null;
			TXElement tempElem = null;
			Enumeration extInfoPairs = null;
			Enumeration extInfoDefEnum = m_extInfoDefs.elements();			
			ExtendedInfo tempExtInfo = null;
			while( extInfoDefEnum.hasMoreElements() )
			{
					tempExtInfo = (ExtendedInfo)extInfoDefEnum.nextElement();
					pinFld = tempExtInfo.getExtendedInfoPINField();
					if( flist.hasField( pinFld ) )
					{
							if( pinFld instanceof ArrayField )
							{
									if( DefaultLog.doLog( 8 ) )
											DefaultLog.log( this, 8,
													"Getting "+ pinFld.getNameString() );
									tempArray = (SparseArray)flist.getField( pinFld );
									if( tempArray == null )
											if( DefaultLog.doLog( 8 ) )
													DefaultLog.log( this, 8,
													"Error Getting "+ pinFld.getNameString()  );
									extInfoPairs = tempExtInfo.getXMLElements( tempArray );
									while( extInfoPairs.hasMoreElements() )
									{
											tempElem = (TXElement)extInfoPairs.nextElement();
											elem.appendChild( tempElem );
									}
							}else{
									if( pinFld instanceof SubStructField )
									{
											if( DefaultLog.doLog( 8 ) )
													DefaultLog.log( this, 8,
															"Getting "+ pinFld.getNameString() );
											elem.appendChild( tempExtInfo.getXMLElement(
															(FList)flist.getField( pinFld ) ) );
									}
							}
					} 
			}				
	}
	
	/**
	 * Mirrors the XML variant for FLists. Array elements from getFlistElements are set under the
	 * same array field with their keys as indices, and a substruct result is set as the same
	 * substruct field.
	 */
	private void processAndAddFlistExtendedInfo( FList flistSrc, FList flistDest ) throws
		EBufException
	{
			Field pinFld = null;
			Enumeration extInfoPairs = null;
			Enumeration extInfoDefEnum = m_extInfoDefs.elements();			
			ExtendedInfo tempExtInfo = null;
			AssocArray.Pair p = null;
			FList tempFlist = null;
			
			while( extInfoDefEnum.hasMoreElements() )
			{
					tempExtInfo = (ExtendedInfo)extInfoDefEnum.nextElement();
					pinFld = tempExtInfo.getExtendedInfoPINField();
					if( flistSrc.hasField( pinFld ) )
					{
							if( pinFld instanceof ArrayField )
							{
									if( DefaultLog.doLog( 8 ) )
											DefaultLog.log( this, 8,
													"Getting "+ pinFld.getNameString() );
									extInfoPairs = tempExtInfo.getFlistElements( (SparseArray)flistSrc.getField( pinFld ) );
									while ( extInfoPairs.hasMoreElements() )
    								{
											p = (AssocArray.Pair)extInfoPairs.nextElement();
											tempFlist = (FList)p.value();
        	                	  		        	flistDest.setElement( (ArrayField)pinFld, ( (Integer)p.key() ).intValue(), tempFlist );
													p = null;
									}// end while
 							}else{
									if( pinFld instanceof SubStructField )
									{
											if( DefaultLog.doLog( 8 ) )
													DefaultLog.log( this, 8,
															"Getting "+ pinFld.getNameString() );
											tempFlist = tempExtInfo.getFlistElement( (FList)flistSrc.getField( pinFld ) );
											flistDest.set( (SubStructField)pinFld, tempFlist );
									}
							}
					}				 
			}				
	}	
    
		/**
		 * True when either ElementId publishing or UseOnlyElement is configured.
		 */
		public boolean getPublishElementId()
		{
			if ( !m_publishElementId && !m_useElementId ) 
				return false;
			else
				return true;
		}

		/**
		 * Class-wide setting; when true, timestamps at or before epoch 0 are published as empty
		 * XML text.
		 */
		public static synchronized void setZeroEpochAsNull(boolean bZeroEpochAsNull)
		{
			m_bZeroEpochAsNull = bZeroEpochAsNull;
		}



}
