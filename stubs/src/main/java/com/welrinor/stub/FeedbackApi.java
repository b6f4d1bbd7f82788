package com.welrinor.stub;

/**
 * Stand-in for the backend's ASHX/Feedback.ashx: stores each opinion in the "feedback" table.
 */
class FeedbackApi {
	static void register(StubServer s) {
		s.route("ASHX/Feedback.ashx", (r, store) -> {
			if (r.p("detail").isEmpty()) {
				return "";
			}
			store.insert("feedback", "UserID", r.p("id"), "Account", r.p("account"), "Detail", r.p("detail"),
					"Contact", r.p("contact"));
			return "OK";
		});
	}
}
