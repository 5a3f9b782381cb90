/*
 * Exercises the conditions that decide which publishers receive a business event. Each test
 * configures Pay, which copies many fields, then sends /event/pay notifications and checks what is
 * published. The first test attaches conditions in two ways, as a Publisher attribute and as a
 * suffix after the event name. The other tests use passes, which gives one publisher condition C
 * and counts exactly one published message as passing. They cover comparisons for each field type,
 * Not and Or trees, array paths and the opcode flags.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.ACCOUNT;
import static com.portal.eai.TestHost.entryFor;
import static com.portal.eai.TestHost.event;
import static com.portal.eai.TestHost.flist;
import static com.portal.eai.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.portal.js.JSServerContext;
import com.portal.pcm.FList;
import com.portal.pcm.fields.FldAccountNo;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldAmount;
import com.portal.pcm.fields.FldCreatedT;
import com.portal.pcm.fields.FldFirstName;
import com.portal.pcm.fields.FldFlags;
import com.portal.pcm.fields.FldInheritedInfo;
import com.portal.pcm.fields.FldNameinfo;
import com.portal.pcm.fields.FldStatus;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Conditions decide which publishers receive a business event. */
class ConditionTest {

	/**
	 * Pay copies one field of each type that the expressions compare, so one event definition
	 * serves every condition check.
	 */
	static final String PAY = """
			<Pay Source="EVENT" Tag="Pay" StartEvent="/event/pay">
			  <Field PinFld="PIN_FLD_FLAGS" Tag="Flags"/>
			  <Field PinFld="PIN_FLD_STATUS" Tag="Status"/>
			  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
			  <Field PinFld="PIN_FLD_ACCOUNT_OBJ" Tag="Account"/>
			  <Field PinFld="PIN_FLD_CREATED_T" Tag="Created"/>
			  <Field PinFld="PIN_FLD_AMOUNT" Tag="Amount"/>
			  <Field PinFld="PIN_FLD_NAMEINFO" Tag="Names"/>
			  <Field PinFld="PIN_FLD_INHERITED_INFO" Tag="Info"/>
			</Pay>""";

	@Test
	void publisherAndEventConditionsEachHoldBackOneEvent() throws Exception {
		// Publisher 1 filters through its Condition attribute and publisher 2 through the
		// Condition= suffix after the event name. Publisher 3 names a condition that ConditionDefs
		// never defines.
		PublishHandler handler = start("""
				<Publisher DB="0.0.0.1" Condition="Big">Pay</Publisher>
				<Publisher DB="0.0.0.2">Pay Condition=Active</Publisher>
				<Publisher DB="0.0.0.3" Condition="Undefined">Pay</Publisher>""", "", PAY, """
				<Big><BooleanExpression PinFld="PIN_FLD_AMOUNT" Operator="GT" Value="100"/></Big>
				<Active><BooleanExpression PinFld="PIN_FLD_STATUS" Operator="EQ" Value="1"/></Active>""");
		JSServerContext ctx = new JSServerContext(1);
		// Amount 250 with status 0 meets only Big, and amount 20 with status 1 meets only Active,
		// so each event is held back from exactly one publisher.
		handler.opcode(ctx, 1301, 0,
				event("/event/pay", FldAmount.getInst(), new BigDecimal(250), FldStatus.getInst(), 0));
		handler.opcode(ctx, 1301, 0,
				event("/event/pay", FldAmount.getInst(), new BigDecimal(20), FldStatus.getInst(), 1));

		// Each event still produces one message because publisher 3 takes both events. The entries
		// inside a message show which publishers received it.
		FList big = ctx.getPublished().get(0);
		FList active = ctx.getPublished().get(1);
		assertNotNull(entryFor(big, 1));
		assertNull(entryFor(big, 2));
		assertNull(entryFor(active, 1));
		assertNotNull(entryFor(active, 2));
		// a condition with no definition is ignored
		assertNotNull(entryFor(big, 3));
		assertNotNull(entryFor(active, 3));
	}

	/** Whether condition C lets a Pay event with these flags and fields through. */
	private static boolean passes(String condition, int flags, Object... fieldsAndValues) throws Exception {
		// Each call starts a new handler with one FLIST publisher whose condition C wraps the
		// expression under test.
		PublishHandler handler = start("<Publisher DB=\"0.0.0.1\" Format=\"FLIST\" Condition=\"C\">Pay</Publisher>",
				"", PAY, "<C>" + condition + "</C>");
		JSServerContext ctx = new JSServerContext(1);
		// flags goes in as the opcode's flag argument, which OP_FLAGS expressions read.
		handler.opcode(ctx, 1301, flags, event("/event/pay", fieldsAndValues));
		// One message means the condition let the event through, and none means it held the event
		// back.
		return ctx.getPublished().size() == 1;
	}

	private static String bool(String pinFld, String operator, String value) {
		return "<BooleanExpression PinFld=\"" + pinFld + "\" Operator=\"" + operator + "\" Value=\"" + value + "\"/>";
	}

