/*
 * Checks the publishing of fields copied straight from the notification event, in XML and FLIST
 * form, and the cases the handler refuses or passes through. A published message carries one
 * PIN_FLD_POIDS entry per publisher, which entryFor finds by database number, and the business
 * event payload under PIN_FLD_EXTENDED_INFO. The last test expects EBufException in three cases:
 * before initialize, after initialize with a configuration that names an unknown field, and for
 * opcode 1300. Events that start no business event, or one with no publisher, come back and
 * publish nothing.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.ACCOUNT;
import static com.portal.eai.TestHost.entryFor;
import static com.portal.eai.TestHost.event;
import static com.portal.eai.TestHost.payload;
import static com.portal.eai.TestHost.start;
import static com.portal.eai.TestHost.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.portal.js.JSServerContext;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldAccountNo;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldCreatedT;
import com.portal.pcm.fields.FldExtendedInfo;
import com.portal.pcm.fields.FldInheritedInfo;
import com.portal.pcm.fields.FldObject;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldString;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** Publishing an event's own data, and what the handler refuses. */
class PublishHandlerTest {

	/**
	 * Besides its two event fields, CustCreate adds a DOCTYPE through DTD and a constant Version
	 * attribute on the root.
	 */
	static final String CUST_CREATE = """
			<CustCreate Source="EVENT" Tag="CustomerCreate" DTD="cust.dtd" StartEvent="/event/create">
			  <Attribute Tag="Version" Value="2"/>
			  <Field PinFld="PIN_FLD_ACCOUNT_OBJ" Tag="Account"/>
			  <Field PinFld="PIN_FLD_CREATED_T" Tag="Created"/>
			</CustCreate>""";

	@Test
	void eventDataIsPublishedAsXmlToTheXmlPublisher() throws Exception {
		// This publisher has no Format attribute, and the expected message is XML.
		PublishHandler handler = start("<Publisher DB=\"0.0.0.1\">CustCreate</Publisher>", "", CUST_CREATE, null);
		JSServerContext ctx = new JSServerContext(1);
		// 86400000 ms is 24 × 60 × 60 × 1000, which is one day after the epoch. TestHost sets the
		// default zone to UTC, so the expected time carries no offset.
		handler.opcode(ctx, 1301, 0,
				event("/event/create", FldAccountObj.getInst(), ACCOUNT, FldCreatedT.getInst(), new Date(86400000L)));
		handler.opcode(ctx, 1301, 0,
				event("/event/create", FldAccountObj.getInst(), ACCOUNT, FldCreatedT.getInst(), new Date(0)));

		FList message = ctx.getPublished().get(0);
		assertEquals(new Poid(1, -1, "/publish"), entryFor(message, 1).get(FldPoid.getInst()));
		assertEquals("""
				<?xml version="1.0"?>
				<!DOCTYPE CustomerCreate SYSTEM "cust.dtd">
				<CustomerCreate Version="2">
				  <Account>0.0.0.1 /account 42 0</Account>
				  <Created>1970-01-02T00:00:00Z</Created>
				</CustomerCreate>
				""", xml(message));
		// The XML message's payload still carries the account poid beside the XML string.
		assertEquals(ACCOUNT, payload(message).get(FldAccountObj.getInst()));
		// zero epoch as null: a time of 0 publishes an empty value
		assertTrue(xml(ctx.getPublished().get(1)).contains("<Created></Created>"));
		assertEquals(2, ctx.getPublished().size());
	}

	@Test
	void flistPublisherGetsTheFlistNamedAfterTheBusinessEvent() throws Exception {
		PublishHandler handler = start("<Publisher DB=\"0.0.0.2\" Format=\"FLIST\">CustCreate</Publisher>", "",
				CUST_CREATE, null);
		JSServerContext ctx = new JSServerContext(1);
		Date created = new Date(86400000L);
		handler.opcode(ctx, 1301, 0,
				event("/event/create", FldAccountObj.getInst(), ACCOUNT, FldCreatedT.getInst(), created));

		assertEquals(1, ctx.getPublished().size());
		FList message = ctx.getPublished().get(0);
		// The database here is 2, matching DB 0.0.0.2.
		assertEquals(new Poid(2, -1, "/publish"), entryFor(message, 2).get(FldPoid.getInst()));
		FList payload = payload(message);
		assertEquals("CustCreate", payload.get(FldString.getInst()));
		assertEquals(ACCOUNT, payload.get(FldAccountObj.getInst()));
		// In FLIST form the date comes back as an equal Date value rather than as text.
		assertEquals(created, payload.get(FldCreatedT.getInst()));
	}

