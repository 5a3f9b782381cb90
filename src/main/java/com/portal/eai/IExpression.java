/*
 * Contract for an expression node: it tests an event flist on behalf of an EventHandler and keeps
 * sub-expressions that can be added and read back by index.
 */
package com.portal.eai;

import com.portal.pcm.EBufException;
import com.portal.pcm.FList;

import java.util.Vector;

interface IExpression {
  public boolean evaluate(EventHandler eventHandler, FList flist);
  public void add(IExpression e) throws EBufException;
  public IExpression subExpression(int i) throws EBufException;
  public Vector subExpressions() throws EBufException;
  public int subEntries() throws EBufException;
} /* interface IExpression */