	@Test
	void booleanExpressionsCompareEachFieldType() throws Exception {
		// 0x10 is hexadecimal for 16, so EQ holds, while LT 16 fails against 16.
		assertTrue(passes(bool("PIN_FLD_FLAGS", "EQ", "0x10"), 0, FldFlags.getInst(), 16));
		assertFalse(passes(bool("PIN_FLD_FLAGS", "LT", "16"), 0, FldFlags.getInst(), 16));
		assertTrue(passes(bool("PIN_FLD_STATUS", "GE", "3"), 0, FldStatus.getInst(), 3));
		// A-2 sorts after A-1, yet the test expects GT to be false on these strings while NE
		// holds.
		assertTrue(passes(bool("PIN_FLD_ACCOUNT_NO", "NE", "A-1"), 0, FldAccountNo.getInst(), "A-2"));
		assertFalse(passes(bool("PIN_FLD_ACCOUNT_NO", "GT", "A-1"), 0, FldAccountNo.getInst(), "A-2"));
		// The poid is written in the same text form that the XML messages show for the account.
		assertTrue(passes(bool("PIN_FLD_ACCOUNT_OBJ", "EQ", "0.0.0.1 /account 42 0"), 0,
				FldAccountObj.getInst(), ACCOUNT));
		// CHECK-TYPE compares only the poid's type, and CHECK-ID compares its id, which here is 43
		// against 42 and so fails.
		assertTrue(passes(bool("PIN_FLD_ACCOUNT_OBJ", "CHECK-TYPE", "/account"), 0, FldAccountObj.getInst(), ACCOUNT));
		assertFalse(passes(bool("PIN_FLD_ACCOUNT_OBJ", "CHECK-ID", "43"), 0, FldAccountObj.getInst(), ACCOUNT));
		// timestamps are configured in seconds
		assertTrue(passes(bool("PIN_FLD_CREATED_T", "EQ", "60"), 0, FldCreatedT.getInst(), new Date(60000)));
		// 60000 ms is exactly 60 s, so GT 60 fails where EQ 60 held.
		assertFalse(passes(bool("PIN_FLD_CREATED_T", "GT", "60"), 0, FldCreatedT.getInst(), new Date(60000)));
		// Decimals compare by value: 10.25 is at most 10.5.
		assertTrue(passes(bool("PIN_FLD_AMOUNT", "LE", "10.5"), 0, FldAmount.getInst(), new BigDecimal("10.25")));
		// an unknown operator, an unsupported field type or a missing field gives false
		assertFalse(passes(bool("PIN_FLD_STATUS", "ABOUT", "3"), 0, FldStatus.getInst(), 3));
		// PIN_FLD_INHERITED_INFO holds an flist, which has no value to compare.
		assertFalse(passes(bool("PIN_FLD_INHERITED_INFO", "EQ", "3"), 0, FldInheritedInfo.getInst(), flist()));
		// No fields are passed, so PIN_FLD_STATUS is absent from the event.
		assertFalse(passes(bool("PIN_FLD_STATUS", "EQ", "3"), 0));
	}

	@Test
	void treesPathsAndOpFlags() throws Exception {
		// Both top-level children must hold: the status is not 9, and either the amount is at
		// least 1000 or the account number is VIP.
		String tree = "<NotExpression>" + bool("PIN_FLD_STATUS", "EQ", "9") + "</NotExpression><OrExpression>"
				+ bool("PIN_FLD_AMOUNT", "GE", "1000") + bool("PIN_FLD_ACCOUNT_NO", "EQ", "VIP") + "</OrExpression>";
		assertTrue(passes(tree, 0, FldStatus.getInst(), 0, FldAmount.getInst(), new BigDecimal(1000)));
		assertTrue(passes(tree, 0, FldStatus.getInst(), 0, FldAccountNo.getInst(), "VIP"));
		assertFalse(passes(tree, 0, FldStatus.getInst(), 0, FldAccountNo.getInst(), "x"));
		assertFalse(passes(tree, 0, FldStatus.getInst(), 9, FldAccountNo.getInst(), "VIP"));

		// Element ids 3 and 5 leave gaps, and the raw array is passed so that the event carries
		// the same ids.
		FList names = flist();
		names.setElement(FldNameinfo.getInst(), 3, flist(FldFirstName.getInst(), "Bo"));
		names.setElement(FldNameinfo.getInst(), 5, flist(FldFirstName.getInst(), "Cy"));
		Object array = names.get(FldNameinfo.getInst());
		// [*] holds if any element matches; Cy sits at id 5, and Di is in no element.
		assertTrue(passes(bool("PIN_FLD_NAMEINFO[*].PIN_FLD_FIRST_NAME", "EQ", "Cy"), 0, FldNameinfo.getInst(), array));
		assertFalse(passes(bool("PIN_FLD_NAMEINFO[*].PIN_FLD_FIRST_NAME", "EQ", "Di"), 0, FldNameinfo.getInst(), array));
		// [3] and [5] select elements by id. Bo is found at 3 but not at 5, which holds Cy.
		assertTrue(passes(bool("PIN_FLD_NAMEINFO[3].PIN_FLD_FIRST_NAME", "EQ", "Bo"), 0, FldNameinfo.getInst(), array));
		assertFalse(passes(bool("PIN_FLD_NAMEINFO[5].PIN_FLD_FIRST_NAME", "EQ", "Bo"), 0, FldNameinfo.getInst(), array));
		// A substruct is addressed with index [0].
		assertTrue(passes(bool("PIN_FLD_INHERITED_INFO[0].PIN_FLD_STATUS", "EQ", "2"), 0,
				FldInheritedInfo.getInst(), flist(FldStatus.getInst(), 2)));

		// Flags 5 is binary 101, so bit 0x4 is set and 0x2 is not.
		assertTrue(passes(bool("OP_FLAGS", "CHECK-BITS", "0x4"), 5));
		assertFalse(passes(bool("OP_FLAGS", "CHECK-BITS", "0x2"), 5));
	}
}
