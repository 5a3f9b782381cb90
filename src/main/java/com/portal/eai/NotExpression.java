/*
 * Reports the opposite of the parent class's evaluate for the same handler and flist.
 */
package com.portal.eai;

import com.portal.pcm.FList;

class NotExpression extends AndExpression {

  public boolean evaluate(EventHandler eventHandler, FList flist) {
    return !super.evaluate(eventHandler, flist);
  }
}
