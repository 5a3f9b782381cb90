/*
 * The host's part, to try the publisher: it stores an object for the handler's searches, calls
 * initialize(), sends notification events through opcode 1301 and prints every message that the
 * handler published through opcode 1300. Run from the repository root, as the README shows.
 */
import com.portal.eai.PublishHandler;
import com.portal.js.JSServerContext;
import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldAccountNo;
import com.portal.pcm.fields.FldAccountObj;
import com.portal.pcm.fields.FldAmount;
import com.portal.pcm.fields.FldCreatedT;
import com.portal.pcm.fields.FldFirstName;
import com.portal.pcm.fields.FldInheritedInfo;
import com.portal.pcm.fields.FldNameinfo;
import com.portal.pcm.fields.FldPhone;
import com.portal.pcm.fields.FldPhones;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldStatus;

import java.math.BigDecimal;
import java.util.Date;

public class PublishExample {

	/**
	 * Shared by main and send. The stored object is what the handler's searches can find, and the
	 * published list grows across every send, which is how send slices out each event's messages.
	 */
	static JSServerContext ctx = new JSServerContext(1);
	static PublishHandler handler = new PublishHandler();

	public static void main(String[] args) throws Exception {
		// The account poid, database 1 and id 42, links the stored object to every event below
		// through PIN_FLD_ACCOUNT_OBJ.
		Poid account = new Poid(1, 42, "/account");
		FList phone = new FList();
		phone.set(FldPhone.getInst(), "555-0142");
		FList name = new FList();
		name.set(FldFirstName.getInst(), "Ada");
		// The phone sits at element 0 of the name's PIN_FLD_PHONES and the name at element 1 of
		// PIN_FLD_NAMEINFO, so the object nests two array levels deep.
		name.setElement(FldPhones.getInst(), 0, phone);
		FList object = new FList();
		object.set(FldPoid.getInst(), account);
		object.set(FldAccountNo.getInst(), "0.0.0.1-42");
		object.setElement(FldNameinfo.getInst(), 1, name);
		ctx.addObject(object);

		// This call must come before the first opcode, since the tests expect EBufException from a
		// handler that was not initialized.
		handler.initialize();

		FList create = event("/event/notification/account/create", 101, account);
		create.set(FldCreatedT.getInst(), new Date(1765000000000L));
		create.set(FldStatus.getInst(), 10100);
		send(create);

		// The update carries its new status inside a PIN_FLD_INHERITED_INFO substruct rather than
		// at the top level.
		FList change = new FList();
		change.set(FldStatus.getInst(), 10102);
		FList update = event("/event/notification/account/update", 102, account);
		update.set(FldInheritedInfo.getInst(), change);
		send(update);

		// Two payment events that differ only in amount, each sent and printed on its own.
		for (int amount : new int[] { 250, 20 }) {
			FList payment = event("/event/notification/payment", 103, account);
			payment.set(FldAmount.getInst(), new BigDecimal(amount));
			send(payment);
		}
	}

	/**
	 * Each event gets a poid in database 1 whose type is the event type and whose id comes from
	 * the caller, plus the account link.
	 */
	private static FList event(String type, long id, Poid account) {
		FList event = new FList();
		event.set(FldPoid.getInst(), new Poid(1, id, type));
		event.set(FldAccountObj.getInst(), account);
		return event;
	}

	private static void send(FList event) throws Exception {
		// The size before the call marks where this event's messages start, because the list also
		// holds the messages of earlier sends.
		int before = ctx.getPublished().size();
		handler.opcode(ctx, 1301, 0, event);
		int count = ctx.getPublished().size() - before;
		System.out.println("=== Sent through opcode 1301:\n" + event + "=== Published through opcode 1300: "
				+ count + " message(s)\n");
		// subList(before, before + count) prints only this event's messages, and with a count of 0
		// the loop prints nothing.
		for (FList message : ctx.getPublished().subList(before, before + count))
			System.out.println(message);
	}
}
