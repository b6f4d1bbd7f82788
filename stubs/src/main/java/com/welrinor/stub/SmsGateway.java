package com.welrinor.stub;

/**
 * Stand-in for the SMS gateway (setting sms_gateway; GateWay/Services.asmx/DirectSend?...&Phones=
 * p1;p2;&Content=text): instead of sending, it keeps each message in the "sms" table (Phone,
 * Content), where a test reads the code that was sent, and answers RetCode "Sucess" as the gateway does.
 */
class SmsGateway {
	static void register(StubServer s) {
		s.route("GateWay/Services.asmx/DirectSend", (r, store) -> {
			int sent = 0;
			for (String phone : r.p("Phones").split(";")) {
				if (!phone.trim().isEmpty() && !r.p("Content").isEmpty()) {
					store.insert("sms", "Phone", phone.trim(), "Content", r.p("Content"));
					sent++;
				}
			}
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT><RetCode>" + (sent > 0 ? "Sucess" : "Faild")
					+ "</RetCode><Count>" + sent + "</Count></ROOT>";
		});
	}
}
