/*
 * Checks business events whose data comes from objects stored in the host context and found
 * through Search elements, together with sub-elements, array data and nested ExtendedInfo.
 * twoAccounts stores two /account objects with ids 42 and 43. Both are linked to account 42, and
 * each has a name array holding two phones. Most tests publish to an XML publisher and an FLIST
 * publisher and compare the XML text and the payload flist field by field. One test publishes XML
 * only, to check where a search value comes from and that a search without a value adds nothing.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.ACCOUNT;
import static com.portal.eai.TestHost.event;
import static com.portal.eai.TestHost.flist;
import static com.portal.eai.TestHost.payload;
import static com.portal.eai.TestHost.start;
import static com.portal.eai.TestHost.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.portal.js.JSServerContext;
import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.SparseArray;
import com.portal.pcm.fields.FldAccountNo;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldFirstName;
import com.portal.pcm.fields.FldInheritedInfo;
import com.portal.pcm.fields.FldNameinfo;
import com.portal.pcm.fields.FldPhone;
import com.portal.pcm.fields.FldPhones;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldStatus;
import com.portal.pcm.fields.FldString;

import org.junit.jupiter.api.Test;

/** Business data read through the host's search, sub-elements and extended info. */
class DatabaseDataTest {

	/**
	 * A second account with id 43, so a search on PIN_FLD_ACCOUNT_OBJ, which both objects share,
	 * matches two rows.
	 */
	static final Poid OTHER = new Poid(1, 43, "/account");

	/** Publishers of the business event: 0.0.0.1 in XML, 0.0.0.2 in FLIST. */
	private static String toBoth(String businessEvent) {
		// The tests expect the XML message at index 0 and the FLIST message at index 1 of the
		// published list.
		return "<Publisher DB=\"0.0.0.1\">" + businessEvent + "</Publisher><Publisher DB=\"0.0.0.2\" Format=\"FLIST\">"
				+ businessEvent + "</Publisher>";
	}

	private static JSServerContext twoAccounts() {
		JSServerContext ctx = new JSServerContext(1);
		for (Poid poid : new Poid[] { ACCOUNT, OTHER }) {
			// Account numbers follow the poid id, giving A-42 and A-43. The first names Ada and Bo
			// tell the two rows apart in search results.
			FList object = flist(FldPoid.getInst(), poid, FldAccountNo.getInst(), "A-" + poid.getId(),
					FldFirstName.getInst(), poid == ACCOUNT ? "Ada" : "Bo", FldAccountObj.getInst(), ACCOUNT);
			FList name = flist(FldFirstName.getInst(), "Ada");
			// Phones at element ids 0 and 2 leave id 1 empty, which the ExtendedInfo test checks.
			name.setElement(FldPhones.getInst(), 0, flist(FldPhone.getInst(), "555"));
			name.setElement(FldPhones.getInst(), 2, flist(FldPhone.getInst(), "556"));
			object.setElement(FldNameinfo.getInst(), 1, name);
			ctx.addObject(object);
		}
		return ctx;
	}

	@Test
	void storedObjectFeedsTheBusinessEventAndItsSubElements() throws Exception {
		// AccountInfo reads the stored account whose PIN_FLD_POID equals the event's
		// PIN_FLD_ACCOUNT_OBJ, and Owner searches by poid again for its own data. Change copies
		// the event's PIN_FLD_INHERITED_INFO substruct, and only on /event/update.
		PublishHandler handler = start(toBoth("AccountInfo"), """
				<Owner Source="/account" Tag="Owner" PinFld="PIN_FLD_NAMEINFO">
				  <Search SearchFld="PIN_FLD_POID" SearchVal="PIN_FLD_POID"/>
				  <Field PinFld="PIN_FLD_FIRST_NAME" Tag="FirstName"/>
				</Owner>
				<Change Source="EVENT" Tag="Change" PinFld="PIN_FLD_INHERITED_INFO" DataFrom="PIN_FLD_INHERITED_INFO">
				  <Field PinFld="PIN_FLD_STATUS" Tag="Status"/>
				</Change>""", """
				<AccountInfo Source="/account" Tag="AccountInfo" StartEvent="/event/update">
				  <Search SearchFld="PIN_FLD_POID" SearchVal="PIN_FLD_ACCOUNT_OBJ"/>
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="AccountNo"/>
				  <SubElement Name="Owner"/>
				  <SubElement Name="Change" OnEvent="/event/update"/>
				</AccountInfo>""", null);
		JSServerContext ctx = twoAccounts();
		handler.opcode(ctx, 1301, 0, event("/event/update", FldAccountObj.getInst(), ACCOUNT,
				FldInheritedInfo.getInst(), flist(FldStatus.getInst(), 3)));

		// Two publishers and one business event give one message each.
		assertEquals(2, ctx.getPublished().size());
		FList xmlMessage = ctx.getPublished().get(0);
		FList flistMessage = ctx.getPublished().get(1);
		assertEquals("""
				<?xml version="1.0"?>
				<AccountInfo>
				  <AccountNo>A-42</AccountNo>
				  <Owner>
				    <FirstName>Ada</FirstName>
				  </Owner>
				  <Change>
				    <Status>3</Status>
				  </Change>
				</AccountInfo>
				""", xml(xmlMessage));
		// The FLIST payload names the business event in PIN_FLD_STRING and has no PIN_FLD_POID.
		// Owner's data sits at element 0 of PIN_FLD_NAMEINFO, and Change's status sits in the
		// PIN_FLD_INHERITED_INFO substruct.
		FList payload = payload(flistMessage);
		assertEquals("AccountInfo", payload.get(FldString.getInst()));
		assertNull(payload.get(FldPoid.getInst()));
		assertEquals("A-42", payload.get(FldAccountNo.getInst()));
		assertEquals("Ada", payload.getElement(FldNameinfo.getInst(), 0).get(FldFirstName.getInst()));
		assertEquals(3, payload.get(FldInheritedInfo.getInst()).get(FldStatus.getInst()));
	}

