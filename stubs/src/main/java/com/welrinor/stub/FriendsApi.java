package com.welrinor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Friends.ashx (contacts): friendships in the "friends" table
 * (MID has FriendID as a friend, one row each way) and friend requests in "invitefriends"
 * (AddBy asks FriendTo; Name is the request's message); accounts from "user".
 */
class FriendsApi {
	static void register(StubServer s) {
		s.route("ASHX/Friends.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: the friends of MID, as [{ID, MID, Account, NickName}] (the friend's account).
			case "1": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> f : store.where("friends", "MID", r.p("MID"))) {
					Map<String, String> o = user(store, f.get("FriendID"));
					o.put("ID", f.get("ID"));
					o.put("MID", f.get("MID"));
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=4: the friend requests to FriendTo, as [{ID, AddBy, Name, Account, NickName}] (the asker's).
			case "4": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> i : store.where("invitefriends", "FriendTo", r.p("FriendTo"))) {
					Map<String, String> o = user(store, i.get("AddBy"));
					o.put("ID", i.get("ID"));
					o.put("AddBy", i.get("AddBy"));
					o.put("Name", OurMemberApi.v(i, "Name"));
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=5: MemberShipID accepts request inviteFriendsID of FriendID: they become friends.
			case "5": {
				Map<String, String> i = store.first("invitefriends", "ID", r.p("inviteFriendsID"));
				if (i == null) {
					return "添加失败";
				}
				store.delete("invitefriends", i);
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				store.insert("friends", "MID", r.p("MemberShipID"), "FriendID", r.p("FriendID"), "AddOn", now);
				store.insert("friends", "MID", r.p("FriendID"), "FriendID", r.p("MemberShipID"), "AddOn", now);
				return "添加成功";
			}
			// sql=6: request inviteFriendsID is refused.
			case "6": {
				Map<String, String> i = store.first("invitefriends", "ID", r.p("inviteFriendsID"));
				return i != null && store.delete("invitefriends", i) ? "删除成功" : "删除失败";
			}
			// sql=8: the accounts AccountA and AccountB are no longer friends.
			case "8": {
				Map<String, String> a = store.first("user", "Account", r.p("AccountA"));
				Map<String, String> b = store.first("user", "Account", r.p("AccountB"));
				if (a == null || b == null) {
					return "删除失败";
				}
				List<Map<String, String>> rows = store.where("friends", "MID", a.get("ID"), "FriendID", b.get("ID"));
				rows.addAll(store.where("friends", "MID", b.get("ID"), "FriendID", a.get("ID")));
				for (Map<String, String> f : rows) {
					store.delete("friends", f);
				}
				return rows.isEmpty() ? "删除失败" : "删除成功";
			}
			default:
				return "";
			}
		});
	}

	/** Account and NickName of user id. */
	static Map<String, String> user(Store store, String id) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("MemberShipID", id);
		return OurMemberApi.withUser(store, m);
	}
}
