package com.welrinor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/TogetherHandler.ashx (the family's message centre), selected by
 * "type": messages in the "message" table (ID, familyId, title, content, addon, Addby, addname).
 */
class TogetherHandlerApi {
	static void register(StubServer s) {
		s.route("ASHX/TogetherHandler.ashx", (r, store) -> {
			switch (r.p("type")) {
			// message: page index (from 1) of size messages of familyId, newest first.
			case "message": {
				List<Map<String, String>> all = store.where("message", "familyId", r.p("familyId"));
				int size = Integer.parseInt(r.p("size"));
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (int i = all.size() - 1 - (Integer.parseInt(r.p("index")) - 1) * size; i >= 0 && out.size() < size; i--) {
					Map<String, String> m = all.get(i);
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("id", m.get("ID"));
					for (String k : new String[] { "title", "addon", "Addby", "addname" }) {
						o.put(k, OurMemberApi.v(m, k));
					}
					out.add(o);
				}
				return Store.json(out);
			}
			// message_count: how many messages familyId has.
			case "message_count":
				return String.valueOf(store.where("message", "familyId", r.p("familyId")).size());
			// single_message: message messageId with its content.
			case "single_message":
				return Store.json(store.where("message", "ID", r.p("messageId")));
			default:
				return "";
			}
		});
	}
}