	@Test
	void arrayDataFromGivesEachElementWithItsIdOrOnlyTheOneNamedAndEachSearchRowItsOwnEntry() throws Exception {
		// Name copies every element of the event's PIN_FLD_NAMEINFO with its id, and Fifth takes
		// only element 5. Holder searches accounts by PIN_FLD_ACCOUNT_OBJ, which matches both
		// stored objects.
		PublishHandler handler = start(toBoth("Names"), """
				<Name Source="EVENT" Tag="Name" PinFld="PIN_FLD_NAMEINFO" DataFrom="PIN_FLD_NAMEINFO" UseElementId="1">
				  <Field PinFld="PIN_FLD_FIRST_NAME" Tag="First"/>
				</Name>
				<Fifth Source="EVENT" Tag="Fifth" DataFrom="PIN_FLD_NAMEINFO" UseOnlyElement="5">
				  <Field PinFld="PIN_FLD_FIRST_NAME" Tag="First"/>
				</Fifth>
				<Holder Source="/account" Tag="Holder" PinFld="PIN_FLD_PHONES" UseElementId="1">
				  <Search SearchFld="PIN_FLD_ACCOUNT_OBJ" SearchVal="PIN_FLD_ACCOUNT_OBJ"/>
				  <Field PinFld="PIN_FLD_FIRST_NAME" Tag="First"/>
				</Holder>""", """
				<Names Source="EVENT" Tag="Names" StartEvent="/event/names">
				  <SubElement Name="Name"/>
				  <SubElement Name="Fifth" OnEvent="/event/names"/>
				  <SubElement Name="Holder" OnEvent="/event/names"/>
				</Names>""", null);
		JSServerContext ctx = twoAccounts();
		FList event = event("/event/names", FldAccountObj.getInst(), ACCOUNT);
		// Element 5 is set before element 3, yet the expected XML lists ElementId 3 first.
		event.setElement(FldNameinfo.getInst(), 5, flist(FldFirstName.getInst(), "Cy"));
		event.setElement(FldNameinfo.getInst(), 3, flist(FldFirstName.getInst(), "Bo"));
		handler.opcode(ctx, 1301, 0, event);

		// The two Holder elements are the two search rows, Ada from account 42 and Bo from account
		// 43.
		assertEquals("""
				<?xml version="1.0"?>
				<Names>
				  <Name ElementId="3">
				    <First>Bo</First>
				  </Name>
				  <Name ElementId="5">
				    <First>Cy</First>
				  </Name>
				  <Fifth>
				    <First>Cy</First>
				  </Fifth>
				  <Holder>
				    <First>Ada</First>
				  </Holder>
				  <Holder>
				    <First>Bo</First>
				  </Holder>
				</Names>
				""", xml(ctx.getPublished().get(0)));
		FList payload = payload(ctx.getPublished().get(1));
		assertEquals("Bo", payload.getElement(FldNameinfo.getInst(), 3).get(FldFirstName.getInst()));
		assertEquals("Cy", payload.getElement(FldNameinfo.getInst(), 5).get(FldFirstName.getInst()));
		// The FLIST array holds ids 3 and 5 and nothing else.
		assertEquals(2, payload.get(FldNameinfo.getInst()).getSize());
		// In FLIST form Holder's rows go under PIN_FLD_PHONES, and element 1 holds Bo from the
		// second row.
		assertEquals("Bo", payload.getElement(FldPhones.getInst(), 1).get(FldFirstName.getInst()));
	}

