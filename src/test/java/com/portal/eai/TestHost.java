package com.portal.eai;

import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldExtendedInfo;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldPoids;
import com.portal.pcm.fields.FldString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.jupiter.api.function.Executable;

/** What the tests share: a handler started as the host starts it, and flists to send it. */
final class TestHost {

	static final Poid ACCOUNT = new Poid(1, 42, "/account");

	static {
		// Published times must not depend on the machine's zone; this runs before any test can use
		// the class.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private TestHost() {
	}

	/** Writes a configuration of these sections to the file; no ConditionDefs when conditions is null. */
	static String write(String file, String publishers, String elements, String events, String conditions)
			throws IOException {
		// The sections always come in this order; ConditionDefs is left out when conditions is
		// null.
		Files.writeString(Path.of(file), "<PayloadConfig>\n<PublisherDefs>" + publishers
				+ "</PublisherDefs>\n<ElementDefs>" + elements + "</ElementDefs>\n<EventDefs>" + events
				+ "</EventDefs>\n" + (conditions == null ? "" : "<ConditionDefs>" + conditions + "</ConditionDefs>\n")
				+ "</PayloadConfig>\n");
		return file;
	}

	/** Writes the configuration where the test Infranet.properties names it, then initializes. */
	static PublishHandler start(String publishers, String elements, String events, String conditions)
			throws IOException {
		// The path must match the one the test Infranet.properties names, or initialize reads
		// another file.
		write("target/eai-test-config.xml", publishers, elements, events, conditions);
		PublishHandler handler = new PublishHandler();
		handler.initialize();
		return handler;
	}

	/** What the call prints to System.out. */
	static String printed(Executable call) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so nothing printed is still buffered when the bytes are read.
		System.setOut(new PrintStream(bytes, true));
		try {
			call.execute();
		} finally {
			// Restored even when the call throws, so later tests print normally.
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** An flist of the given field, value pairs. */
	static FList flist(Object... fieldsAndValues) {
		FList flist = new FList();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			flist.setField((Field) fieldsAndValues[i], fieldsAndValues[i + 1]);
		return flist;
	}

	/** A notification event of that type with the given field, value pairs. */
	static FList event(String type, Object... fieldsAndValues) {
		FList event = flist(fieldsAndValues);
		// Set after the pairs, so it replaces any PIN_FLD_POID among them; the type travels in the
		// poid, with id 7.
		event.set(FldPoid.getInst(), new Poid(1, 7, type));
		return event;
	}

	/** The business event payload of a published message. */
	static FList payload(FList message) {
		return message.get(FldExtendedInfo.getInst());
	}

	static String xml(FList message) {
		return (String) payload(message).get(FldString.getInst());
	}

	/** The PIN_FLD_POIDS entry of the publisher with that database number, or null. */
	static FList entryFor(FList message, long db) {
		// Only element ids 0 to 9 are looked at.
		for (int i = 0; i < 10; i++) {
			FList entry = message.getElement(FldPoids.getInst(), i);
			// Every entry present must have a PIN_FLD_POID, since its database number is read
			// without a null check.
			if (entry != null && entry.get(FldPoid.getInst()).getDb() == db)
				return entry;
		}
		return null;
	}
}
