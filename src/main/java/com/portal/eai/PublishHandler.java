package com.portal.eai;

import com.ibm.xml.parser.LibraryException;
import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parser.TXElement;
import com.portal.js.JSOpcodeIntf;
import com.portal.js.JSServerContext;
import com.portal.pcm.BinStrField;
import com.portal.pcm.DecimalField;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.EnumField;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.IntField;
import com.portal.pcm.Poid;
import com.portal.pcm.StrField;
import com.portal.pcm.SubStructField;
import com.portal.pcm.TStampField;
import com.portal.pcm.UIntField;
import com.portal.pcm.fields.FldExtendedInfo;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldPoids;
import com.portal.pcm.fields.FldString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PublishHandler implements JSOpcodeIntf {

	private boolean m_initSuccess;
	
	private boolean m_xmlPublish;
	private boolean m_flistPublish;
	private String m_sXmlDateFormat;
    private boolean m_bZeroEpochAsNull;		
	
	private ElementHandlerCache m_elemCache;
	private ConditionHandlerCache m_conditionCache;
	private Hashtable m_eventCache;
	private Hashtable m_tls;
	private Vector m_publisherList;  
	
	public PublishHandler () {
		m_publisherList = new Vector();
		m_xmlPublish = false;
		m_flistPublish = false;
		m_initSuccess = false;
		m_sXmlDateFormat = null;
	}

	public FList opcode(JSServerContext ctx, int opcode, int flags,
			FList inList) throws EBufException {

		FList outList = null;
		if(m_initSuccess == false) {
			
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(
						this,
						2,
						"Initialization unsuccessful at Publish Handler.");
				
			}
			throw new EBufException(16, 42, this);						
		}
		if (opcode != 1301) { //OPCODE_BE_NOTIFY
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(
						this,
						2,
						"Invalid Opcode called in Publish Handler.");				
			}
			throw new EBufException(16, 36, this);
		}
		boolean startEvent = false;
		String event = inList.get(FldPoid.getInst()).getType();
		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8, "Got " + event + " event: \n" + inList);
		}
		// Remove all cached events for this instance of the PCM api context if abort is received
		if (event.equals("/event/notification/transaction/abort")) {
			if (DefaultLog.doLog(8)) {
				DefaultLog.log(this, 8, "Got "
						+ event + " event. " + "Aborting event.");
			} 
			Vector v = (Vector)m_tls.get(ctx);
			if(v != null ) {
				if (DefaultLog.doLog(8)) {
					DefaultLog.log(this, 8, "Remove the ctx from m_tls ");
				}					
				m_tls.remove(ctx);	
				v = null;
			}
				
			outList = new FList();
			outList.set(FldPoid.getInst(), inList.get(FldPoid.getInst()));			
			return outList;
		}
		// Cache publish events at this level for concurrency
		Vector peList = null;
		Vector v = (Vector)m_tls.get(ctx);
		if(v != null) {
			// concurrent transactions case
			peList = v;
		}
		else {
			// non concurrent case
			peList = new Vector();
			startEvent = true;
		}
		// Get list of registered event handlers for given event
		Vector eventList = (Vector) m_eventCache.get(event);
		if (startEvent == true) {
			if (eventList == null) {
				if (DefaultLog.doLog(8)) {
					DefaultLog.log(this, 8,
							"Handler not configured for " + event + ".");
				}
			} else {
				// for each registered event handler
				// Creating a new BusinessEvent handler for every event
				for(int ieh =0; ieh < eventList.size(); ieh ++) {				
					// Cloned for the same reason: the cached handler from m_eventCache is a
					// template shared across all contexts.
					EventHandler eh = ((EventHandler) eventList.elementAt(ieh)).getClone();
	
					// get publishers interested in event
					
					Hashtable publisherToSet = getListOfPublishers(ctx, eh.getEventName());		
						
					// if no publishers interested in event do nothing
					if (publisherToSet.isEmpty()) {
						if (DefaultLog.doLog(8)) {
							DefaultLog.log(this, 8,
									"No publisher is subscribed for " + event + ".");
						}
					// if at least one publisher then save for publish event processing
					} else {
						// Process event where we are collecting the info for the event
						eh.processEvent(ctx, event, inList, flags);
						// determine if this is the end event
						String endEvent = eh.getEndEvent();
						if (DefaultLog.doLog(8))
							DefaultLog.log(this, 8, "End event is "
									+ endEvent + ".");
						
						
						// Save this event handler in order to later generate a BE
						BusinessEventHandler beh = new BusinessEventHandler(eh, publisherToSet);
                        
                        // here we are checking to see whether this is the end event or endOfOpcodeEvent
                        // if it is then we will do all that needs to be done based on the event handler and fire the BE
						if (endEvent.equals(event)) {
							// publish the business event
							outList = publishBusinessEvent(ctx, beh, inList);
							beh = null;
						} else {
							if (DefaultLog.doLog(8)) {
								DefaultLog.log
										(this,
												8,
												"Will wait till "+ endEvent +" to publish BE  "+
                                                eh.getEventName()
												);
							}
							// Add BusinessEventHandler to List waiting to be processed
							peList.add(beh);
							// m_tls keys pending handlers by context; its presence is what routes
							// the next event on this context into the concurrent branch below. All
							// waiting handlers of this loop share the one list made above.
							m_tls.put(ctx, peList);
							outList = new FList(); // Don't send it back to the
							// List passed in
							outList.set(FldPoid.getInst(), inList.get(FldPoid.getInst()));
						} // Endif
					}// Endif
				} // Endfor 
			} // Endif
		} else {
			// If running in concurrent mode for each event handler then check to see if it is the endEvent
			BusinessEventHandler beh = null;
			Vector evh = (Vector)m_eventCache.get(event);
			
			// here we are checking to see whether this is the end event or endOfOpcodeEvent
			// if it is then we will do all that needs to be done based on the event handler and fire the BE
			
			int handlerCount = 0;
			if (evh != null)
				handlerCount = evh.size(); 
			for(int ieh =0; ieh < handlerCount; ieh ++) {
				EventHandler evhnd = (EventHandler)evh.elementAt(ieh); 
				if (evhnd == null) continue;
				// get publishers interested in event
				Hashtable publishers = getListOfPublishers(ctx, evhnd.getEventName());		
	
				// if no publishers interested in event do nothing
				if ((publishers.isEmpty())) continue;

				// Making a clone of the EventGroup before processing the event with it
				// Since an instance of the same event could appear more than once and
				// we will be storing that instance, we are processing the event with that instance
				evhnd = evhnd.getClone();
				
				if (DefaultLog.doLog(8)) {
					DefaultLog.log
							(this,
									8,
									evhnd.getEventName()+
									"is a concurrent BE that needs to be published"
									);
				}
				
				// Build business event handler.
				beh = new BusinessEventHandler(evhnd, publishers);

				// Add business event handler to business event handler list.
				peList.addElement(beh); 
				
			}
			evh = null;
			// for each Business Event Handler in the cache (iterate a copy, published ones are removed)
			for (Enumeration e = ((Vector) peList.clone()).elements(); e.hasMoreElements();) {

				// get Business Event / Business Event Handler
				beh = (BusinessEventHandler) e.nextElement();
				// Get EventHandler
				EventHandler eh = beh.getEventHandler();
				// process event
				eh.processEvent(ctx, event, inList, flags);
				// get end event
				String endEvent = eh.getEndEvent();
				// if it is the end event then publish business event
				if (endEvent.equals(event)) {
					outList = publishBusinessEvent(ctx, beh, inList);
					// remove business event when published
					peList.removeElement(beh);
					beh = null;
				} else { // Else for now do nothing with the event
					if (DefaultLog.doLog(8)) {
						DefaultLog.log(this, 8, "Will wait till "
								+ endEvent + " to publish BE "
								+ eh.getEventName());
					}
				} // Endelse
			} // Endfor
			// remove map and list when there are no more business events
			if (peList.isEmpty()) {
				m_tls.remove(ctx);	
				peList = null;
			}
		}

		// Return back to the client saying all is OK.
		outList = new FList();
		outList.set(FldPoid.getInst(), inList.get(FldPoid.getInst()));
		return outList;
	}

	 // Gets a list of all the services that publish the event given
     // Including those that appear within a BE that is waiting for endOfOpcode event
	private Hashtable getListOfPublishers(JSServerContext ctx, String event) {


		Hashtable rv = new Hashtable();
		// For each publisher
		for (Enumeration e = m_publisherList.elements(); e.hasMoreElements();) {
			PublisherConfig pc = (PublisherConfig) e.nextElement();
			// check to see if event is to be published
			if (pc.isEventToBePublished(event)) {
				// add the publisher to the list
				rv.put(pc.getPublisherPoid(), pc);
			} 		
		}
		
		Vector v = (Vector)m_tls.get(ctx);
		
		// Skipped when nothing matched, since there is nothing to subtract.
		if((v!= null) && (rv.isEmpty() == false)) {
			
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				BusinessEventHandler beh = (BusinessEventHandler) e.nextElement();
				
				Hashtable publishers = beh.getPublisherTable();

                // Remove the publisher from the list if it is already waiting for the endOfOpcode event
				for (Enumeration epublishers = publishers.elements(); epublishers.hasMoreElements();) {
    				PublisherConfig pconfig = (PublisherConfig) epublishers.nextElement();
    				if(rv.containsKey(pconfig.getPublisherPoid())) {
	            		rv.remove(pconfig.getPublisherPoid());
					    if (rv.isEmpty()) break;    				
    				}
    			}				
    			if(rv.isEmpty()) return rv;				
			}
		}
		return rv;
	}

	/**
	 * Reads Infranet.properties from the classpath, then the XML config file it names. Any failure
	 * leaves m_initSuccess false, which makes every opcode call throw. The parse order matters:
	 * conditions first, then publishers (which set m_xmlPublish and m_flistPublish), then elements
	 * and events, whose configure calls read those flags.
	 */
	public void initialize() {

		TXDocument doc = null;
		FileInputStream in = null;
		InputStream propStream = null;
		String cfgFile;

		try {
			propStream = ClassLoader.getSystemResourceAsStream("Infranet.properties");
			if (propStream == null)
				throw new FileNotFoundException("Infranet.properties");
			Properties props = new Properties();
			props.load(propStream);
		
			cfgFile = props.getProperty("infranet.eai.configFile");
			m_sXmlDateFormat = props.getProperty("infranet.eai.date_pattern");
			// parameters for XML epoch time output
	        m_bZeroEpochAsNull = false;			
			String str = props.getProperty("infranet.eai.xml_zero_epoch_as_null");
			if (str != null) {
				// Only a case-insensitive "TRUE" enables the option; any other value disables it.
				if (str.trim().toUpperCase().equals("TRUE"))
					m_bZeroEpochAsNull = true;
				else
					m_bZeroEpochAsNull = false;
			}
		    // Set formatting parameter for ZeroEpoch in XML output
			EventHandler.setZeroEpochAsNull(m_bZeroEpochAsNull);
			ElementHandler.setZeroEpochAsNull(m_bZeroEpochAsNull);			
			
			propStream.close();
		} catch (FileNotFoundException e) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(
						this,
						2,
						"Properties file Infranet.properties not found.");
			}
			m_initSuccess = false;
			return;
		} catch (IOException e) {
			if (DefaultLog.doLog(2)) {
				DefaultLog
						.log(
								this,
								2,
								"Error reading Infranet.properties.");
			}
			m_initSuccess = false;
			return;
		}		
		
		if (cfgFile == null) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2,
						"Configuration file not specified.");
			}
			m_initSuccess = false;
			return;
		}

		try {
			in = new FileInputStream(cfgFile);
		} catch (FileNotFoundException e) {

			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2, "Configuration file "
						+ cfgFile + " not found.");
			}
			m_initSuccess = false;
			return;
		}

		// Create a new parser
		Parser p = new Parser("payloadconfig");
		// TXP parser options
		p.setWarningNoDoctypeDecl(false);
		p.setWarningNoXMLDecl(false);
		p.setKeepComment(false);
		// Read doc
		doc = p.readStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}

		// Create element cache and condition cache
		m_elemCache = new ElementHandlerCache();
		m_conditionCache = new ConditionHandlerCache();
		
		// get root element
		m_eventCache = new Hashtable();
		TXElement root = (TXElement) doc.getDocumentElement();

		// read Conditions from file
		if (!readConditionDefinitions(root)) {
			m_initSuccess = false;
			return;
		}

		// read publishers from file
		if (!readPublisherConfigs(root)) {
			m_initSuccess = false;
			return;
		}

		// Read element definitions
		if (!readElementDefinitions(root)) {
			m_initSuccess = false;
			return;
		}

		// read event definitions
		if (!readEventDefinitions(root)) {
			m_initSuccess = false;
			return;
		}

		m_initSuccess = true;
		
        // m_tls is created only on full success; opcode refuses to run before then, so it is never
        // read while null.
        m_tls = new Hashtable(); 		

	}

	public void cleanup() {
	}

	public static void main(String[] args) {
		PublishHandler ph = new PublishHandler();
		ph.initialize();
	}

	// Just read the publisher definitions from the cofig file.
	private boolean readPublisherConfigs(TXElement root) {

		// get publisher definitions
		NodeList plist = root.getElementsNamed("PublisherDefs");
		// Save list of defined publisherdefinitions
		if (plist.getLength() <= 0) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2,
						"No publisher definitions found.");
			}
			return false;
		}
		Node publisherDefs = plist.item(0);
		// Get list of publishers
		if (publisherDefs.hasChildNodes()) {

			NodeList publisherList = publisherDefs.getChildNodes();
			TXElement p;
			// For each biz event publisher
			for (int i = 0; i < publisherList.getLength(); i++) {
				if ((publisherList.item(i)).getNodeType() == Node.ELEMENT_NODE) {
					// Read element definition
					p = (TXElement) publisherList.item(i);
					if ((p.getTagName()).equals("Publisher")) {
						PublisherConfig pc = new PublisherConfig();
						try {
							pc.configure(p);
						} catch (EBufException e1) {
							if (DefaultLog.doLog(2)) {
								DefaultLog.log(this, 2,
										"Publisher definition incorrect.");
							}
							return false;
						}
						// check if a publisher is defined that publishes flist
						if(pc.getPublisherType() == EAIConstants.FORMAT_TYPE_FLIST)
							m_flistPublish = true;
						else
							// else publisher is defined that publishes xml
							m_xmlPublish = true;
						// Add publisher to the list
						m_publisherList.addElement(pc);

					}// End if
				}// End if
			}// End for
		}// End if

		return true;
	}

	// Read Element definitions
	private boolean readElementDefinitions(TXElement root) {

		// get element definitions
		NodeList plist = root.getElementsNamed("ElementDefs");
		// Save list of defined element definitions
		if (plist.getLength() <= 0) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2,
						"No element definitions found.");
			}
			return false;
		}
		Node elementDefs = plist.item(0);
		// Get list of element definitons
		if (elementDefs.hasChildNodes()) {

			NodeList elementList = elementDefs.getChildNodes();
			TXElement p;
			// For each biz event element
			for (int i = 0; i < elementList.getLength(); i++) {
				if ((elementList.item(i)).getNodeType() == Node.ELEMENT_NODE) {
					// Read element definition
					p = (TXElement) elementList.item(i);
					String elementName = p.getTagName();
					ElementHandler eh = new ElementHandler();
					try {
						eh.configure(p, m_xmlPublish, m_flistPublish, m_sXmlDateFormat);
					} catch (EBufException e) {
						if (DefaultLog.doLog(2)) {
							DefaultLog.log(this, 2,
									"Configure of " + elementName
											+ " element definition failed.");
						}
						return false;
					}
					// Add element definition to cache
					m_elemCache.addElementHandler(elementName, eh);
				}// End if
			}// End for
		}// End if

		return true;
	}

	// Read event definitions from config file.
	private boolean readEventDefinitions(TXElement root) {

		NodeList elist = root.getElementsNamed("EventDefs");
		// Save list of defined event definitions
		if (elist.getLength() <= 0) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2,
						"No event definitions found.");
			}
			return false;
		}
		Node eventDefs = elist.item(0);
		// Get list of event defintions
		if (eventDefs.hasChildNodes()) {

			NodeList eventList = eventDefs.getChildNodes();
			TXElement p;
			// For each biz event
			for (int i = 0; i < eventList.getLength(); i++) {
				if ((eventList.item(i)).getNodeType() == Node.ELEMENT_NODE) {

					p = (TXElement) eventList.item(i);
					String eventName = p.getTagName();

					NamedNodeMap nnm = p.getAttributes();
					Node nstartevent = nnm.getNamedItem("StartEvent");
					String startEvent;
					if (nstartevent == null) {
						if (DefaultLog.doLog(2)) {
							DefaultLog.log(this, 2,
									"No start event defined for " + eventName
											+ ".");
						}
						return false;
					} else {
						startEvent = nstartevent.getNodeValue();
					}

					// Mapping this event name to the start event
					if (DefaultLog.doLog(8)) {
						DefaultLog.log(this, 8,
								"Configuring " + eventName
										+ " with start event " + startEvent
										+ ".");
					}

					// Read the event definition
					EventHandler eh = new EventHandler();
					try {
						eh.configure(p, m_elemCache, m_xmlPublish, m_flistPublish, m_sXmlDateFormat);
					} catch (EBufException e) {
						if (DefaultLog.doLog(2)) {
							DefaultLog.log(this, 2,
									"Configure of " + eventName
											+ " event definition failed.");
						}
						return false;
					}

					// Get vector of event handlers for the start event.
					Vector v = (Vector) m_eventCache.get(startEvent);
					if (v == null) {
						v = new Vector();
					}
					// add it to the end

                    v.add(eh);
					m_eventCache.put(startEvent, v);

				}// End if
			}// End for
		}// End if

		return true;
	}
    
    
	/**
	 * Builds one publish message per output format holding a PIN_FLD_POIDS entry for each
	 * publisher that passes both its own condition and the event's condition, then sends each
	 * message through opcode 1300. If both formats are used the flist result replaces the XML
	 * result. A condition name with no cached handler is logged and treated as passing.
	 */
	private FList publishBusinessEvent(JSServerContext ctx, BusinessEventHandler be, FList msg)
			throws EBufException {
		
		EventHandler eh = be.getEventHandler();
		FList outList = null;
		String bizEventName = eh.getEventName();
		
		FList xmlPubMessage = new FList();
		FList flistPubMessage = new FList();
		FList evtFlist = new FList();
		FList flistoutput = null;
		boolean isxmlMessageUsed = false;
		boolean isflistMessageUsed = false;
		// Database of the current context, id -1 and type "publish" form the POID of the outgoing
		// publish message.
		Poid pubMessagePoid = new Poid(ctx.getCurrentDB(), -1, "publish");
		TXDocument eventXml = null;
		
		if(m_flistPublish) {
			flistoutput = eh.getFListOutput(ctx); 
		}

		if(m_xmlPublish) {
			eventXml = eh.getXMLOutput(ctx);
		}
		
		// For the event here we are finding out which publishers are subscribed to the event by using their poids
		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8, "Finding publishers for "
					+ bizEventName);
		}
		int publisherCount = 0;

		// For each publisher
		for (Enumeration e = be.getPublisherTable().elements(); e
				.hasMoreElements();) {

			PublisherConfig pc = (PublisherConfig) e.nextElement();

			if (DefaultLog.doLog(8)) {
				DefaultLog.log(this, 8, "Found publisher "
						+ pc.getPublisherPoid());
			}
			// Creating flist for each incoming message on its own
			FList pList = new FList();

			// Store publisher poid
			pList.set(FldPoid.getInst(), pc.getPublisherPoid());
			
			// Getting the publisher event from the event handler list for this publisher
			PublisherEvent pe = pc
					.getPublisherEvent(bizEventName);

			// Conditions are evaluated against a fresh flist output per publisher rather than
			// flistoutput, which is later modified with the event name.
			FList tmpFlist = eh.getFListOutput(ctx);
			
			//Condition evaluation
			
			// Get the condition associted with the service and get the 
			// condition handler and evaluate if defined
			String procConditionName = pc.getConditionName();
			
			if(procConditionName != null) {
				ConditionHandler ch = null;
				try {
					ch = m_conditionCache.getConditionHandler(procConditionName);
				} catch (EBufException e1) {
					if(DefaultLog.doLog(4)) {
						DefaultLog.log(this, 4, "Condition handler for " + procConditionName +" not found, Ignoring condition.");	
					}
				}
				if(ch != null) {
					boolean result = ch.evaluate(eh, tmpFlist);
					if (DefaultLog.doLog(8))
						DefaultLog.log(this, 8, procConditionName +" Result: " + Boolean.valueOf(result));
						if (result == false) {		
							if (DefaultLog.doLog(8))
								DefaultLog.log(this, 8, procConditionName +" Result: " + Boolean.valueOf(result) +", Event will not be published.");
							continue;
						}
				}
			}
			
			//Condition evaluation ends
			
			// Condition evaluation for the event
			String conditionName = pe.getConditionName();
			
			if(conditionName != null) {
				ConditionHandler ch = null;
				try {
					ch = m_conditionCache.getConditionHandler(conditionName);
				} catch (EBufException e1) {
					if(DefaultLog.doLog(4)) {
						DefaultLog.log(this, 4, "Condition handler for " + conditionName +" not found, Ignoring condition.");	
					}
				}
				if(ch != null) {
					boolean result = ch.evaluate(eh, tmpFlist);
					if (DefaultLog.doLog(8))
						DefaultLog.log(this, 8, conditionName +" Result: " + Boolean.valueOf(result));
						if (result == false) {		
							if (DefaultLog.doLog(8))
								DefaultLog.log(this, 8, conditionName +" Result: " + Boolean.valueOf(result) +", Event will not be published.");
							continue;
						}
				}
			}

			// Condition evaluation for the event ends
			if (pe.getObjectPoid() != null && pe.getIdentifierFld() != null) {
				FList srchFlist = eh.getSrchFlist();
				if (srchFlist.getField(pe.getObjectPoid()) != null) {
					pList.setField(PublishUtils.getPINField("PIN_FLD_OBJECT"), (Poid) srchFlist.getField(pe.getObjectPoid()));
					FList substr = new FList();
					Field identifierFld = pe.getIdentifierFld();
					if (pe.getIdentifierSubstr() == null) {
						setDefaultIDValue(substr, identifierFld);
						pList.set(FldExtendedInfo.getInst(), substr);
					} else {
						FList substr1 = new FList();
						setDefaultIDValue(substr1, identifierFld);
						substr.set((SubStructField) pe.getIdentifierSubstr(), substr1);
						pList.set(FldExtendedInfo.getInst(), substr);					
					}
				}
			}
			
			//depending on type of service, we will need to add XML or flist
			if (pc.getPublisherType() == EAIConstants.FORMAT_TYPE_FLIST) {
				isflistMessageUsed = true;
				// publisherCount is shared by both messages, so element indexes in each message
				// can be non-contiguous, e.g. XML at 0 and 2, flist at 1.
				flistPubMessage.setElement(FldPoids.getInst(), publisherCount,
						pList);
			} else {
				isxmlMessageUsed = true;
				xmlPubMessage.setElement(FldPoids.getInst(), publisherCount,
						pList);
			}
			publisherCount++;

		}// EndFor
		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8,
					"After adding poids " + (evtFlist));
		}
		// eventXml is only built when m_xmlPublish is set; an XML-type publisher implies that
		// flag from readPublisherConfigs.
		if(isxmlMessageUsed) {
			StringWriter sw = new StringWriter();
			FList eventFlist = eh.getSrchFlist();
			try {
				eventXml.printWithFormat(sw);
			} catch (IOException e2) {
				if (DefaultLog.doLog(2)) {
					DefaultLog.log(this, 2, "IOException getting XML doc.");					
				}
				throw new EBufException(16, 4, this);
			} catch (LibraryException e2) {
				if (DefaultLog.doLog(2)) {
					DefaultLog.log(this, 2, "LibraryException getting XML doc.");								
				}
				throw new EBufException(16, 4, this);
			}
			evtFlist.set(FldString.getInst(), sw.toString());			
			xmlPubMessage.set(FldExtendedInfo.getInst(), evtFlist);
			xmlPubMessage.set(FldPoid.getInst(), pubMessagePoid);
			
			Field accObj = PublishUtils.getPINField("PIN_FLD_ACCOUNT_OBJ");
			// The account object, if present in the search flist, is copied beside the XML text.
			if (eventFlist.hasField(accObj))
				evtFlist.setField(accObj, eventFlist.getField(accObj));		
			
			outList = publishBusinessEvent(ctx,xmlPubMessage);
		}
		if(isflistMessageUsed) {
			flistoutput.set(FldString.getInst(), bizEventName);
			flistPubMessage.set(FldExtendedInfo.getInst(),flistoutput);
			flistPubMessage.set(FldPoid.getInst(), pubMessagePoid);
			outList= publishBusinessEvent(ctx,flistPubMessage);
		}
		if(isxmlMessageUsed==false && isflistMessageUsed==false) {
			outList = new FList();
			outList.set(FldPoid.getInst(), msg.get(FldPoid.getInst()));
		}
		return outList;
		
	}

	/**
	 * Puts a placeholder value of the identifier field's type into substr: zero for numbers, an
	 * empty string or byte array, or the current time for timestamps. Unlisted type ids add
	 * nothing.
	 */
	private void setDefaultIDValue(FList substr, Field identifierFld) {
		switch (identifierFld.getTypeID()) {
		
	    case 1: // int
		    substr.set((IntField)identifierFld, 0);
		    break;
		    
	    case 2: // uint
		    substr.set((UIntField)identifierFld, 0);
		    break;
		    
	    case 3: // enum
		    substr.set((EnumField)identifierFld, 0);
		    break;
		    
	    case 5: // string
		    substr.set((StrField)identifierFld, "");
		    break;
		    
	    case 8: // timestamp
		    Date dt = new Date();
		    substr.set((TStampField) identifierFld, dt );
		    break;
		    
	    case 12: // binary string
		    byte[] byt = "".getBytes();
		    substr.set((BinStrField)identifierFld, byt );
		    break;
		    
	    case 14: // decimal
		    BigDecimal bdecimal = new BigDecimal(0.0);
		    substr.set((DecimalField)identifierFld, bdecimal); 
		    break;
		    
	    default:
		
		}
		
	}

	/**
	 * Calls opcode 1300 with the built message; errors are logged and rethrown unchanged.
	 */
	private FList publishBusinessEvent(JSServerContext ctx, FList beMessage) 
		throws EBufException {
		FList outList = null;

		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8,
					"Publish input flist: \n" + beMessage);
		}
		// Execute the publish opcode
		try {

			outList = ctx.opcode(1300, beMessage);

		} catch (EBufException e) {
			if (DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2, "Publish Error : \n"
						+ e);
			}
			throw e;
		}

		if (DefaultLog.doLog(8)) {
			DefaultLog.log(this, 8,
					"Publish output flist: \n" + outList);
		}
		return outList;
	}
	
	/**
	 * Unlike the other sections, a missing ConditionDefs is allowed and returns true; a condition
	 * that fails to configure still aborts initialization.
	 */
	private boolean readConditionDefinitions(TXElement root) {

		NodeList clist = root.getElementsNamed("ConditionDefs");
		// Save list of defined condition definitions
		if (clist.getLength() <= 0) {
			if (DefaultLog.doLog(8)) {
				DefaultLog.log(this, 8,
						"No condition definitions found.");
			}
			
			return true;
		}
		Node conditionDefs = clist.item(0);
		// Get list of condition definitions
		if (conditionDefs.hasChildNodes()) {
            
			NodeList condList = conditionDefs.getChildNodes();
			TXElement p;
			// For each condition
			for (int i = 0; i < condList.getLength(); i++) {
				if ((condList.item(i)).getNodeType() == Node.ELEMENT_NODE) {

					p = (TXElement) condList.item(i);
					String condName = p.getTagName();

					// Read the condition definition
					ConditionHandler ch = new ConditionHandler();
					try {	
							
						ch.configure(p);
					} catch (EBufException e) {
						if (DefaultLog.doLog(2)) {
							DefaultLog.log(this, 2,
									"Configure of " + condName
											+ " condition definition failed.");
						}
						return false;
					}

					// Add the condition to cache
					m_conditionCache.addConditionHandler(condName, ch);
					
				}// End if
			}// End for
		}// End if
		return true;
	}
}
