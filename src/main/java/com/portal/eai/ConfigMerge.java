package com.portal.eai;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parser.TXElement;
import com.ibm.xml.parser.TXText;
import com.portal.pcm.DefaultLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a main class which is used to merge two DAI configuration files.
 */
public class ConfigMerge {
	/* START: main method */
	public static void main(String args[]) throws IOException {
		ConfigMerge cm = new ConfigMerge();
		// Exactly three arguments are required: two source files and the output file. Any other
		// count prints usage and exits without touching any file.
		if(args.length != 3) {
			System.out.println("Usage: com.portal.eai.ConfigMerge <cfgFile> <cfgfile2> <merged_cfgfile>");
			return;
		}
		
		// merge reads both sources, writes the merged file, then validates it.
		cm.merge(args);
	}
	/* END: main method */
	
	/* START: merge */
	/**
	 * Merges the contents of the two source configuration files(the first two arguments have to be the source DAI configuration files and the third is the merged configuration file)
	 *
	 * @param args[] - an array of configuration file names - the first two are the source configs which will be merged and the 3rd name is the name of the new merged file
	 */
	public void merge(String args[]) throws IOException {
		InputStream inputStream = null;
		String sourceFile1 = args[0];
		String sourceFile2 = args[1];
		String mergedFile = args[2];
		
		// Get the configuration file names from the parameter list. The first argument is the first config file and the second is the second config file. The 3rd is the output config file.
		try {
			inputStream = new FileInputStream(sourceFile1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2, "Configuration file " + sourceFile1 + " not found.");
			}
			// A missing source file ends the whole JVM with status -1, so no output file is
			// created or validated.
			System.exit(-1);
		}
		
		// Setup the parser and read the file into a stream
		Parser p1 = new Parser("payloadconfig");
		// Both parsers accept input with no DOCTYPE or XML declaration and drop comments, so
		// comments in the source files never reach the merged output.
		p1.setWarningNoDoctypeDecl(false);
		p1.setWarningNoXMLDecl(false);
		p1.setKeepComment(false);
		Parser p2 = new Parser("payloadconfig");
		p2.setWarningNoDoctypeDecl(false);
		p2.setWarningNoXMLDecl(false);
		p2.setKeepComment(false);
		// The stream for the first file is only closed if parsing returns normally.
		TXDocument doc1 = p1.readStream(inputStream);
		inputStream.close();
		
		// Read the stream in from the second file
		try {
			inputStream = new FileInputStream(sourceFile2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(DefaultLog.doLog(2)) {
				DefaultLog.log(this, 2, "Configuration file " + sourceFile2 + " not found.");
			}
			System.exit(-1);
		}
			
		TXDocument doc2 = p2.readStream(inputStream);
		inputStream.close();

		// We now have the two document streams so we now merge the streams
		TXDocument doc3 = mergeDocs(doc1,doc2);
		
		// print out the document and write it to the output - note - the root of the output tree is PayloadConfig... this is also reflected in the output file
		try {
			// A failure to write the merged file ends the process with status -1, so no stale
			// file at that path is validated.
			FileWriter fw = new FileWriter(mergedFile);
			doc3.printWithFormat(fw);
			fw.close();
		}
		catch(IOException e) {
			System.out.println("IOException in creating new file!!!");
			e.printStackTrace();
			System.exit(-1);
		}
		
		// now validate the merged config
		ValidateConfig vc = new ValidateConfig();
		// Validation always runs on the file name, not on the in-memory document.
		vc.Validate(mergedFile);
	}
	/* END: merge */
	
