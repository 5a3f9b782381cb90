/*
 * Checks ValidateConfig.main against configuration files put together by TestHost.write from
 * publisher, element and event sections plus the fixed CONDITIONS section. The checks compare or
 * search the text returned by TestHost.printed.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.printed;
import static com.portal.eai.TestHost.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** ValidateConfig checks a configuration file. */
class ValidateConfigTest {

	static final String ELEMENTS = "<Line Source=\"EVENT\" Tag=\"Line\"><Field PinFld=\"PIN_FLD_STATUS\" Tag=\"S\"/></Line>";
	/**
	 * Pay names the sub-element Line, so Pay depends on ELEMENTS; Refund has no sub-elements.
	 */
	static final String EVENTS = """
			<Pay Source="EVENT" Tag="Pay" StartEvent="/event/pay"><SubElement Name="Line"/></Pay>
			<Refund Source="EVENT" Tag="Refund" StartEvent="/event/refund"/>""";
	/**
	 * Big is the only condition defined, so any other condition name in a publisher fails the
	 * check.
	 */
	static final String CONDITIONS = "<Big><BooleanExpression PinFld=\"PIN_FLD_AMOUNT\" Operator=\"GT\" Value=\"1\"/></Big>";

	/**
	 * Every call rewrites the same target/validate.xml, so the checks in one test share one file
	 * path.
	 */
	private static String validate(String publishers, String elements, String events) throws Throwable {
		String file = write("target/validate.xml", publishers, elements, events, CONDITIONS);
		return printed(() -> ValidateConfig.main(new String[] { file }));
	}

	@Test
	void validFilePrintsEachPublishersEvents() throws Throwable {
		// Two publisher forms are covered: an event list given as text with a condition, and FLIST
		// format with child elements and a Condition attribute. For the second, the expected line
		// is "Pay," with a trailing comma.
		String out = validate("""
				<Publisher DB="0.0.0.1">Pay, Refund Condition=Big</Publisher>
				<Publisher DB="0.0.0.2" Format="FLIST" Condition="Big"><Pay/></Publisher>""", ELEMENTS, EVENTS);
		assertEquals("""

				Events to be published to 0.0.0.1 are Pay, Refund Condition=Big

				Events to be published to 0.0.0.2 are Pay,
				target/validate.xml is a valid configuration.

				""", out);
	}

	@Test
	void eachCheckReportsItsError() throws Throwable {
		String pub = "<Publisher DB=\"0.0.0.1\">Pay</Publisher>";
		// This file is written directly, with no PublisherDefs section at all, which is the first
		// error checked.
		Files.writeString(Path.of("target/validate.xml"), "<PayloadConfig><EventDefs/><ElementDefs/></PayloadConfig>");
		assertTrue(printed(() -> ValidateConfig.main(new String[] { "target/validate.xml" }))
				.contains("Could not find PublisherDefs element."));
		assertTrue(validate("<Publisher DB=\"0.0.0.1\">Pay Condition=Small</Publisher>", ELEMENTS, EVENTS)
				.contains("There is no condition 'Small' defined in the configuration."));
		assertTrue(validate(pub, ELEMENTS.replace("PIN_FLD_STATUS", "PIN_FLD_NO_SUCH"), EVENTS)
				.contains("Incorrect PinFld PIN_FLD_NO_SUCH specified."));
		// ELEMENTS is left empty here, so the Line sub-element that Pay names has no
		// configuration.
		assertTrue(validate(pub, "", EVENTS).contains("Configuration for Line sub-element not found."));
		assertTrue(validate(pub, ELEMENTS, EVENTS.replace("Name=\"Line\"", ""))
				.contains("Mandatory tag Name missing for a SubElement of Pay."));
		String out = validate(pub, ELEMENTS, EVENTS.replace("<Refund Source=\"EVENT\"", "<Refund"));
		assertTrue(out.contains("Mandatory tags Source and Tag missing for Refund."));
		// A file with errors ends with this summary line instead of the valid-configuration line.
		assertTrue(out.contains("Errors found in target/validate.xml file."));
	}
}