	@Test
	void searchValueComesFromASubstructOrTheFirstArrayElementAndAMissingOneAddsNothing() throws Exception {
		// Other takes its search value from the event's PIN_FLD_INHERITED_INFO substruct and Owner
		// takes its value from the PIN_FLD_NAMEINFO array. Neither Search names a SearchFld.
		PublishHandler handler = start("<Publisher DB=\"0.0.0.1\">Owner</Publisher>", """
				<Other Source="/account" Tag="Other">
				  <Search SearchVal="PIN_FLD_ACCOUNT_OBJ" SearchValFrom="PIN_FLD_INHERITED_INFO"/>
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
				</Other>""", """
				<Owner Source="/account" Tag="Owner" StartEvent="/event/pay">
				  <Search SearchVal="PIN_FLD_ACCOUNT_OBJ" SearchValFrom="PIN_FLD_NAMEINFO"/>
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
				  <SubElement Name="Other" OnEvent="/event/pay"/>
				</Owner>""", null);
		JSServerContext ctx = twoAccounts();
		FList pay = event("/event/pay", FldInheritedInfo.getInst(), flist(FldAccountObj.getInst(), ACCOUNT));
		// Element 4 points to account 42 and element 2 to account 43. The expected A-43 shows that
		// element 2, though set after element 4, counts as the first element.
		pay.setElement(FldNameinfo.getInst(), 4, flist(FldAccountObj.getInst(), ACCOUNT));
		pay.setElement(FldNameinfo.getInst(), 2, flist(FldAccountObj.getInst(), OTHER));
		handler.opcode(ctx, 1301, 0, pay);
		// This event's substruct has no PIN_FLD_ACCOUNT_OBJ and its array is empty, so neither
		// search has a value.
		handler.opcode(ctx, 1301, 0, event("/event/pay", FldInheritedInfo.getInst(), flist(FldFirstName.getInst(), "Ada"),
				FldNameinfo.getInst(), new SparseArray()));

		assertEquals("""
				<?xml version="1.0"?>
				<Owner>
				  <No>A-43</No>
				  <Other>
				    <No>A-42</No>
				  </Other>
				</Owner>
				""", xml(ctx.getPublished().get(0)));
		// With no search value, Owner is published as an empty element and Other does not appear.
		assertEquals("<?xml version=\"1.0\"?>\n<Owner/>\n", xml(ctx.getPublished().get(1)));
	}

	@Test
	void nestedExtendedInfoIsPublishedInXmlAndFlist() throws Exception {
		// Person searches by the event's PIN_FLD_ACCOUNT_OBJ alone. Through two ExtendedInfo
		// levels it nests the account's name array and, inside each name, its phones.
		PublishHandler handler = start(toBoth("Contact"), """
				<Person Source="/account" Tag="Person" PinFld="PIN_FLD_INHERITED_INFO">
				  <Search SearchVal="PIN_FLD_ACCOUNT_OBJ"/>
				  <Field PinFld="PIN_FLD_ACCOUNT_NO" Tag="No"/>
				  <ExtendedInfo PinFld="PIN_FLD_NAMEINFO" Tag="Name" UseElementId="1">
				    <Field PinFld="PIN_FLD_FIRST_NAME" Tag="First"/>
				    <ExtendedInfo PinFld="PIN_FLD_PHONES" Tag="Phone">
				      <Field PinFld="PIN_FLD_PHONE" Tag="Number"/>
				    </ExtendedInfo>
				  </ExtendedInfo>
				</Person>""", """
				<Contact Source="EVENT" Tag="Contact" StartEvent="/event/contact">
				  <SubElement Name="Person"/>
				</Contact>""", null);
		JSServerContext ctx = twoAccounts();
		handler.opcode(ctx, 1301, 0, event("/event/contact", FldAccountObj.getInst(), ACCOUNT));

		// Name carries ElementId because UseElementId is set on it, while the Phone level has no
		// ElementId.
		assertEquals("""
				<?xml version="1.0"?>
				<Contact>
				  <Person>
				    <No>A-42</No>
				    <Name ElementId="1">
				      <First>Ada</First>
				      <Phone>
				        <Number>555</Number>
				      </Phone>
				      <Phone>
				        <Number>556</Number>
				      </Phone>
				    </Name>
				  </Person>
				</Contact>
				""", xml(ctx.getPublished().get(0)));
		// In FLIST form Person sits in the payload's PIN_FLD_INHERITED_INFO, the PinFld it is
		// configured with.
		FList person = payload(ctx.getPublished().get(1)).get(FldInheritedInfo.getInst());
		assertEquals("A-42", person.get(FldAccountNo.getInst()));
		FList name = person.getElement(FldNameinfo.getInst(), 1);
		assertEquals("Ada", name.get(FldFirstName.getInst()));
		// The phones keep their element ids 0 and 2, so id 1 stays empty.
		assertEquals("556", name.getElement(FldPhones.getInst(), 2).get(FldPhone.getInst()));
		assertNull(name.getElement(FldPhones.getInst(), 1));
	}
}
