package com.welrinor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's ASHX/User.ashx (accounts), answered from the "user" table
 * (ID = the uuid / MemberShipID, Account = phone number, PassWord, NickName, Icon, WxAppUn = WeChat
 * unionid) with the family from "ourmember" (not State "0") and "ourfamily".
 */
class UserApi {
	static void register(StubServer s) {
		s.route("ASHX/User.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=2: log in with Account and PassWord.
			case "2": {
				Map<String, String> u = store.first("user", "Account", r.p("Account"), "PassWord", r.p("PassWord"));
				return u == null ? "用户名或密码错误" : login(store, u);
			}
			// sql=3: the account of a phone number, as [{ID}].
			case "3": {
				Map<String, String> u = store.first("user", "Account", r.p("Account"));
				return u == null ? "" : one(pick(u, "ID"));
			}
			// sql=4: a new nickname for ID.
			case "4": {
				Map<String, String> u = store.first("user", "ID", r.p("ID"));
				if (u == null) {
					return "更新失败";
				}
				u.put("NickName", r.p("NickName"));
				return "更新成功";
			}
			// sql=5: a new password for the account ID / Account.
			case "5": {
				Map<String, String> u = store.first("user", "ID", r.p("ID"), "Account", r.p("Account"));
				if (u == null || r.p("PassWord").isEmpty()) {
					return "更新失败";
				}
				u.put("PassWord", r.p("PassWord"));
				return "更新成功";
			}
			// sql=7: the account bound to a WeChat unionid, as [{Account, PassWord}].
			case "7": {
				Map<String, String> u = r.p("WxAppUn").isEmpty() ? null : store.first("user", "WxAppUn", r.p("WxAppUn"));
				return u == null ? "" : one(pick(u, "Account", "PassWord"));
			}
			// sql=8: bind a WeChat unionid to an existing account, then log in.
			case "8": {
				Map<String, String> u = store.first("user", "Account", r.p("Account"), "PassWord", r.p("PassWord"));
				if (u == null) {
					return "用户名或密码错误";
				}
				u.put("WxAppUn", r.p("WxAppUn"));
				if (!r.p("Icon").isEmpty()) {
					u.put("Icon", r.p("Icon"));
				}
				return login(store, u);
			}
			// sql=9: register a new account (its ID a GUID, as the backend's membership ids are), then log in.
			case "9": {
				if (r.p("Account").isEmpty() || store.first("user", "Account", r.p("Account")) != null) {
					return "该账号已注册";
				}
				Map<String, String> u = store.insert("user", "ID", UUID.randomUUID().toString(), "Account", r.p("Account"), "PassWord", r.p("PassWord"),
						"NickName", r.p("NickName"), "Icon", r.p("Icon"), "WxAppUn", r.p("WxAppUn"));
				return login(store, u);
			}
			default:
				return "";
			}
		});
	}

	/** The login reply: [{ID, NickName, OurFamilyName, OurFamilyId ("-1": no family), Role}]. */
	static String login(Store store, Map<String, String> u) {
		Map<String, String> o = pick(u, "ID", "NickName");
		o.put("OurFamilyName", "");
		o.put("OurFamilyId", "-1");
		o.put("Role", "-1");
		for (Map<String, String> m : store.where("ourmember", "MemberShipID", u.get("ID"))) {
			Map<String, String> f = store.first("ourfamily", "ID", String.valueOf(m.get("OurFamilyID")));
			if (!"0".equals(m.get("State")) && f != null) {
				o.put("OurFamilyName", f.get("Name") == null ? "" : f.get("Name"));
				o.put("OurFamilyId", f.get("ID"));
				o.put("Role", m.get("Role") == null ? "2" : m.get("Role"));
				break;
			}
		}
		return one(o);
	}

	private static String one(Map<String, String> row) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row);
		return Store.json(rows);
	}

	private static Map<String, String> pick(Map<String, String> row, String... keys) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		for (String k : keys) {
			o.put(k, row.get(k) == null ? "" : row.get(k));
		}
		return o;
	}
}
