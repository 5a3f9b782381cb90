/*
 * Checks an EAI payload configuration XML file for structural and reference errors and prints the
 * result to standard output. The file path comes from the command line, or from the
 * infranet.eai.configFile property in Infranet.properties when no path is given. After parsing,
 * checkTheDoc caches the PublisherDefs, EventDefs, ElementDefs and optional ConditionDefs sections
 * in instance fields. The later checks look names up in those cached sections, so checkTheDoc must
 * run before any of them. Element definitions are checked first, then event definitions, then
 * publishers, and the first failure stops the run; PIN field names are resolved through
 * PublishUtils.getPINField.
 */
package com.portal.eai;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parser.TXElement;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.Field;
import com.portal.pcm.PoidField;
import com.portal.pcm.SubStructField;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValidateConfig {

	/**
	 * Cached section nodes that checkTheDoc sets. The lookup helpers search these nodes, not the
	 * whole document, so they are null until checkTheDoc has run.
	 */
	private TXElement				m_eventNode;
	private TXElement				m_elementNode = null;
	private TXElement				m_publisherNode;
	/**
	 * Stays null when the file has no ConditionDefs section, which validCondition treats as
	 * meaning no condition is defined.
	 */
	private TXElement               m_conditionNode;

	/**
	 * Constructor
	 */
	public ValidateConfig() {
		m_eventNode = null;
	}

	/**
	 * @param args[0]: config file
	 */
	public static void main(String[] args) {
		
		String configFile = null;

		ValidateConfig config = new ValidateConfig();
		
		// With no argument, configFile stays null and Validate falls back to Infranet.properties.
		if (args.length >= 1) {
			// Any first argument starting with -h, such as -help, prints the usage line instead of
			// being taken as a file name.
			if (args[0].startsWith("-h")) {
				System.out.println("Usage: com.portal.eai.ValidateConfig [cfgFile]");
				return;
			} else
				configFile = args[0] ;
		} 
		config.Validate(configFile);
	}

	/**
	 * 
	 * @param fileName
	 */
	public void Validate(String fileName) {
	
		InputStream 	stream = null ;
		Parser 			xmlParser = null ;
		TXElement 		rootNode = null ;
		TXDocument 		doc = null ;
		Properties 		sysProps = null ;


		String configFile = null ;
		
		// An explicit file name wins; the properties file is read only when none was given.
		if (fileName != null)
			configFile = fileName ;
		else {
				// Get the configuration file name from Infranet.properties
			try {
				// Loaded through the system class loader, so the file must be on the class path,
				// not just in the working directory.
				stream = ClassLoader.getSystemResourceAsStream("Infranet.properties") ;
				if (stream == null)
					throw new FileNotFoundException("Infranet.properties");
				sysProps = new Properties();
				sysProps.load(stream);
				configFile = sysProps.getProperty("infranet.eai.configFile") ;
				stream.close();
			}
			
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Properties file Infranet.properties not found.");
				// Every failure to find or open the configuration ends the JVM with status -1
				// rather than returning, so callers of Validate never see these errors.
				System.exit(-1) ;			
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Error reading Infranet.properties.");
				System.exit(-1) ;			
			}
			// Reached when the properties file loads but has no infranet.eai.configFile entry.
			if (configFile == null) {
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Configuration file not specified.");
				System.exit(-1) ;
			}
		}
		
		try {
			stream = new FileInputStream(configFile) ;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			if (DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "Configuration file " + configFile + " not found.");
			System.exit(-1) ;			
		}
		
		// Warnings about missing DOCTYPE or XML declarations are turned off and comments are
		// dropped, so the child lists walked later hold no comment nodes.
		xmlParser = new Parser("payloadconfig");
		xmlParser.setWarningNoDoctypeDecl(false) ;
		xmlParser.setWarningNoXMLDecl(false) ;
		xmlParser.setKeepComment(false);
		doc = xmlParser.readStream(stream) ;
		try {
			stream.close();
		} catch (IOException e) {
		}
		// Validation starts at the root element; the section names are looked up among its
		// children.
		rootNode = (TXElement)doc.getDocumentElement();
		System.out.println("");
		if (!checkTheDoc(rootNode))
			System.out.println("Errors found in " + configFile + " file.\n");
		else 
			System.out.println(configFile + " is a valid configuration.\n");

	}
	
	
	/**
	 * 
	 * @param topNode
	 * @return true if doc is valid, else false
	 */
	private boolean checkTheDoc(TXElement topNode) {
		
		NodeList		publisherList ;
		NodeList		eventList ;
		NodeList		elementList ;
		NodeList		conditionList ;

		// Check for presence of PublisherDefs
		publisherList = topNode.getElementsNamed("PublisherDefs") ;
		// Each section except ConditionDefs must appear exactly once among the root's children.
		// Finding none or more than one stops the validation before any content is checked.
		if (publisherList.getLength() <= 0) {
			System.out.println("Could not find PublisherDefs element.");
			return false;
		} 
		if (publisherList.getLength()> 1) {
			System.out.println("There can only be one element of type PublisherDefs in the configuration file.");
			return false; 
	    } 

		// Check for presence of EventDefs
		eventList = topNode.getElementsNamed("EventDefs") ;
		if (eventList.getLength() <= 0) {
			System.out.println("Could not find EventDefs element.");
			return false;
		} 
		if (eventList.getLength()> 1) {
			System.out.println("There can only be one element of type EventDefs in the configuration file.");
			return false; 
	    } 
			
		// Check for presence of ElementDefs.
		elementList = topNode.getElementsNamed("ElementDefs") ;
		if (elementList.getLength() <= 0) {
			System.out.println("Could not find ElementDefs element.");
			return false;
		}
		if (elementList.getLength()> 1) {
			System.out.println("There can only be one element of type ElementDefs in the configuration file.");
			return false; 
	    } 

		// Check for presence of ConditionDefs.  
		conditionList = topNode.getElementsNamed("ConditionDefs") ;
		//  Existence of condition definitions is optional
		if (conditionList.getLength() > 1) {
			System.out.println("There can only be one element of type ConditionDefs in the configuration file.");
			return false; 
	    } 
		

	   // All four sections are cached before any content check because the checks cross-reference
	   // them: events look up ElementDefs, and publishers look up EventDefs and ConditionDefs.
	   m_eventNode = (TXElement) eventList.item(0);
	   m_elementNode = (TXElement)elementList.item(0);
	   m_publisherNode = (TXElement)publisherList.item(0);
	   // With no ConditionDefs, item(0) on the empty list returns null under the DOM NodeList
	   // contract, which leaves m_conditionNode null.
	   m_conditionNode = (TXElement)conditionList.item(0);
       
	   // This order sets which section's errors are reported; the first failing section stops the
	   // run, so later sections are not checked.
	   if (!validElementDefinitions())
	   	return false;
	   
	   if (!validEventDefinitions())
	   	return false;
	   
	   if (!validPublisherDefinitions())
	   	return false;
		
		return true;
	}
	
	
	/**
	 * @return true if all Publisher definitions are valid.
	 */
	private boolean validPublisherDefinitions()
	{
		
		NodeList nl ;
		
		 // Only element children count as definitions, so whitespace text between them is skipped.
		 // Validation stops at the first invalid publisher.
		 if (m_publisherNode.hasChildNodes()) {
		    nl = m_publisherNode.getChildNodes();
		    for ( int i = 0; i < nl.getLength(); i++ ) {
		       if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
		          if (!validPublisherDef((TXElement)nl.item(i)))
		            return false;
		       }
		     }
		 }
		 
		return true;
		
	}

	/**
	 * @return true if all event definitions are valid.
	 */
	private boolean validEventDefinitions()
	{
		
		NodeList nl ;
		
		 // Each element child of EventDefs is one event definition, and its tag name is the event
		 // name that publishers and validEvent(String) refer to.
		 if (m_eventNode.hasChildNodes()) {
		    nl = m_eventNode.getChildNodes();
		    for ( int i = 0; i < nl.getLength(); i++ ) {
		       if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
		          if (!validEventDef((TXElement)nl.item(i)))
		            return false;
		       }
		     }
		 }
		 
		return true;
		
	}
	
	/**
	 * @return true if all element definitions are valid.
	 */
	private boolean validElementDefinitions()
	{
		
		NodeList nl ;
		
		 // Each element child of ElementDefs is one element definition, and its tag name is what
		 // SubElement Name attributes must match in isElementPresent.
		 if (m_elementNode.hasChildNodes()) {
		    nl = m_elementNode.getChildNodes();
		    for ( int i = 0; i < nl.getLength(); i++ ) {
		       if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
		          if (!validElementDef((TXElement)nl.item(i)))
		            return false;
		       }
		     }
		 }
		 
		return true;
		
	}

	
	/**
	 * @param publisherElement
	 * @return true if the Publisher definition is valid.
	 */
	private boolean validPublisherDef(TXElement publisherElement) 
	{
		NamedNodeMap 	namedNodeMap ;
		Node 			node ;
		String 			db ;
		Vector 			eventVector ;
		String 			nodeValue ;
		Enumeration 	eList ;
		String 			aValue ;
		TXElement       currentNode ;
		boolean         hasElementNodeChild = false ;
        String          pubCondition ;

		namedNodeMap = publisherElement.getAttributes() ;

		// DB is required; in this method its value only labels the printed messages.
		if(namedNodeMap.getNamedItem("DB") == null) {
			if (DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "DB not defined for Publisher.");

			System.out.println("DB not defined for Publisher.");
			return false;
		}
		node = namedNodeMap.getNamedItem("DB") ;
		db = node.getNodeValue() ;		

		
		
		if(namedNodeMap.getNamedItem("Format") != null) {
		
			node = namedNodeMap.getNamedItem("Format") ;
			nodeValue = node.getNodeValue() ;
			
			// Format is optional, but when present it must be exactly FLIST or XML, matched
			// case-sensitively.
			if (! nodeValue.equals("FLIST"))
				if (! nodeValue.equals("XML")) {
					if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Only supported formats are XML and FLIST.");
					System.out.println("Formats supported are only XML FLIST.");
					return false;
				}
		}
		
		
		// A publisher-level Condition must name an element child of ConditionDefs; see
		// validCondition.
		if(namedNodeMap.getNamedItem("Condition") != null) {
		
			node = namedNodeMap.getNamedItem("Condition") ;
			pubCondition = node.getNodeValue() ;
			
			if (! validCondition(pubCondition)) {
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Condition '" + pubCondition + "' not defined.");
				System.out.println("Condition '" + pubCondition + "' not defined.");
				return false;
			}
		}
		

		// Look to see if this node has Element child nodes or it has 
		// comma separated list of events defined.

		NodeList children = publisherElement.getChildNodes();
		// This first pass only picks the mode: any element child means events are given as child
		// elements, otherwise as a comma-separated text list.
		for (int childIndex = 0; childIndex < children.getLength(); childIndex ++) {
		    node = children.item(childIndex);
		    if (node.getNodeType() == Node.ELEMENT_NODE) {
		    	hasElementNodeChild = true;
		    	break;
		    }
		}
		
		if (hasElementNodeChild) {
			
			eventVector = new Vector() ;

			for (int childIndex = 0; childIndex < children.getLength(); childIndex ++) {
			    node = children.item(childIndex);
			    if (node.getNodeType() == Node.ELEMENT_NODE) {
	
			    	// Each child's tag name is the event name, and validEvent(TXElement) also
			    	// checks the child's ObjectPoid and IdentifierFld attributes.
			    	currentNode = (TXElement)children.item(childIndex);
			    	eventVector.addElement(currentNode.getTagName());
		    	
		    		if (! validEvent(currentNode)) {
		    			System.out.println("Invalid events defined for publisher " + db + "." );
		    			eventVector = null ;
		    			return false;
		    		}
			    }
			}

			// The list prints with a trailing comma, for example EvA,EvB, for two children.
			System.out.print("Events to be published to " + db + " are ");
			for (eList = eventVector.elements(); eList.hasMoreElements();) {
				System.out.print((String)eList.nextElement() + ",");
			}
			System.out.print("\n");

		}
		else {
			
			int childIndex = 0 ;
			
			// Only the first child is read, and only if it is text; with no children, or a
			// non-text first child, the publisher passes without any event checked.
			if (childIndex < children.getLength()) {
				if (children.item(childIndex).getNodeType() == Node.TEXT_NODE) {
			    	aValue = children.item(childIndex).getNodeValue().trim() ;

		    		// Example: the text ' EvA, EvB Condition=C1 ' is trimmed and split into EvA
		    		// and EvB Condition=C1, and each piece is checked by validEvent(String). Empty
		    		// or whitespace-only text gives no tokens and passes.
		    		if (! validEvents(aValue)) {
		    			System.out.println("Invalid events defined for publisher " + db + "." );
		    			return false;
		    		}
			    	System.out.println("Events to be published to " + db + " are " + children.item(childIndex).getNodeValue().trim() + "\n");
			    }
			}
		}
		
		return true;
	}
	
	/**
	 * @param eventElement
	 * @return true if the event is valid
	 */
	private boolean validEventDef(TXElement eventElement) 
	{
		
		String 				aEvent ;
		String 				source ;
		String 				event_tag ;
		NodeList 			nl ;
		String 				eventStartName ;
		TXElement 			child ;
		String 				primaryElementName ;
		NamedNodeMap 		namedNodeMap ;

		aEvent = eventElement.getTagName();
		namedNodeMap = eventElement.getAttributes() ;
		
		// Verify that the event start name is defined
		if(namedNodeMap.getNamedItem("StartEvent") == null) {
			if (DefaultLog.doLog(2))
			DefaultLog.log(this, 2, "No start event defined for " + aEvent + ".");
			System.out.println("No start event defined for " + aEvent + ".");
			return false;
		}
		
		eventStartName = namedNodeMap.getNamedItem("StartEvent").getNodeValue() ;
		
		// Source and Tag are both required, and missing either one gives the same combined
		// message.
		if (namedNodeMap.getNamedItem("Source") == null || namedNodeMap.getNamedItem("Tag") == null) {
			System.out.println("Mandatory tags Source and Tag missing for " + aEvent + ".");
			return false;
		}
		source = namedNodeMap.getNamedItem("Source").getNodeValue() ;
		event_tag = namedNodeMap.getNamedItem("Tag").getNodeValue() ;

		// getElementsNamed reads direct children only, so the SubElement and Field entries of the
		// event itself are checked.
		nl = eventElement.getElementsNamed("SubElement");
		// Each SubElement must carry Name, and that name must match exactly one element definition
		// under ElementDefs, so an undefined or duplicated element fails the event.
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getAttributes().getNamedItem("Name") == null) {
					System.out.println("Mandatory tag Name missing for a SubElement of " + aEvent + ".");
					return false;
				}
				primaryElementName = nl.item(i).getAttributes().getNamedItem("Name").getNodeValue();
				if (! isElementPresent(primaryElementName)) 
					return false;
			}
		}

		// Field children follow the same PinFld and Tag rules as Field children in element
		// definitions.
		nl = eventElement.getElementsNamed("Field");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				child = (TXElement)nl.item(i) ;
				if (! validField(child) ) {
					System.out.println("Incorrect field in " + aEvent + ".");
					return false;
				}
			}
		}

		return true;
	}
	

	/**
	 * @param elementDef
	 * @return true if the element definition is valid
	 */
	private boolean validElementDef(TXElement elementDef) 
	{
		
		String 				aElement ;
		Node 				source ;
		Node 				element_tag ;
		Node 				pinfld ;
		NamedNodeMap 		namedNodeMap ;
		NodeList 			nl ;
		NodeList 			nl2 ;
		Node 				dataFrom ;
		TXElement 			child ;

		aElement = elementDef.getTagName();
		namedNodeMap = elementDef.getAttributes() ;

		// Verify the source, tag and pinfld
		source = namedNodeMap.getNamedItem("Source") ;
		element_tag = namedNodeMap.getNamedItem("Tag") ;
		pinfld = namedNodeMap.getNamedItem("PinFld") ;
		dataFrom = namedNodeMap.getNamedItem("DataFrom") ;
		
		// PinFld is optional on an element definition, but when given it must resolve to a known
		// PIN field.
		if (source == null || element_tag == null) {
			System.out.println("Mandatory tags Source and Tag missing for " + aElement + ".");
			return false;
		}

		if (pinfld != null)
			if (! validPinField(pinfld.getNodeValue())) {
				System.out.println("Invalid PinFld in " + aElement + ".");
				return false;
			}

		nl = elementDef.getElementsNamed("Field");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				child = (TXElement)nl.item(i) ;
				if (! validField(child) ) {
					System.out.println("Incorrect field in " + aElement + ".");
					return false;
				}
			}
		}

		// Each ExtendedInfo is checked recursively through validSubElement, which checks its Field
		// children.
		nl2 = elementDef.getElementsNamed("ExtendedInfo");
		if (nl2.getLength() > 0) {
			for (int i = 0; i < nl2.getLength(); i++) {
				child = (TXElement)nl2.item(i) ;
				if (! validSubElement(child) ) {
					System.out.println("Incorrect Element in " + aElement + ".");
					return false;
				}
			}
		}

		return true;
	}

	
	
	
	/**
	 * @param element
	 * @return true if the element configuration is found.
	 */
	private boolean isElementPresent(String element) 
	{
		
		int count ;
		// Counts the ElementDefs entries with this tag name. The definition must exist exactly
		// once: a count of 0 and a count of 2 both fail, with different messages.
		count = m_elementNode.getElementsNamed(element).getLength() ;

		if (count <= 0) {
			System.out.println("Configuration for " + element + " sub-element not found.");
			return false;
		} else if (count > 1) {
			System.out.println("More than one configuration found for " + element + ".");
			return false;
		}

		return true;
	}

	
	/**
	 * @param eventStr
	 * @return true if all events in the string are valid, else false.
	 */
	private boolean validEvents(String eventStr) {
		
		StringTokenizer 	eToken ;
		String 				singleE ;
		
		// Tokens are trimmed, so spaces around commas are allowed. StringTokenizer skips empty
		// pieces, so 'A,,B' yields only A and B.
		eToken = new StringTokenizer(eventStr, ",") ;

		while ( eToken.hasMoreTokens() ) {
			singleE = eToken.nextToken().trim();
			if (! validEvent(singleE)) 
				return false;
 		}
		return true;
	}

	private boolean validEvent(TXElement aEventElement) {
		
		String event ;
		NamedNodeMap namedNodeMap ;
		Node objectPoidNode ;
		Node identifierFldNode ;
		String objectPoid = null;
		String identifierFld = null, identifierField = null, identifierSubstr = null ;
		Field identifierField_PIN = null;
		Field objectPoid_PIN = null;
		Field identifierSubstr_PIN = null;
		
		event = aEventElement.getTagName();
		
		// The tag name itself must be a defined event, and this check runs before the attribute
		// checks below.
		if (! validEvent(event)) 	{
			System.out.println("Event " + event + "is Invalid");
			return false;
		}
			
		// Retrieve the other attributes for this event
		namedNodeMap  = aEventElement.getAttributes() ;
		objectPoidNode = namedNodeMap.getNamedItem("ObjectPoid") ;
		identifierFldNode = namedNodeMap.getNamedItem("IdentifierFld") ;
		
		// ObjectPoid and IdentifierFld come as a pair: one without the other fails, and with
		// neither the event is accepted without further checks.
		if (objectPoidNode != null && identifierFldNode == null ) {
			System.out.println("Should provide IdentifierField to be used to store in the Object " + objectPoidNode.getNodeValue() + "for  the event " + event);
			return false;
		} else if (objectPoidNode == null && identifierFldNode != null ) {
			System.out.println("Should provide ObjectPoid to be used to store for  the event " + event);
			return false;			
		} else if (objectPoidNode != null && identifierFldNode != null ) {
			objectPoid = objectPoidNode.getNodeValue() ;
			identifierFld = identifierFldNode.getNodeValue() ;
 
		}

		if (objectPoid != null && identifierFld != null) {

			// Check for the objectpoid pin fld.
			if (( objectPoid_PIN = 	PublishUtils.getPINField(objectPoid)) == null) {
				System.out.println("Invalid objectPoid " + objectPoid + " in event  " + event );
				return false;
			} 
			else if (! (objectPoid_PIN instanceof PoidField)) {
				System.out.println("Invalid objectPoid " + objectPoid + " in event " + aEventElement.getTagName() + ".  objectPoid must of type POID.");
				return false;
			}

			// Extract the identiferField and the substructField which should be the string
			// before the '.'
			StringTokenizer st = new StringTokenizer(identifierFld, ".");
			if(st.hasMoreTokens())	{
				String temp = st.nextToken();
				temp=temp.trim();
				if(st.hasMoreTokens())	{
					identifierField = st.nextToken();
					identifierField=identifierField.trim();
					identifierSubstr = temp;
				} else {
					// no substruct field mentioned
					identifierField = temp;
				}
			}
	
			// Check for the identifierField
			if ( identifierField == null ) {
					System.out.println("Invalid IdentifierFld " + identifierField + "in Event " + aEventElement.getTagName() );
					return false;				
			}
			identifierField_PIN = PublishUtils.getPINField(identifierField);
			if ( identifierField_PIN == null ) {
					System.out.println("Invalid IdentifierFld " + identifierField + "in Event " + aEventElement.getTagName() );
					return false;				
			} 

			// Check for the identifierSubstr
			if ( identifierSubstr == null ) {
				System.out.println("Invalid Substruct field in IdentifierFld " + identifierSubstr + " in Event " + aEventElement.getTagName() );
				return false;				
			} 
			
			// The substruct part must resolve to a PIN field of SubStruct type.
			if (( identifierSubstr_PIN = PublishUtils.getPINField(identifierSubstr) ) == null ) {
					System.out.println("Invalid identifierSubstr " + identifierSubstr + " in Event " + aEventElement.getTagName());
					return false;				
			} else if (! (identifierSubstr_PIN instanceof SubStructField)) {
					System.out.println("Invalid identifierSubstr " + identifierSubstr + "in Event " + aEventElement.getTagName() + ". identifierSubstr must be of type Substruct.");
					return false;								
			}

			
		} 
		return true;
	}
	
	/**
	 * @param event
	 * @return true if event is valid within the event definitions
	 */
	private boolean validEvent(String event) {
		
		NodeList 	nl ;
		int         condIndex ;
		String      condName ;
		
        // An event reference may carry a condition suffix. For 'EvB Condition=C1', condIndex is 4,
        // condName becomes C1 and the event name becomes EvB.
        condIndex = event.indexOf("Condition=");	   

		if (condIndex != -1) {
            
			condName = (event.substring(condIndex + "Condition=".length())).trim();
			event = (event.substring(0 , condIndex)).trim();
			
			// The condition is checked before the event name, so a bad condition is reported even
			// when the event is also undefined.
			if (! validCondition(condName)) {
				if (DefaultLog.doLog(2))
					DefaultLog.log(this, 2, "Condition '" + condName + "' not defined.");
				System.out.println("Condition '" + condName + "' not defined.");
				return false;
			}
		 }
		 
		 
		// Only the event tag name is checked here, and it is searched among the direct children of
		// EventDefs.
		nl = m_eventNode.getElementsNamed(event);
		if (nl.getLength() <= 0) {
			System.out.println("There is no event " + event + " defined in the configuration.");
			return false;
		}

		return true;
	}
 
	/**
	 * @param conditionName
	 * @return true if condition is valid
	 */
	private boolean validCondition(String conditionName) {
		NodeList 	nl ;
		
		// ConditionDefs is optional, so there may be no conditions at all
		if (m_conditionNode == null) {
			System.out.println("There is no condition '" + conditionName + "' defined in the configuration.");
			return false;
		}
		
		// A condition is defined by an element child of ConditionDefs whose tag name equals the
		// condition name.
		nl = m_conditionNode.getElementsNamed(conditionName);
		if (nl.getLength() <= 0) {
			System.out.println("There is no condition '" + conditionName + "' defined in the configuration.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * @param fld
	 * @return true if the field is valid in the configuration
	 */
	private boolean validField(TXElement fld)
	{
		String 			pinfld ;
		NamedNodeMap 	namedNodeMap ;
		namedNodeMap = fld.getAttributes() ;

		// Verify that pinfld and tag are defined
		if (namedNodeMap.getNamedItem("PinFld") == null || namedNodeMap.getNamedItem("Tag") == null) {
			System.out.println("Mandatory tags PinFld and Tag missing.");	
			return false;
		}
		pinfld = namedNodeMap.getNamedItem("PinFld").getNodeValue() ;

		// Verify that the field is a known PIN field
		if (! validPinField(pinfld)) {
			System.out.println("Incorrect PinFld " + pinfld + " specified.");
			return false;
		}
		
		return true ;
	}
	
	/**
	 * @param field
	 * @return true if field is registered in Infranet
	 */
	private boolean validPinField(String field) {
		
		// A field is known when PublishUtils.getPINField returns a non-null value for its name.
		if (PublishUtils.getPINField(field) == null )  {
			return false; 
		} 
		
		return true; 
		
	} 
 

	/**
	 * @param subElementNode
	 * @return true if this sub-element is valid within this configuration.
	 */
	private boolean validSubElement(TXElement subElementNode) {
		
		NamedNodeMap 	namedNodeMap ;
		NodeList 		nl ;
		NodeList 		nl2 ;
		TXElement 		child ;
		
		namedNodeMap = subElementNode.getAttributes() ;

		// Verify that the pinfld and tag are defined
		if (namedNodeMap.getNamedItem("PinFld") == null || namedNodeMap.getNamedItem("Tag") == null) 
			return false;

		// Verify pinfld attr
		if(! validPinField(namedNodeMap.getNamedItem("PinFld").getNodeValue()))
			return false ;

		// Verify the fields of this sub-element
		nl = subElementNode.getElementsNamed("Field");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				child = (TXElement)nl.item(i) ;
				if (! validField(child) )
					return false;
			}
		}

		// Verify nested ExtendedInfo sub-elements
		nl2 = subElementNode.getElementsNamed("ExtendedInfo");
		if (nl2.getLength() > 0) {
			for (int i = 0; i < nl2.getLength(); i++) {
				child = (TXElement)nl2.item(i) ;
				if (! validSubElement(child) )
					return false;
			}
		}
		
		
		return true;
	}

}
