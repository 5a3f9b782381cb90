package com.portal.eai;

/**
 * Pairs an ElementHandler with the event name that triggers it.
 */
public class SubElement implements Cloneable {

    private ElementHandler m_hndlr;
    private String         m_onEvnt;

    
    /**
     * Constructs a SubElement that when triggered by onEvnt loads a handler to
     * do its processing.
     * 
     * @param hndlr
     *            Specifies the ElementHandler that will do the work.
     * @param onEvnt
     *            Specifies the event to trigger this SubElement.
     */
    SubElement(ElementHandler hndlr, String onEvnt) {
        m_hndlr = hndlr;
        m_onEvnt = onEvnt;
    }

    /**
     * Clones itself and its ElementHandler. The ElementHandler will get
     * cloned/created whenever this is cloned.
     * 
     * @return a cloned SubElement instance
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SubElement rv;

        rv = (SubElement) super.clone();
        rv.m_hndlr = m_hndlr.getClone();
        return rv;
    }

    /**
     * Gets a clone. Same functionality as clone but does not throw an
     * Exception.
     * 
     * @return null if clone called triggered an Exception, otherwise a clone is
     *         returned.
     */
    public SubElement getClone() {
        SubElement rv = null;

        try {
            rv = (SubElement) this.clone();
        }
        catch (CloneNotSupportedException e) {
        }

        return rv;
    }

    /**
     * Retrieves the handler.
     * 
     * @return This subkey's handler.
     */
    public ElementHandler getHandler() {
        return m_hndlr;
    }

    /**
     * Is the query event triggering this SubElement.
     * 
     * @return true if this object is triggered at the specified event. False
     *         otherwise.
     */
    public boolean isTriggerEvent(String event) {
        // Throws NullPointerException if constructed with a null trigger event; a null query
        // simply yields false.
        if (m_onEvnt.equals(event))
            return true;
        return false;
    }

    public String getTriggerEvent()
    {
    	return this.m_onEvnt;
    }
}
