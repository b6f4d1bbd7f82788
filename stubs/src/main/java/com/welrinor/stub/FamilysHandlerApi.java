package com.welrinor.stub;

import java.util.Map;

/**
 * Stand-in for the backend's ASHX/FamilysHandler.ashx (questions about a family), selected by
 * "type"; answered from the "ourfamily" table.
 */
class FamilysHandlerApi {
	static void register(StubServer s) {
		s.route("ASHX/FamilysHandler.ashx", (r, store) -> {
			switch (r.p("type")) {
			// (isNamesExist: the family tree's case)
			// isTogetherExist: the clan association (message centre) of familyId, or "NoExist".
			case "isTogetherExist": {
				Map<String, String> f = store.first("ourfamily", "ID", r.p("familyId"));
				String t = OurMemberApi.v(f, "TogetherId");
				return t.isEmpty() ? "NoExist" : t;
			}
			default:
				return "";
			}
		});
	}
}
