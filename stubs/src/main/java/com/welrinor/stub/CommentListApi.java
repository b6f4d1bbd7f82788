package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/CommentList.ashx (the my-space app's "comment_list"): an
 * article's comments (table "discuss") as {"Discuss":[...]}, oldest first, each with its author
 * as a JSON text in UserView.
 */
class CommentListApi {
	static void register(StubServer s) {
		s.route("ASHX/CommentList.ashx", (r, store) -> {
			if (!"list".equals(r.p("type"))) {
				return "";
			}
			List<Map<String, String>> rows = store.where("discuss", "SubjectID", r.p("id"));
			int from = Math.min(Integer.parseInt(r.p("index")), rows.size());
			int to = Math.min(from + Integer.parseInt(r.p("size")), rows.size());
			JSONArray list = new JSONArray();
			for (Map<String, String> d : rows.subList(from, to)) {
				Map<String, String> user = store.first("user", "ID", d.get("AddBy"));
				Map<String, String> v = new LinkedHashMap<String, String>(d);
				v.put("UserView", new JSONObject().put("NickName",
						user == null || user.get("NickName") == null ? "" : user.get("NickName")).toString());
				list.put(new JSONObject(v));
			}
			return new JSONObject().put("Discuss", list).toString();
		});
	}
}
