/*
 * Tests one configured condition of field, operator and value against an event. The public
 * evaluate first looks for the field among the handler's filter attributes, otherwise it walks a
 * dotted path through the FList into array elements or substructs down to a leaf field. The
 * type-switched evaluate then parses the configured string for that field's type and compares.
 * Failures are logged and yield false instead of throwing, and the child-list operations throw
 * because this is a leaf.
 */
package com.portal.eai;

import com.portal.pcm.ArrayField;
import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.Poid;
import com.portal.pcm.SubStructField;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class BooleanExpression implements IExpression
{
	/**
	 * Dotted field path or filter attribute name, the string value to compare against, and the
	 * operator keyword such as EQ or CHECK-BITS, all fixed at construction.
	 */
	private String mField;
	private String mValue;
	private String mOperator;
	
	
	
	public BooleanExpression(String field, String value, String operator)
	{
		mField = field;
		mValue = value;
		mOperator = operator;

		if(DefaultLog.doLog(8))
			DefaultLog.log(this, 8, 
				"BooleanExpression: " + mField + " " + mOperator + " " + mValue);
	}



	/**
	 * Compares obj, the actual value, with mValue by the field type ID. The configured value is
	 * reparsed on every call, so a malformed value surfaces only as a logged exception and false.
	 * An unknown operator or type reaches the final return false.
	 */
	private boolean evaluate(int type, Object obj)
	{
		try
		{
			switch(type)
			{
				case 1:
				case 3:
				{
					int fixedValue = 0;

					// A 0x or 0X prefix selects hexadecimal, so "0x1F" gives 31; anything else is
					// parsed as decimal.
					if(mValue.startsWith("0x")||mValue.startsWith("0X"))
						fixedValue = Integer.parseInt(mValue.substring(2), 16);
					else
						fixedValue = Integer.parseInt(mValue);

					int actualValue = ((Integer) obj).intValue();

					// Each comparison is actual against configured, so GT means the field value is
					// greater. CHECK-BITS needs every bit of the configured value set in the
					// actual one: 13 (1101) with 0x5 gives 13&5 = 5, true; with 0x6 gives 4,
					// false.
					if(mOperator.equals("EQ"))
						return (actualValue == fixedValue);
					else if(mOperator.equals("NE"))
						return (actualValue != fixedValue);
					else if(mOperator.equals("GT"))
						return (actualValue > fixedValue);
					else if(mOperator.equals("LT"))
						return (actualValue < fixedValue);
					else if(mOperator.equals("GE"))
						return (actualValue >= fixedValue);
					else if(mOperator.equals("LE"))
						return (actualValue <= fixedValue);
					else if(mOperator.equals("CHECK-BITS"))
						return ((actualValue&fixedValue) == fixedValue);
					else
						if(DefaultLog.doLog(2))
							DefaultLog.log(this, 2, "Invalid operator '" + mOperator + "' specified.");
				}
				break;
				
				// Only EQ and NE exist here, comparing the field's value with the raw configured
				// string through equals.
				case 5:
				{
					if(mOperator.equals("EQ"))
						return (obj.equals(mValue));
					else if(mOperator.equals("NE"))
						return !(obj.equals(mValue));
					else
						if(DefaultLog.doLog(4))
							DefaultLog.log(this, 4, 
								"Only '==' and '!=' operator supported for field type Str.");
				}
				break;
				
				case 7:
				{
					// EQ and NE build a whole Poid from mValue; CHECK-DB and CHECK-ID parse mValue
					// as a long and compare one part; CHECK-TYPE compares the type string.
					Poid actualPoid = (Poid)obj;
										
					if(mOperator.equals("EQ"))
						return (actualPoid.equals(Poid.valueOf(mValue)));
					else if(mOperator.equals("NE"))
						return !(actualPoid.equals(Poid.valueOf(mValue)));
			
					else if(mOperator.equals("CHECK-DB"))
						return (actualPoid.getDb() == Long.parseLong(mValue));
					else if(mOperator.equals("CHECK-ID"))
						return (actualPoid.getId() == Long.parseLong(mValue));
					else if(mOperator.equals("CHECK-TYPE"))
						return (actualPoid.getType().equals(mValue));
									
					else
						if(DefaultLog.doLog(2))
							DefaultLog.log(this, 2, 
								"Only '==', '!=', CHECK-DB, CHECK-ID and CHECK-TYPE operators supported for field type Poid.");
				}
				break;
				
				case 8:
				{
					// The configured value is in seconds, the actual one in milliseconds
					long fixedValue = 1000 * Long.parseLong(mValue);
					// For example a configured 60 becomes 60000 and is compared with getTime().
					long actualValue = ((Date) obj).getTime();
					
					if(mOperator.equals("EQ"))
						return (actualValue == fixedValue);
					else if(mOperator.equals("NE"))
						return (actualValue != fixedValue);
					else if(mOperator.equals("GT"))
						return (actualValue > fixedValue);
					else if(mOperator.equals("LT"))
						return (actualValue < fixedValue);
					else if(mOperator.equals("GE"))
						return (actualValue >= fixedValue);
					else if(mOperator.equals("LE"))
						return (actualValue <= fixedValue);
					else
						if(DefaultLog.doLog(2))
							DefaultLog.log(this, 2, "Invalid operator '" + mOperator + "' specified.");
				}
				break;
					
				case 14:
				{
					double fixedValue = Double.parseDouble(mValue);
					double actualValue = ((BigDecimal)obj).doubleValue();
					
					if(mOperator.equals("EQ"))
						return (actualValue == fixedValue);
					else if(mOperator.equals("NE"))
						return (actualValue != fixedValue);
					else if(mOperator.equals("GT"))
						return (actualValue > fixedValue);
					else if(mOperator.equals("LT"))
						return (actualValue < fixedValue);
					else if(mOperator.equals("GE"))
						return (actualValue >= fixedValue);
					else if(mOperator.equals("LE"))
						return (actualValue <= fixedValue);
					else
						if(DefaultLog.doLog(2))
							DefaultLog.log(this, 2, "Invalid operator '" + mOperator + "' specified.");
				}
				break;
				
				default:
					if(DefaultLog.doLog(2))
						DefaultLog.log(this, 2, "Field type: " + String.valueOf(type) + " not supported.");
			}
		}
		catch (Exception e)
		{
			// A failed cast or parse, such as a non-numeric value for an integer field, lands here
			// and gives false.
			if(DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "Exception occured while evaluating " + mField + ":\n" + e);
		}
		
		return false;
	}



	/**
	 * Walks fieldStr one dot-separated token at a time, replacing event with the nested FList at
	 * each bracketed step; the first token without brackets is the leaf that gets compared. For
	 * "A[2].B", element 2 of A becomes event and B is compared there.
	 */
	private boolean evaluate(FList event, String fieldStr)
	{
		try
		{
			StringTokenizer tokenizer = new StringTokenizer(fieldStr, ".");
			
			while(tokenizer.hasMoreTokens())
			{
				String pinFld = tokenizer.nextToken().trim();
				
				int pos = pinFld.indexOf("[");

				if(pos == -1)
				{
					// A token without brackets ends the walk, so any later tokens are ignored.
					Field f = Field.fromPINName(pinFld);
					boolean isValid = evaluate(f.getTypeID(), event.get(f));
					
					if(DefaultLog.doLog(8))
						DefaultLog.log(this, 8, "Evaluating: " + pinFld + ", Actual Value: " + event.get(f).toString());
					if(DefaultLog.doLog(8))
						DefaultLog.log(this, 8, "Result: " + String.valueOf(isValid));
						
					return isValid;
				}

				String pinArray = pinFld.substring(0, pos).trim();
				Field f = Field.fromPINName(pinArray);

				// Bracketed tokens that are not array fields are read as substructs and their
				// index is not used.
				if(f instanceof ArrayField)
				{
					String tempIndex = pinFld.substring(pos+1,pinFld.indexOf("]")).trim();

					// The wildcard hands the rest of the path to one recursive call per element
					// and succeeds on the first match, so "A[*].B" holds if any element of A
					// satisfies B. An empty array, or nothing after the wildcard, gives false.
					if(tempIndex.equals("*"))
					{
						String remainingFld = new String();
						
						while(tokenizer.hasMoreTokens())
						{
							remainingFld += tokenizer.nextToken().trim();
						
							if(tokenizer.hasMoreTokens())
								remainingFld += ".";
						}

						Enumeration values = event.get((ArrayField) f).getValueEnumerator();

						while(values.hasMoreElements())
						{
							if(DefaultLog.doLog(8))
								DefaultLog.log(this, 8, "Going Inside: " + pinArray + "[*]");

							if(evaluate((FList) values.nextElement(), remainingFld))
								return true;
						}

						//If we have reached here, then it means that the condition is not satisfied.
						//Interpret this as a false condition.
						return false;
					}
					else
					{
						int index = Integer.parseInt(tempIndex);
						event = event.getElement((ArrayField) f, index);

						if(DefaultLog.doLog(8))
							DefaultLog.log(this, 8, "Going Inside: " + pinArray + "[" + String.valueOf(index) + "]");
					}
				}
				else
				{
					event = event.get((SubStructField) f);

					if(DefaultLog.doLog(8))
						DefaultLog.log(this, 8, "Going Inside: " + pinArray + "[0]");
				}
			}
		}
		catch (Exception e)
		{
			if(DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "Exception occured while evaluating " + fieldStr + ":\n" + e);

			return false;
		}

		// Reached when the path is empty or ends on a bracketed token without naming a leaf.
		if(DefaultLog.doLog(2))
			DefaultLog.log(this, 2, "Invalid field: " + fieldStr);

		return false;
	}



	/**
	 * If mField names a filter attribute held by the handler, that value and its type ID are
	 * compared and the event is not consulted; otherwise mField is resolved as a path inside the
	 * event.
	 */
	public boolean evaluate(EventHandler eh, FList event)
	{	
		if(DefaultLog.doLog(8))
			DefaultLog.log(this, 8, "Evaluating: " + mField + " " + mOperator + " " + mValue);
		if(DefaultLog.doLog(8))
			DefaultLog.log(this, 8, "Flist: \n" + event.toString());

		try
		{
			if(eh.isAFilterAttribute(mField))
			{
				boolean isValid = evaluate(eh.getFilterAttributeTypeID(mField), eh.getFilterAttribute(mField));
				
				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, 
						"Evaluating: " + mField + ", Actual Value: " + eh.getFilterAttribute(mField).toString());
				if(DefaultLog.doLog(8))
					DefaultLog.log(this, 8, "Result: " + String.valueOf(isValid));
				
				return isValid;
			}
			else
			{
				return evaluate(event, mField);
			}
		}
		catch (Exception e)
		{
			if(DefaultLog.doLog(2))
				DefaultLog.log(this, 2, "Exception occured while evaluating " + mField + ":\n" + e);
		}

		return false;
	}



	/**
	 * A leaf has no children, so each of these child-list operations always throws.
	 */
	public void add(IExpression expression) throws EBufException
	{
		throw new EBufException(16, 4,
			"Invalid Operation add(IExpression) on BooleanExpression.");
	}



	public IExpression subExpression(int i) throws EBufException
	{
		throw new EBufException(16, 4,
			"Invalid Operation subExpression(int) on BooleanExpression.");
	}



	public Vector subExpressions() throws EBufException
	{
		throw new EBufException(16, 4,
			"Invalid Operation subExpressions() on BooleanExpression.");
	}



	public int subEntries() throws EBufException
	{
		throw new EBufException(16, 4,
			"Invalid Operation subEntries() on BooleanExpression.");
	}
}
