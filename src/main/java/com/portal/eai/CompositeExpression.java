/*
 * Base for expressions holding an ordered list of child expressions, appended by add and read back
 * by index or as the whole Vector.
 */
package com.portal.eai;

import com.portal.pcm.EBufException;

import java.util.Vector;

abstract class CompositeExpression implements IExpression
{
	private Vector mSubExpressions;



	public CompositeExpression()
	{
		mSubExpressions = new Vector();
	}



	public void finalize()
	{
		mSubExpressions.clear();
	}



	public void add(IExpression expression) throws EBufException
	{
		mSubExpressions.addElement(expression);
	}



	public IExpression subExpression(int i) throws EBufException
	{
		return (IExpression) mSubExpressions.elementAt(i);
	}



	/**
	 * Returns the live Vector, so changes through it alter this expression.
	 */
	public Vector subExpressions() throws EBufException
	{
		return mSubExpressions;
	}



	public int subEntries() throws EBufException
	{
		return mSubExpressions.size();
	}
}
