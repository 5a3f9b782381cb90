package com.portal.eai;

/**
* An instance of this class is used to hold an event attribute.<BR>
* An EventAttribute includes:<BR>
* <DL>
* <DD>A String that identifies the event data.
* <P><DD>The text value of the attribute.
* </DL>
* <P>
* In the EAI Java Toolkit, event data is processed as a series of String
* attribute pairs.
*
* @see EventHandler
*/

public class EventAttribute {

  /**
   * Both fields are set only by the package-private constructor and never change afterwards; the
   * constructor does not check either argument for null.
   */
  private String m_tag;
  private String m_val;

/**
* Constructs an EventAttribute object.
*/
  EventAttribute(String tag, String val) {
    m_tag = tag;
    m_val = val;
  }
  
/**
* Returns the event attribute's value.
*/
  public String getValue() {
    return m_val;
  }
  
/**
* Returns the event attribute's tag.
*/
  public String getTag() {
    return m_tag;
  }
}
