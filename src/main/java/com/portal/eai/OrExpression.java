package com.portal.eai;

import com.portal.pcm.DefaultLog;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;

/** 
 * Implementation of IExpression interface to process an or expression
 */

class OrExpression extends CompositeExpression {

  /** 
   * This method will iterate though each expression and return true if any of
   * the expressions is true
   */

  public boolean evaluate(EventHandler eventHandler, FList flist) {
    // Stops at the first true sub-expression, so later ones are not evaluated.
    try {
      int max = subEntries();
      for (int i = 0; i < max; i++) {
        if (subExpression(i).evaluate(eventHandler, flist)) {
          return true;
        }
      }
    } catch (EBufException e) {
      if (DefaultLog.doLog(2)) {
        DefaultLog.log(this, 2, "Exception occured:\n" + e);
      }
    }
    // Reached when no sub-expression is true, when there are none, or after an EBufException has
    // been logged.
    return false;
  } /* evaluate() */
} /* class OrExpression */