	/* START: mergeDocs */
	/**
	 * Merge two configuration documents into one
	 *
	 * @param doc1 - DAI configuration document to merge
	 * @param doc2 - DAI configuration document to merge
	 * @return Merged configuration document
	 *
	 */
	private TXDocument mergeDocs(TXDocument doc1, TXDocument doc2){
		TXDocument doc3 = new TXDocument();
		
		/*
		 * We get all top-level components from the two.xml files: the publisherDefs, eventDefs, and elementDefs, conditionDefs. Assign the child nodeLists
		 */
		TXElement root1 = (TXElement)doc1.getDocumentElement();
		TXElement root2 = (TXElement)doc2.getDocumentElement();
		
		TXElement rootOut = new TXElement("PayloadConfig");
		// Each section is taken as the first element with that name. PublisherDefs, EventDefs and
		// ElementDefs must exist in both files, because only ConditionDefs gets an empty fallback.
		TXElement pubDefs1 = (TXElement)root1.getElementsNamed("PublisherDefs").item(0);
		TXElement pubDefs2 = (TXElement)root2.getElementsNamed("PublisherDefs").item(0);
		TXElement eventDefs1 = (TXElement)root1.getElementsNamed("EventDefs").item(0);
		TXElement eventDefs2 = (TXElement)root2.getElementsNamed("EventDefs").item(0);
		TXElement elemDefs1 = (TXElement)root1.getElementsNamed("ElementDefs").item(0);
		TXElement elemDefs2 = (TXElement)root2.getElementsNamed("ElementDefs").item(0);

		// Get the ConditionDefs if they are present, otherwise use an empty ConditionDefs element
		TXElement condDefs1;
		// An empty ConditionDefs stands in when a file has none, so mergeConditions can treat both
		// sides the same way.
		if(root1.getElementsNamed("ConditionDefs").getLength() <= 0)
			condDefs1 = new TXElement("ConditionDefs");
		else
			condDefs1 = (TXElement)root1.getElementsNamed("ConditionDefs").item(0);
		TXElement condDefs2;
		if(root2.getElementsNamed("ConditionDefs").getLength() <= 0)
			condDefs2 = new TXElement("ConditionDefs");
		else
			condDefs2 = (TXElement)root2.getElementsNamed("ConditionDefs").item(0);
		
		// This list is filled by mergeConditions and then read by mergePublishers. Conditions must
		// therefore be merged before publishers, or the "_2" renames will not reach the publisher
		// references.
		Vector conflictingConditionNames = new Vector();
		
		// The output root is always named PayloadConfig, whatever the source roots are called.
		doc3.appendChild(rootOut);
		
		// merge the condition defs
		TXElement mergedCond = mergeConditions(condDefs1, condDefs2, conflictingConditionNames);

		// merge the publisher defs, and get the list of conditionNames that would have been duplicated that is to be appended
		// with "_2"
		TXElement mergedPubs = mergePublishers(pubDefs1, pubDefs2, conflictingConditionNames);
		
		// merge the element defs
		TXElement mergedElems = mergeElements(elemDefs1, elemDefs2);
		
		// merge the event dfs
		TXElement mergedEvents = mergeEvents(eventDefs1, eventDefs2);

		// The order of these appends fixes the section order in the output: publishers, elements,
		// events, conditions.
		rootOut.appendChild(mergedPubs);
		rootOut.appendChild(mergedElems);
		rootOut.appendChild(mergedEvents);
		rootOut.appendChild(mergedCond);

		return doc3;
	}
	/* END: mergeDocs */
	
	/* START: mergeConditions */
	/**
	 * 
	 * Merge the condition definitions of two configuration documents into one
	 *
	 * @param firstCondDef - condition definitions from the first document
	 * @param secondCondDef - condition definitions from the second document
	 * @param conflictingConditionNames - receives the condition names found in both documents
	 * @return Conditional definition element
	 *
	 */
	private TXElement mergeConditions(TXElement firstCondDef, TXElement secondCondDef, Vector conflictingConditionNames) {
		// Condition names are element tag names. All conditions from the first file come first and
		// keep their names.
		TXElement temp = new TXElement("ConditionDefs");
		NodeList nl1 = firstCondDef.getChildNodes();
		NodeList nl2 = secondCondDef.getChildNodes();
		String tagName;
		Vector firstNodeConditionNames = new Vector();

		for(int i=0; i<nl1.getLength(); i++)
		{
			if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				// Only the first file's names are recorded, so a name repeated within the second
				// file alone is not renamed.
				firstNodeConditionNames.addElement(((TXElement)nl1.item(i)).getTagName());
				temp.appendChild(nl1.item(i));
			}
		}

