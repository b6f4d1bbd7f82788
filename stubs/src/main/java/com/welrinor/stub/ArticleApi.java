package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Article.ashx (the my-space app's "article"): a user's articles
 * of a type (table "article": ID, Title, Contents, AddOn, AddBy, ArticleType, IsShare "True"/"False",
 * IsGreat = likes), with list, new, edit, delete, isshared, and single (GET: the Contents as HTML).
 * Comments are table "discuss" (see HomeListApi, CommentListApi).
 */
class ArticleApi {
	static final String OK = "10000";

	static void register(StubServer s) {
		s.route("ASHX/Article.ashx", (r, store) -> {
			Map<String, String> a = store.first("article", "ID", r.p("id"));
			switch (r.p("type")) {
			case "list":
				return page(store, store.where("article", "AddBy", r.p("userid"), "ArticleType", r.p("articletype")), r);
			case "new":
				store.insert("article", "Title", r.p("title"), "Contents", r.p("content"), "AddOn", now(),
						"AddBy", r.p("userid"), "ArticleType", r.p("articletype"), "IsShare", "False", "IsGreat", "0");
				return OK;
			case "edit":
				if (r.p("id").isEmpty()) {
					// without an id: the user's one article of that type (my introduction)
					a = store.first("article", "AddBy", r.p("userid"), "ArticleType", r.p("articletype"));
					if (a == null) {
						a = store.insert("article", "Title", r.p("articletype"), "Contents", "", "AddOn", now(), "AddBy",
								r.p("userid"), "ArticleType", r.p("articletype"), "IsShare", "False", "IsGreat", "0");
					}
				}
				if (a == null) {
					return "";
				}
				if (r.params.containsKey("title")) {
					a.put("Title", r.p("title"));
				}
				a.put("Contents", r.p("content"));
				return OK;
			case "delete":
				if (a == null) {
					return "";
				}
				store.delete("article", a);
				for (Map<String, String> d : store.where("discuss", "SubjectID", a.get("ID"))) {
					store.delete("discuss", d);
				}
				return OK;
			case "isshared":
				if (a == null) {
					return "";
				}
				a.put("IsShare", "true".equals(r.p("isshared")) ? "True" : "False");
				return OK;
			case "single":
				a = store.first("article", "AddBy", r.p("userid"), "ArticleType", r.p("articletype"));
				return a == null ? "" : a.get("Contents");
			default:
				return "";
			}
		});
	}

	/**
	 * {"ArticleView":[...]}: the rows newest first, at most size of them from row index (0-based):
	 * the screens ask index 0, size 5, then 5, 6 ... size 1.
	 */
	static String page(Store store, List<Map<String, String>> rows, StubServer.Request r) throws Exception {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		Collections.reverse(sorted);
		int from = Math.min(Integer.parseInt(r.p("index")), sorted.size());
		int to = Math.min(from + Integer.parseInt(r.p("size")), sorted.size());
		JSONArray list = new JSONArray();
		for (Map<String, String> a : sorted.subList(from, to)) {
			Map<String, String> user = store.first("user", "ID", a.get("AddBy"));
			Map<String, String> v = new LinkedHashMap<String, String>();
			v.put("ID", a.get("ID"));
			v.put("Title", a.get("Title"));
			v.put("AddOn", a.get("AddOn"));
			v.put("IsShare", a.get("IsShare"));
			v.put("NickName", user == null || user.get("NickName") == null ? "" : user.get("NickName"));
			v.put("Icon", user == null || user.get("Icon") == null ? "" : user.get("Icon"));
			v.put("Contents", a.get("Contents"));
			v.put("ReplyCount", String.valueOf(store.where("discuss", "SubjectID", a.get("ID")).size()));
			v.put("IsGreat", a.get("IsGreat"));
			list.put(new JSONObject(v));
		}
		return new JSONObject().put("ArticleView", list).toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
