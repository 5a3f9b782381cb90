/*
 * Runs ConfigMerge.main on two written configuration files, then checks the merged file and the
 * printed output. The first test parses the result with the XML4J parser. Both files define Big
 * with different bodies, so the merge keeps the first file's Big and renames the second file's
 * copy to Big_2, rewriting every reference the second file makes to it. Publishers with the same
 * DB are merged, and the events and elements of both files are kept. The second test merges a file
 * with itself and expects the printed report to flag a SubElement that has no Name.
 */
package com.portal.eai;

import static com.portal.eai.TestHost.printed;
import static com.portal.eai.TestHost.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.TXElement;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** ConfigMerge writes the merge of two configuration files and validates it. */
class ConfigMergeTest {

	/** The publisher's events, as a set of trimmed entries. */
	private static Set<String> events(TXElement publisher) {
		// Splitting the publisher's text on commas and trimming each part makes the comparison
		// ignore the order and spacing of entries.
		Set<String> events = new HashSet<>();
		for (String event : publisher.getFirstChild().getNodeValue().split(","))
			events.add(event.trim());
		return events;
	}

	/** The second file's conditions stand with no white space between them. */
	@Test
	void mergeKeepsBothFilesAndRenamesTheSecondFilesConflictingCondition() throws Throwable {
		// The first file defines Big as an amount over 100 and uses it as a suffix after Pay.
		String first = write("target/merge1.xml", """
				<Publisher DB="0.0.0.1">Pay Condition=Big</Publisher>""",
				"<Line Source=\"EVENT\" Tag=\"Line\"/>",
				"<Pay Source=\"EVENT\" Tag=\"Pay\" StartEvent=\"/event/pay\"><SubElement Name=\"Line\"/></Pay>",
				"<Big><BooleanExpression PinFld=\"PIN_FLD_AMOUNT\" Operator=\"GT\" Value=\"100\"/></Big>");
		String second = write("target/merge2.xml", """
				<Publisher DB="0.0.0.1">Refund Condition=Big</Publisher>
				<Publisher DB="0.0.0.2" Condition="Big">Refund Condition=Big, Pay</Publisher>""",
				"<Note Source=\"EVENT\" Tag=\"Note\"/>",
				"<Refund Source=\"EVENT\" Tag=\"Refund\" StartEvent=\"/event/refund\"><SubElement Name=\"Note\"/></Refund>",
				"<Big><BooleanExpression PinFld=\"PIN_FLD_AMOUNT\" Operator=\"GT\" Value=\"500\"/></Big>"
						+ "<Small><BooleanExpression PinFld=\"PIN_FLD_AMOUNT\" Operator=\"LT\" Value=\"5\"/></Small>");
		// printed captures what the merge writes to System.out, including the line that reports
		// whether the result is valid.
		String out = printed(() -> ConfigMerge.main(new String[] { first, second, "target/merged.xml" }));

		assertTrue(out.contains("target/merged.xml is a valid configuration."));
		TXElement root;
		try (InputStream in = new FileInputStream("target/merged.xml")) {
			root = (TXElement) new Parser("merged").readStream(in).getDocumentElement();
		}
		TXElement conditions = root.getElementNamed("ConditionDefs");
		// The first file's Big keeps its name and its value of 100. The second file's Big becomes
		// Big_2, and Small, which clashes with nothing, keeps its name.
		assertEquals("100", conditions.getElementNamed("Big").getElementNamed("BooleanExpression").getAttribute("Value"));
		assertEquals("500", conditions.getElementNamed("Big_2").getElementNamed("BooleanExpression").getAttribute("Value"));
		assertEquals("5", conditions.getElementNamed("Small").getElementNamed("BooleanExpression").getAttribute("Value"));
		TXElement publishers = root.getElementNamed("PublisherDefs");
		assertEquals(2, publishers.getElementsNamed("Publisher").getLength());
		for (int i = 0; i < 2; i++) {
			TXElement publisher = (TXElement) publishers.getElementsNamed("Publisher").item(i);
			assertEquals(publisher.getAttribute("DB").equals("0.0.0.1")
					? Set.of("Pay Condition=Big", "Refund Condition=Big_2")
					: Set.of("Refund Condition=Big_2", "Pay"), events(publisher));
			// DOM getAttribute returns an empty string for an absent attribute, as on the first
			// file's publisher.
			assertEquals(publisher.getAttribute("DB").equals("0.0.0.1") ? "" : "Big_2", publisher.getAttribute("Condition"));
		}
		// Refund and Pay each appear once among the event definitions.
		assertEquals(2, root.getElementNamed("EventDefs").getElementsNamed("Refund").getLength()
				+ root.getElementNamed("EventDefs").getElementsNamed("Pay").getLength());
		TXElement elements = root.getElementNamed("ElementDefs");
		assertEquals(2, elements.getElementsNamed("Line").getLength() + elements.getElementsNamed("Note").getLength());
	}

	@Test
	void eventInBothFilesWithAnUnnamedSubElementIsMergedAndReported() throws Throwable {
		// The same file is given as both inputs, so Pay is defined twice and its SubElement has no
		// Name attribute.
		String file = write("target/merge3.xml", "<Publisher DB=\"0.0.0.1\">Pay</Publisher>", "",
				"<Pay Source=\"EVENT\" Tag=\"Pay\" StartEvent=\"/event/pay\"><SubElement/></Pay>", null);
		assertTrue(printed(() -> ConfigMerge.main(new String[] { file, file, "target/merged.xml" }))
				.contains("Mandatory tag Name missing for a SubElement of Pay."));
	}
}