		for(int i=0; i<nl2.getLength(); i++)
		{
			if(nl2.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				tagName = ((TXElement)nl2.item(i)).getTagName();
				// if we find a repeated tagName, then we have to append a _2 to the tagName
				if(firstNodeConditionNames.contains(tagName)) {
					// The bare name is recorded so that publisher references to it from the second
					// file can later be rewritten with the same "_2" suffix. For example, a
					// second-file condition named Active becomes Active_2.
					conflictingConditionNames.addElement(tagName);
					// The suffix is applied once. If the first file already defines Active_2, the
					// result can still collide.
					tagName += "_2";
					((TXElement)nl2.item(i)).setTagName(tagName);
				}
				temp.appendChild(nl2.item(i));
			}
		}
		return temp;
	}
	/* END: mergeConditions */

	/* START: mergePublishers */
	/**
	 * Merges the publishers from the two configuration definitions
	 *
	 * @param firstPubDef - first configuration file to be merged
	 * @param secondPubDef - second configuration file to be merged
	 * @param conflictingConditionNames - condition names that already exist
	 * @return Publisher definition element
	 *
	 */
	private TXElement mergePublishers(TXElement firstPubDef, TXElement secondPubDef, Vector conflictingConditionNames){
		TXElement temp = new TXElement("PublisherDefs");
		NodeList nl1 = firstPubDef.getElementsNamed("Publisher");
		NodeList nl2 = secondPubDef.getElementsNamed("Publisher");
		Hashtable ht1 = new Hashtable();
		Hashtable ht2 = new Hashtable();

		// put both pubDefs into two separate HashTables, which will be used to compare the two pubDefs from each file
		for(int i=0; i<nl1.getLength(); i++)
		{
			if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht1.put(nl1.item(i).getAttributes().getNamedItem("DB").getNodeValue(), nl1.item(i));
		}

		for(int i=0; i<nl2.getLength(); i++)
		{
			if(nl2.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht2.put(nl2.item(i).getAttributes().getNamedItem("DB").getNodeValue(), nl2.item(i));
		}

		// The output order of publishers follows Hashtable enumeration, not the order in the
		// source files.
		mergeAllPublishers(ht1, ht2, temp, conflictingConditionNames);

		return temp;
	}
	/* END: mergePublishers */
	
	/* START: mergeEvents */
	/**
	 * 
	 * This method merges all the event definitions from the two documents into one
	 *
	 * @param firstEventDef - first list of event definitions
	 * @param secondEventDef - second list of event definitions
	 * @return Merged list of definitions
	 *
	 */
	private TXElement mergeEvents(TXElement firstEventDef, TXElement secondEventDef)
	{
		TXElement temp = new TXElement("EventDefs");
		NodeList nl1 = firstEventDef.getChildNodes();
		NodeList nl2 = secondEventDef.getChildNodes();
		Hashtable ht1 = new Hashtable();
		Hashtable ht2 = new Hashtable();

		for(int i=0; i<nl1.getLength(); i++)
		{
			if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht1.put(((TXElement)nl1.item(i)).getTagName(), nl1.item(i));
		}

		for(int i=0; i<nl2.getLength(); i++)
		{
			if(nl2.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht2.put(((TXElement)nl2.item(i)).getTagName(), nl2.item(i));
		}

		mergeAllEvents(ht1, ht2, temp);

		return temp;
	}
	/* END: mergeEvents */
	
	/* START: mergeElements */
	/**
	 * This method merges all the element definitions from the two documents into the output document
	 *
	 * @param firstElemDef - first list of element definitions
	 * @param secondElemDef - second list of element definitions
	 * @return Merged set of element definitions
	 *
	 */
	private TXElement mergeElements(TXElement firstElemDef, TXElement secondElemDef)
	{
		TXElement temp = new TXElement("ElementDefs");
		NodeList nl1 = firstElemDef.getChildNodes();
		NodeList nl2 = secondElemDef.getChildNodes();
		Hashtable ht1 = new Hashtable();
		Hashtable ht2 = new Hashtable();

		for(int i=0; i<nl1.getLength(); i++)
		{
			if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht1.put(((TXElement)nl1.item(i)).getTagName(), nl1.item(i));
		}

		for(int i=0; i<nl2.getLength(); i++)
		{
			if(nl2.item(i).getNodeType() == Node.ELEMENT_NODE)
				ht2.put(((TXElement)nl2.item(i)).getTagName(), nl2.item(i));
		}

		mergeAllElements(ht1, ht2, temp);

		return temp;
	}
	/* END: mergeElements */
	
	/* START: mergeAllPublishers */
	/**
	 * 
	 * This method is used to make sure that the two publisher definitions do not conflict
	 *
	 * @param firstMap - Definition 1
	 * @param secondMap - Definition 2
	 * @param newTE - Output Definition
	 * @param conflictingConditionNames - list of conflicting Condition names
	 *
	 */
	private void mergeAllPublishers(Hashtable firstMap, Hashtable secondMap, TXElement newTE, Vector conflictingConditionNames)
	{
		TXElement te1, te2;
		for (Enumeration e = firstMap.keys(); e.hasMoreElements();)
		{
			// A DB present in both files produces one merged publisher. A DB only in the first
			// file is copied as is, because its condition names were never renamed.
			String key = (String)e.nextElement();
			te2 = (TXElement)secondMap.get(key);
			if(te2 == null)
				newTE.appendChild((TXElement)firstMap.get(key));
			else
				newTE.appendChild(mergeSinglePublisher((TXElement)firstMap.get(key), te2, conflictingConditionNames));
		}

		// we also need to iterate through the second list, since the
		// above gives us only unique keys from the first set
		for (Enumeration e = secondMap.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			// Only publishers unique to the second file reach this point. Their condition
			// references must be renamed, because they point at second-file conditions.
			te1 = (TXElement)firstMap.get(key);
			if(te1 == null)
			{
				te2 = (TXElement)secondMap.get(key);
				// The publisher's own Condition attribute gets the same "_2" rename.
				if(conflictingConditionNames.contains(te2.getAttribute("Condition")))
					te2.setAttribute("Condition", te2.getAttribute("Condition") + "_2");

				// Need to check here, whether the te2 has a conditional
				// statement that is duplicated in te1.

				// check for conditional statements in te2 - if we find one, then
				// see if the name is to be appended with "_2"
				NodeList nl = te2.getChildNodes();
				// Only the first text child holds the event list; the break stops after rewriting
				// it.
				for(int i=0;i<nl.getLength();i++)
					if(nl.item(i).getNodeType() == Node.TEXT_NODE) {
						String val = nl.item(i).getNodeValue();
						StringTokenizer st = new StringTokenizer(val, ",");
						String ResVal = "";
						while(st.hasMoreTokens()) {
							String tok = st.nextToken();
							// Each comma-separated entry of the form "<event> Condition=<name>" is
							// rebuilt. For example, "Evt Condition=Active", with Active in the
							// conflict list, becomes "Evt Condition=Active_2". Entries without
							// "Condition=" are only trimmed.
							int ndx = tok.indexOf("Condition=");
							if(ndx != -1) {
								String t = tok.substring(0, ndx);
								String t2 = tok.substring(ndx+("Condition=".length()), tok.length());
								t = t.trim();
								t2 = t2.trim();
								if(conflictingConditionNames.contains(t2))
									t2 = t2 + "_2";
								tok = t + " Condition=" + t2;
							}
							else
								tok = tok.trim();
							// Entries are rejoined with a comma and newline, so the layout changes
							// even when no name is renamed.
							if(ResVal == "")
								ResVal += tok;
							else
								ResVal += ",\n" + tok;
						}
						// now set the value of the tag to the val string
						nl.item(i).setNodeValue(ResVal);
						break;
					}
				newTE.appendChild(te2);
			}
		}
	}
	/* END: mergeAllPublishers */
	
	/* START: mergeSinglePublisher */
	/**
	 * Merges a single publisher definition
	 *
	 * @param firstPubSub - Publisher definition 1
	 * @param secondPubSub - Publisher definition 2
	 * @param conflictingConditionNames - Conflicting condition names
	 * @return merged publisher definition
	 *
	 */
	private TXElement mergeSinglePublisher(TXElement firstPubSub, TXElement secondPubSub, Vector conflictingConditionNames)
	{
		Hashtable firstMap = new Hashtable();
		Hashtable secondMap = new Hashtable();

		// The merged publisher keeps DB and Format from the first file but takes Condition from
		// the second. A Condition set only on the first publisher is dropped.
		TXElement newTE = new TXElement(firstPubSub.getTagName());
		NamedNodeMap nnm = firstPubSub.getAttributes();
		newTE.setAttribute("DB", nnm.getNamedItem("DB").getNodeValue());
		Node node = nnm.getNamedItem("Format");
		if(node != null)
			newTE.setAttribute("Format", node.getNodeValue());
		node = secondPubSub.getAttributes().getNamedItem("Condition");
		if(node != null) {
			String newVal = node.getNodeValue();
			// The second file's condition name gets the same "_2" rename as in mergeConditions, so
			// that it still refers to the renamed condition.
			if(conflictingConditionNames.contains(newVal))
				newVal += "_2";
			newTE.setAttribute("Condition", newVal);
		}

		// process the child text nodes
		NodeList nl = firstPubSub.getChildNodes();
		int i;
		for(i=0;i<nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.TEXT_NODE)
				break;

		// only the first text node holds the list of events
		if(i<nl.getLength())
		{
			String val = nl.item(i).getNodeValue();
			StringTokenizer st = new StringTokenizer(val, ",");
			while(st.hasMoreTokens())
			{
				String tok = st.nextToken().trim();
				firstMap.put(tok, tok);
			}
		}

		nl = secondPubSub.getChildNodes();
		boolean found = false;
		for(i=0;i<nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.TEXT_NODE) {
				found = true;
				break;
			}
		if(found)
		{
			String val = nl.item(i).getNodeValue();
			StringTokenizer st = new StringTokenizer(val, ",");
			String tok, condName;
			while(st.hasMoreTokens())
			{
				tok = st.nextToken().trim();
				int ndx = tok.indexOf("Condition=");
				// Second-file entries are rewritten before de-duplication. For example, "Evt
				// Condition=Active" becomes "Evt Condition=Active_2" and then no longer matches
				// the first file's "Evt Condition=Active", so both are kept.
				if(ndx != -1)
				{
					condName = tok.substring(ndx+("Condition=".length()), tok.length()).trim();
					String t1 = tok.substring(0, ndx).trim();
					// now in case the condName is found to be a duplicate, rectify the condName
					if(conflictingConditionNames.contains(condName)) {
						condName += "_2";
					}
					tok = t1 + " Condition=" + condName;
				}
				secondMap.put(tok, tok);
			}
		}

		// Entries from the first file come first, in Hashtable order. Exact duplicates within a
		// file collapse because each token is its own key.
		Enumeration tokens = firstMap.elements();
		String newList = null;
		while(tokens.hasMoreElements())
		{
			if(newList == null)
			{
				newList = (String)tokens.nextElement();
			}
			else
				newList += ",\n" + (String)tokens.nextElement();
		}

		tokens = secondMap.elements();
		while(tokens.hasMoreElements())
		{
			String tokVal = (String)tokens.nextElement();
			// A second-file entry is added only if the identical trimmed string is not already
			// among the first file's entries.
			if(firstMap.get(tokVal) == null)
			{
				if(newList == null)
					newList = tokVal;
				else
					newList += ",\n" + tokVal;
			}
		}

		// The merged event list replaces all original children with a single text node.
		newTE.appendChild(new TXText(newList));
		return newTE;
	}
	/* END: mergeSinglePublisher */
	
	/* START: mergeAllEvents */
	private void mergeAllEvents(Hashtable firstMap, Hashtable secondMap, TXElement newTE)
	{
		TXElement te1, te2;
		// Events are keyed by tag name. An event only in the first file is copied, one in both is
		// merged, and one only in the second is copied by the second loop.
		for (Enumeration e = firstMap.elements(); e.hasMoreElements();)
		{
			te1 = (TXElement)e.nextElement();
			te2 = (TXElement)secondMap.get(te1.getTagName());
			if(te2 == null)
				newTE.appendChild(te1);
			else
				newTE.appendChild(mergeSingleEvent(te1, te2));
		}
		
		// we also need to iterate through the second list, since the
		// above gives us only unique keys from the first set
		for (Enumeration e = secondMap.elements(); e.hasMoreElements();)
		{
			te1 = (TXElement)e.nextElement();
			te2 = (TXElement)firstMap.get(te1.getTagName());
			if(te2 == null)
				newTE.appendChild(te1);
		}
	}
	
	/* START: mergeSingleEvent */
	private TXElement mergeSingleEvent(TXElement firstEvent, TXElement secondEvent)
	{
		NodeList nl;
		TXElement tE;
		Node node;
		String NodeValue;
		TXElement merged = new TXElement(firstEvent.getTagName());
		NamedNodeMap nnm = firstEvent.getAttributes();
		// Attributes of a merged event come only from the first file. Second-file values of these
		// seven attributes are ignored.
		NodeValue = ((node = nnm.getNamedItem("Source")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("Source", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("Tag")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("Tag", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("StartEvent")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("StartEvent", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("DataFrom")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("DataFrom", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("UseOnlyElement")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("UseOnlyElement", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("EndEvent")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("EndEvent", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("DTD")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("DTD", NodeValue);
		// Attribute children are not combined. All of them come from the first event, or from the
		// second only when the first has none.
		nl = firstEvent.getElementsNamed("Attribute");
		if(nl.getLength()<=0)
			nl = secondEvent.getElementsNamed("Attribute");
		for(int i=0;i<nl.getLength();i++)
			merged.appendChild(nl.item(i));
		// Search works the same way: the first file's Search element wins, and the second's is
		// used only when the first has none.
		tE = (TXElement)firstEvent.getElementNamed("Search");
		if(tE == null)
			tE = (TXElement)secondEvent.getElementNamed("Search");
		if(tE != null)
			merged.appendChild(tE);
		mergeFields(firstEvent, secondEvent, merged);

		// create the list of SubElements in a hashmap
		Hashtable htSource = new Hashtable();
		Hashtable htDest = new Hashtable();
		// for all SubElements in Source
		nl = firstEvent.getElementsNamed("SubElement");
		for(int i=0;i<nl.getLength();i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("Name");
			htSource.put(nodeValue, node);
		}
		// for all SubElements in Destn
		nl = secondEvent.getElementsNamed("SubElement");
		for(int i=0;i<nl.getLength();i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("Name");
			htDest.put(nodeValue, node);
		}

		// for all SubElements in htSource
		for (Enumeration e = htSource.elements(); e.hasMoreElements();)
			merged.appendChild((TXElement)e.nextElement());
		// now look at the Map of Destn SubElements that is not in Src SubElements
		Enumeration keys = htDest.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if(htSource.get(key) == null)
				merged.appendChild((TXElement)htDest.get(key));
		}
		return merged;
	}
	/* END: mergeSingleEvent */
	
	/* START: mergeAllElements */
	private void mergeAllElements(Hashtable firstMap, Hashtable secondMap, TXElement newTE)
	{
		TXElement te1, te2;
		// Elements follow the same rules as events: keyed by tag name, merged when present in both
		// files, otherwise copied from whichever file has them.
		for (Enumeration e = firstMap.elements(); e.hasMoreElements();)
		{
			te1 = (TXElement)e.nextElement();
			te2 = (TXElement)secondMap.get(te1.getTagName());
			if(te2 == null)
				newTE.appendChild(te1);
			else
				newTE.appendChild(mergeSingleElement(te1, te2));
		}
		
		// we also need to iterate through the second list, since the
		// above gives us only unique keys from the first set
		for (Enumeration e = secondMap.elements(); e.hasMoreElements();)
		{
			te1 = (TXElement)e.nextElement();
			te2 = (TXElement)firstMap.get(te1.getTagName());
			if(te2 == null)
				newTE.appendChild(te1);
		}
	}
	/* END: mergeAllElements */
	
	private TXElement mergeSingleElement(TXElement e1, TXElement e2)
	{
		TXElement tE;
		Node node;
		String NodeValue;
		TXElement merged = new TXElement(e1.getTagName());
		NamedNodeMap nnm = e1.getAttributes();
		// Only the first element's Source, Tag, PinFld, DataFrom and UseOnlyElement attributes are
		// carried over.
		NodeValue = ((node = nnm.getNamedItem("Source")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("Source", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("Tag")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("Tag", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("PinFld")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("PinFld", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("DataFrom")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("DataFrom", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("UseOnlyElement")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("UseOnlyElement", NodeValue);
		tE = (TXElement)e1.getElementNamed("Search");
		if(tE == null)
			tE = (TXElement)e2.getElementNamed("Search");
		if(tE != null)
			merged.appendChild(tE);
		mergeFields(e1, e2, merged);
		// Fields are appended before ExtendedInfo children, so in a merged element Search comes
		// first, then Fields, then ExtendedInfos.
		mergeExtendedInfo(e1, e2, merged);
		return merged;
	}
	
	/**
	 * ExtendedInfos are keyed by PinFld, and each one must have that attribute. Matching keys are
	 * merged recursively by the two-argument overload, which calls back into this method for
	 * nested ExtendedInfos.
	 */
	private void mergeExtendedInfo(TXElement e1, TXElement e2, TXElement merged)
	{
		// NOTE: The ExtendedInfo TAGs can be embedded into other ExtendedInfos as well.
		Hashtable htSource = new Hashtable();
		Hashtable htDest = new Hashtable();
		Node node;
		
		// for all ExtendedInfos in Source
		NodeList nl = e1.getElementsNamed("ExtendedInfo");
		for(int i = 0; i < nl.getLength(); i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("PinFld");
			htSource.put(nodeValue, node);
		}
		// for all ExtendedInfos in Destn
		nl = e2.getElementsNamed("ExtendedInfo");
		for(int i = 0; i < nl.getLength(); i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("PinFld");
			htDest.put(nodeValue, node);
		}
		
		// for all elements in Source
		Enumeration keys = htSource.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			// An ExtendedInfo present in both files is merged rather than chosen, unlike
			// SubElements and Fields.
			node = (Node)(htDest.get(key));
			if(node == null)
				merged.appendChild((Node)htSource.get(key));
			else
				merged.appendChild(mergeExtendedInfo((TXElement)(htSource.get(key)), (TXElement)node));
		}
		
		// now look at the Map of Destn SubElements that is not in Src SubElements
		keys = htDest.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if(htSource.get(key) == null)
				merged.appendChild(((Node)(htDest.get(key))));
		}
	}

	private TXElement mergeExtendedInfo(TXElement e1, TXElement e2)
	{
		Node node;
		String NodeValue;
		TXElement merged = new TXElement("ExtendedInfo");
		NamedNodeMap nnm = e1.getAttributes();
		// Attributes again come only from the first ExtendedInfo.
		NodeValue = ((node = nnm.getNamedItem("PinFld")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("PinFld", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("Tag")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("Tag", NodeValue);
		NodeValue = ((node = nnm.getNamedItem("UseOnlyElement")) != null)?node.getNodeValue():null;
		if(NodeValue != null)
			merged.setAttribute("UseOnlyElement", NodeValue);
		
		mergeFields(e1, e2, merged);
		mergeExtendedInfo(e1, e2, merged);
		return merged;
	}

	/**
	 * Fields are keyed by PinFld. On a key present in both files, the first file's Field wins
	 * whole and the second file's is dropped.
	 */
	private void mergeFields(TXElement e1, TXElement e2, TXElement newTE)
	{
		Hashtable firstMap = new Hashtable();
		Hashtable secondMap = new Hashtable();
		NodeList nl;
		Node node;
		// for all Fields in Source
		nl = e1.getElementsNamed("Field");
		for(int i = 0; i < nl.getLength(); i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("PinFld");
			firstMap.put(nodeValue, node);
		}
		// for all Fields in Destn
		nl = e2.getElementsNamed("Field");
		for(int i = 0; i < nl.getLength(); i++)
		{
			node = nl.item(i);
			String nodeValue = ((TXElement)node).getAttribute("PinFld");
			secondMap.put(nodeValue, node);
		}
		
		// for all Fields in Source
		for (Enumeration e = firstMap.elements(); e.hasMoreElements();)
			newTE.appendChild((TXElement)e.nextElement());
		
		// now look at the Map of Destn Fields that is not in Src Fields
		Enumeration keys = secondMap.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if(firstMap.get(key) == null)
				newTE.appendChild(((Node)(secondMap.get(key))));
		}
	}
	/* END: mergeFields */
}
/* END: ConfigMerge */
