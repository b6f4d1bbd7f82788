package com.welrinor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Information.ashx (a user's personal information), answered from
 * the "user" table (ID = the uuid / MemberShipID).
 */
class InformationApi {
	static void register(StubServer s) {
		s.route("ASHX/Information.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1 (both apps): the user's row, as an array (my space reads [0].Icon).
			case "1":
				return info(store.where("user", "ID", r.p("MemberShipsID")));
			// sql=2 (PersonActivity save): the profile fields into the user's row.
			case "2": {
				Map<String, String> user = store.first("user", "ID", r.p("MemberShipsID"));
				if (user == null) {
					return "更新失败";
				}
				for (String k : new String[] { "Name", "Sex", "BirthDay", "Address", "QQ", "Tel", "WxAppUn" }) {
					user.put(k, r.p(k));
				}
				return "更新成功";
			}
			// sql=3 (PersonActivity, another person): the profile by Account.
			case "3":
				return info(store.where("user", "Account", r.p("Account")));
			default:
				return "";
			}
		});
	}

	/** The rows with every profile key PersonActivity reads; BirthDay as the database's date-time text. */
	private static String info(List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> o = new LinkedHashMap<String, String>(row);
			o.remove("PassWord");
			for (String k : new String[] { "Name", "WxAppUn", "BirthDay", "Address", "Tel", "QQ", "Sex" }) {
				if (o.get(k) == null) {
					o.put(k, "");
				}
			}
			if (!o.get("BirthDay").isEmpty() && !o.get("BirthDay").contains(":")) {
				o.put("BirthDay", o.get("BirthDay") + " 0:00:00");
			}
			out.add(o);
		}
		return Store.json(out);
	}
}
