package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Forum.ashx (the forum), selected by "type": posts in the "forum"
 * table (ID = fid), replies in "forumreply", authors from "user" (NickName, Icon).
 */
class ForumApi {
	static void register(StubServer s) {
		s.route("ASHX/Forum.ashx", (r, store) -> {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			switch (r.p("type")) {
			// SelectClass: {data:[{classId, className}]}.
			case "SelectClass": {
				// The categories are the data file forumclasses.txt (classId = line number); SeekActivity posts into 2.
				List<String> classes = Store.dataFile("forumclasses.txt");
				JSONArray a = new JSONArray();
				for (int i = 0; i < classes.size(); i++) {
					a.put(new JSONObject().put("classId", String.valueOf(i + 1)).put("className", classes.get(i)));
				}
				return new JSONObject().put("data", a).toString();
			}
			// Add: a post of userid; "ok" when stored.
			case "Add":
				if (r.p("title").trim().isEmpty() || r.p("contents").trim().isEmpty() || r.p("userid").isEmpty()) {
					return "标题内容不可为空";
				}
				store.insert("forum", "title", r.p("title"), "contents", r.p("contents"), "userid", r.p("userid"),
						"classid", r.p("classid"), "addtime", now);
				return "ok";
			// Reply: a reply of userid to post fid.
			case "Reply":
				if (r.p("contents").trim().isEmpty() || store.first("forum", "ID", r.p("fid")) == null) {
					return "回复失败";
				}
				store.insert("forumreply", "fid", r.p("fid"), "userid", r.p("userid"), "contents", r.p("contents"), "addtime", now);
				return "回复成功";
			// SelectByID: the replies of post fid, oldest first: {data:[{addtime, userName, userImg, contents}]}.
			case "SelectByID": {
				JSONArray a = new JSONArray();
				for (Map<String, String> re : store.where("forumreply", "fid", r.p("fid"))) {
					a.put(new JSONObject().put("addtime", re.get("addtime")).put("userName", nick(store, re.get("userid")))
							.put("userImg", img(store, re.get("userid"))).put("contents", re.get("contents")));
				}
				return a.length() == 0 ? "" : new JSONObject().put("data", a).toString();
			}
			// Select: the posts, newest first (only userid's when given):
			// {data:[{fid, title, contents, username, userImg, addtime, lastReUser (null: no reply)}]}.
			case "Select": {
				List<Map<String, String>> posts = r.p("userid").isEmpty() ? store.where("forum") : store.where("forum", "userid", r.p("userid"));
				JSONArray a = new JSONArray();
				for (int i = posts.size() - 1; i >= 0; i--) {
					Map<String, String> p = posts.get(i);
					List<Map<String, String>> re = store.where("forumreply", "fid", p.get("ID"));
					a.put(new JSONObject().put("fid", p.get("ID")).put("title", p.get("title")).put("contents", p.get("contents"))
							.put("username", nick(store, p.get("userid"))).put("userImg", img(store, p.get("userid")))
							.put("addtime", p.get("addtime"))
							.put("lastReUser", re.isEmpty() ? JSONObject.NULL : nick(store, re.get(re.size() - 1).get("userid"))));
				}
				return a.length() == 0 ? "" : new JSONObject().put("data", a).toString();
			}
			default:
				return "";
			}
		});
	}

	static String nick(Store store, String userid) {
		Map<String, String> u = store.first("user", "ID", userid);
		return u == null || u.get("NickName") == null ? "" : u.get("NickName");
	}

	/** The user's avatar URL (Icon is a path under ASHX/UpLoadImg/), or "". */
	static String img(Store store, String userid) {
		Map<String, String> u = store.first("user", "ID", userid);
		return u == null || u.get("Icon") == null || u.get("Icon").isEmpty() ? "" : StubServer.BASE + "ASHX/UpLoadImg/" + u.get("Icon");
	}
}