	@Test
	void objectPoidAndIdentifierFieldGoIntoThePublishersEntry() throws Exception {
		// Publisher 1 reads its identifier through a substruct path and publisher 2 reads it from
		// the top level. Publisher 3 has neither ObjectPoid nor IdentifierFld.
		PublishHandler handler = start("""
				<Publisher DB="0.0.0.1" Format="FLIST"><CustCreate ObjectPoid="PIN_FLD_ACCOUNT_OBJ"
				    IdentifierFld="PIN_FLD_INHERITED_INFO.PIN_FLD_ACCOUNT_NO"/></Publisher>
				<Publisher DB="0.0.0.2" Format="FLIST"><CustCreate ObjectPoid="PIN_FLD_ACCOUNT_OBJ"
				    IdentifierFld="PIN_FLD_ACCOUNT_NO"/></Publisher>
				<Publisher DB="0.0.0.3" Format="FLIST">CustCreate</Publisher>""", "", CUST_CREATE, null);
		JSServerContext ctx = new JSServerContext(1);
		handler.opcode(ctx, 1301, 0, event("/event/create", FldAccountObj.getInst(), ACCOUNT));

		FList message = ctx.getPublished().get(0);
		FList inSubstruct = entryFor(message, 1);
		assertEquals(ACCOUNT, inSubstruct.get(FldObject.getInst()));
		// The dotted path is rebuilt as nested flists under PIN_FLD_EXTENDED_INFO. The event has
		// no account number, so the value is an empty string.
		FList id = inSubstruct.get(FldExtendedInfo.getInst()).get(FldInheritedInfo.getInst());
		assertEquals("", id.get(FldAccountNo.getInst()));
		FList plain = entryFor(message, 2);
		assertEquals(ACCOUNT, plain.get(FldObject.getInst()));
		assertEquals("", plain.get(FldExtendedInfo.getInst()).get(FldAccountNo.getInst()));
		// Without ObjectPoid the entry has no PIN_FLD_OBJECT.
		assertNull(entryFor(message, 3).get(FldObject.getInst()));
	}

	@Test
	void opcodesAreRefusedBeforeInitializeAndUnhandledEventsPassThrough() throws Exception {
		JSServerContext ctx = new JSServerContext(1);
		FList create = event("/event/create", FldAccountObj.getInst(), ACCOUNT);
		// A handler that was never initialized refuses the opcode.
		assertThrows(EBufException.class, () -> new PublishHandler().opcode(ctx, 1301, 0, create));
		// An unknown PinFld does not make start throw, but the handler then refuses the opcode.
		PublishHandler failed = start("<Publisher DB=\"0.0.0.1\">CustCreate</Publisher>", "",
				CUST_CREATE.replace("PIN_FLD_CREATED_T", "PIN_FLD_NO_SUCH_FIELD"), null);
		assertThrows(EBufException.class, () -> failed.opcode(ctx, 1301, 0, create));

		PublishHandler handler = start("<Publisher DB=\"0.0.0.1\">CustCreate</Publisher>",
				"", CUST_CREATE + "<Unsubscribed Source=\"EVENT\" Tag=\"U\" StartEvent=\"/event/other\"/>", null);
		// Opcode 1300 is refused even on this handler, which started with a valid configuration.
		assertThrows(EBufException.class, () -> handler.opcode(ctx, 1300, 0, create));
		// /event/unknown starts no business event, and /event/other starts Unsubscribed, which no
		// publisher lists.
		for (String type : new String[] { "/event/unknown", "/event/other" }) {
			FList in = event(type, FldAccountObj.getInst(), ACCOUNT);
			// The returned flist keeps the input's poid, and the input keeps its account field.
			FList out = handler.opcode(ctx, 1301, 0, in);
			assertEquals(in.get(FldPoid.getInst()), out.get(FldPoid.getInst()));
			assertEquals(ACCOUNT, in.get(FldAccountObj.getInst()));
		}
		// Neither pass-through event published anything on the shared context.
		assertTrue(ctx.getPublished().isEmpty());
	}
}
