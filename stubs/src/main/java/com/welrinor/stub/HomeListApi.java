package com.welrinor.stub;

import java.util.Map;

/**
 * Stand-in for the backend's ASHX/HomeList.ashx (the my-space app's "home_list"): the family
 * space feed of shared articles (list), likes (isgreated) and comments (reply, table "discuss":
 * ID, SubjectID, Contents, AddOn, AddBy).
 */
class HomeListApi {
	static void register(StubServer s) {
		s.route("ASHX/HomeList.ashx", (r, store) -> {
			switch (r.p("type")) {
			case "list":
				return ArticleApi.page(store, store.where("article", "IsShare", "True"), r);
			case "isgreated":
				Map<String, String> a = store.first("article", "ID", r.p("id"));
				if (a == null) {
					return "";
				}
				a.put("IsGreat", String.valueOf(Integer.parseInt(a.get("IsGreat")) + 1));
				return ArticleApi.OK;
			case "reply":
				if (store.first("article", "ID", r.p("subjectid")) == null || r.p("content").isEmpty()) {
					return "";
				}
				store.insert("discuss", "SubjectID", r.p("subjectid"), "Contents", r.p("content"), "AddOn",
						ArticleApi.now(), "AddBy", r.p("userid"));
				return ArticleApi.OK;
			default:
				return "";
			}
		});
	}
}
