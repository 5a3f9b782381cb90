/*
 * Checks business events that start on one notification event and are published only when a later
 * end event arrives. The open event leaves an Order and an Audit event pending, and both carry the
 * account number from that open event. A close on the same context completes Order, with the
 * status of that close in its Close sub-element, and an audit event completes Audit. Pending state
 * on one context is not seen on another, and a transaction abort drops whatever is pending.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.entryFor;
import static com.portal.eai.TestHost.event;
import static com.portal.eai.TestHost.start;
import static com.portal.eai.TestHost.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.portal.js.JSServerContext;
import com.portal.pcm.fields.FldAccountNo;
import com.portal.pcm.fields.FldStatus;

import org.junit.jupiter.api.Test;

/** Business events that start on one notification event and end on a later one. */
class BusinessEventTest {

	@Test
	void pendingBusinessEventsArePublishedAtTheirEndEventsOrDroppedOnAbort() throws Exception {
		PublishHandler handler = start("""
				<Publisher DB="0.0.0.1">Order</Publisher>
				<Publisher DB="0.0.0.2">Audit</Publisher>""", """
				<Close Source="EVENT" Tag="Close"><Field PinFld="PIN_FLD_STATUS" Tag="Status"/></Close>""", """
				<Order Source="EVENT" Tag="Order" StartEvent="/event/open" EndEvent="/event/close">
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
				  <SubElement Name="Close" OnEvent="/event/close"/>
				</Order>
				<Audit Source="EVENT" Tag="Audit" StartEvent="/event/open" EndEvent="/event/audit">
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
				</Audit>""", null);
		JSServerContext ctx = new JSServerContext(1);
		JSServerContext second = new JSServerContext(1);

		handler.opcode(ctx, 1301, 0, event("/event/open", FldAccountNo.getInst(), "A-1"));
		// This close comes on the second context, where nothing is pending, so it publishes
		// nothing on either context, as the assertions check.
		handler.opcode(second, 1301, 0, event("/event/close", FldStatus.getInst(), 9));
		assertTrue(ctx.getPublished().isEmpty());
		// The expected Order carries status 5 from this close, not the 9 sent on the other
		// context.
		handler.opcode(ctx, 1301, 0, event("/event/close", FldStatus.getInst(), 5));
		handler.opcode(ctx, 1301, 0, event("/event/audit"));
		// aborted: nothing is published at the later end events
		handler.opcode(ctx, 1301, 0, event("/event/open", FldAccountNo.getInst(), "A-2"));
		handler.opcode(ctx, 1301, 0, event("/event/notification/transaction/abort"));
		handler.opcode(ctx, 1301, 0, event("/event/close", FldStatus.getInst(), 6));
		handler.opcode(ctx, 1301, 0, event("/event/audit"));

		assertTrue(second.getPublished().isEmpty());
		// There are two messages, Order and Audit from the A-1 run; the aborted A-2 run adds none.
		assertEquals(2, ctx.getPublished().size());
		assertEquals("""
				<?xml version="1.0"?>
				<Order>
				  <No>A-1</No>
				  <Close>
				    <Status>5</Status>
				  </Close>
				</Order>
				""", xml(ctx.getPublished().get(0)));
		// Audit goes into publisher 2's entry, and its No still reads A-1 from the open event that
		// started it.
		assertNotNull(entryFor(ctx.getPublished().get(1), 2));
		assertTrue(xml(ctx.getPublished().get(1)).contains("<Audit>\n  <No>A-1</No>"));
	}
}
