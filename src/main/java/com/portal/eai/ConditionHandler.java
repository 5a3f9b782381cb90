/*
 * Builds a tree of expressions from an XML condition element and evaluates events against it.
 * configure must run before evaluate, since evaluate dereferences the root it sets.
 * parseExpression recurses through nested elements, making BooleanExpression leaves from
 * attributes and composite nodes that collect their children.
 */
package com.portal.eai;

import com.ibm.xml.parser.TXElement;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ConditionHandler implements Cloneable
{
	private IExpression mRootExpression;



	public ConditionHandler()
	{
	}



	/**
	 * Object.clone is shallow, so the copy shares the original's expression tree.
	 */
	public ConditionHandler getClone()
	{
		ConditionHandler conditionHndlr = null;
		
		try
		{
			conditionHndlr = (ConditionHandler) this.clone();
		}
		catch(CloneNotSupportedException e)
		{
			//Should never hit this since this class implements Cloneable.
		}
		
		return conditionHndlr;
	}



	public void configure(TXElement rootCondition) throws EBufException
	{
		if(DefaultLog.doLog(8))
			DefaultLog.log(this, 8, "Start of Condition...");
		
		// Parsing the top element as an AndExpression means all its children must hold, and a
		// condition with no children is always true.
		mRootExpression = parseExpression("AndExpression", rootCondition);

		if(DefaultLog.doLog(8))
			DefaultLog.log(this, 8, "End of Condition...");
	}



	public boolean evaluate(EventHandler eh, FList event)
	{
		return mRootExpression.evaluate(eh, event);
	}



	/**
	 * Leaf elements supply trimmed PinFld, Value and Operator attributes to a BooleanExpression.
	 * Composite kinds add children grouped by kind, all BooleanExpression children first, then
	 * Not, And and Or, so evaluation order follows this grouping rather than document order. An
	 * unrecognised kind returns null.
	 */
	IExpression parseExpression(String expTypeStr, TXElement expNode) throws EBufException
	{
		if(expTypeStr == "BooleanExpression") 
		{
			NamedNodeMap boolAttributes = expNode.getAttributes();

			BooleanExpression boolExp = 
						new BooleanExpression(boolAttributes.getNamedItem("PinFld").getNodeValue().trim(),
						boolAttributes.getNamedItem("Value").getNodeValue().trim(),
						boolAttributes.getNamedItem("Operator").getNodeValue().trim());

			if(DefaultLog.doLog(8))
				DefaultLog.log(this, 8, "Parsed BooleanExpression...");

			return boolExp;
		}
		else
		{
			IExpression expression = null;
			
			if(expTypeStr == "NotExpression")
			{
				expression = new NotExpression();

				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, "Start of NotExpression...");
			}
			else if(expTypeStr == "AndExpression")
			{
				expression = new AndExpression();

				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, "Start of AndExpression...");
			}
			else if(expTypeStr == "OrExpression")
			{
				expression = new OrExpression();

				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, "Start of OrExpression...");
			}
			else
			{
				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, "Invalid Expression Type: " + expTypeStr);	
				
				return null;
			}

			NodeList boolList = expNode.getElementsNamed("BooleanExpression");
			
			for(int i=0;i<boolList.getLength();i++)
				expression.add(parseExpression("BooleanExpression", (TXElement) boolList.item(i)));
	
			NodeList notList = expNode.getElementsNamed("NotExpression");
			
			for(int i=0;i<notList.getLength();i++)
				expression.add(parseExpression("NotExpression", (TXElement) notList.item(i)));
	
			NodeList andList = expNode.getElementsNamed("AndExpression");
			
			for(int i=0;i<andList.getLength();i++)
				expression.add(parseExpression("AndExpression", (TXElement) andList.item(i)));
	
			NodeList orList = expNode.getElementsNamed("OrExpression");
			
			for(int i=0;i<orList.getLength();i++)
				expression.add(parseExpression("OrExpression", (TXElement) orList.item(i)));

			if(DefaultLog.doLog(8))
			{
				if(expTypeStr == "NotExpression")
					DefaultLog.log(this, 8, "End of NotExpression...");
				else if(expTypeStr == "AndExpression")
					DefaultLog.log(this, 8, "End of AndExpression...");
				else if(expTypeStr == "OrExpression")
					DefaultLog.log(this, 8, "End of OrExpression...");
			}

			return expression;
		}
	}
}
