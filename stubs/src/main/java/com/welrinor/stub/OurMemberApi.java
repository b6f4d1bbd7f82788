package com.welrinor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/OurMember.ashx (memberships of families), answered from the
 * "ourmember" table (MemberShipID, OurFamilyID, Role, ShowName = the name shown in the family, State).
 */
class OurMemberApi {
	static void register(StubServer s) {
		s.route("ASHX/OurMember.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=2: the head agrees: the waiting application of MemberShipID to OurFamilyId makes them a
			// member with Role, shown under Name.
			case "2": {
				Map<String, String> m = store.first("ourmember", "MemberShipID", r.p("MemberShipID"),
						"OurFamilyID", r.p("OurFamilyId"), "State", "0");
				if (m == null) {
					return "添加失败";
				}
				m.put("State", "1");
				m.put("Role", r.p("Role"));
				m.put("ShowName", r.p("Name"));
				return "添加成功";
			}
			// sql=3: the members of family OurFamilyId.
			case "3": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("ourmember", "OurFamilyID", r.p("OurFamilyId"), "State", "1")) {
					Map<String, String> o = withUser(store, m);
					o.put("OurFamilyId", m.get("OurFamilyID"));
					o.put("MemberShipID", m.get("MemberShipID"));
					o.put("Name", v(m, "ShowName"));
					o.put("AddOn", v(m, "AddOn"));
					o.put("Role", v(m, "Role"));
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=4: MemberShipID applies to join family ToOurFamilyId (waits for the head: State "0").
			case "4": {
				if (store.first("ourfamily", "ID", r.p("ToOurFamilyId")) == null) {
					return "家族不存在";
				}
				store.insert("ourmember", "MemberShipID", r.p("MemberShipID"), "OurFamilyID", r.p("ToOurFamilyId"),
						"Role", "2", "ShowName", "", "State", "0",
						"AddOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return "操作成功";
			}
			// sql=5: the waiting applications of MemberShipID.
			case "5": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("ourmember", "MemberShipID", r.p("MemberShipID"), "State", "0")) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("Id", m.get("ID"));
					o.put("MemberShipID", m.get("MemberShipID"));
					o.put("OurFamilyName", v(store.first("ourfamily", "ID", m.get("OurFamilyID")), "Name"));
					o.put("AddOn", v(m, "AddOn"));
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=6: the waiting applications of MemberShipID are withdrawn or refused.
			case "6": {
				List<Map<String, String>> rows = store.where("ourmember", "MemberShipID", r.p("MemberShipID"), "State", "0");
				if (rows.isEmpty()) {
					return "删除失败";
				}
				for (Map<String, String> m : rows) {
					store.delete("ourmember", m);
				}
				return "删除成功";
			}
			// sql=7: the waiting applications to family ToOurFamilyId ("ID" is the family, "Name" its name).
			case "7": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("ourmember", "OurFamilyID", r.p("ToOurFamilyId"), "State", "0")) {
					Map<String, String> o = withUser(store, m);
					o.put("ID", m.get("OurFamilyID"));
					o.put("MemberShipID", m.get("MemberShipID"));
					o.put("Name", v(store.first("ourfamily", "ID", m.get("OurFamilyID")), "Name"));
					o.put("AddOn", v(m, "AddOn"));
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=8: the member with account AccountA gets Role ("1" admin, "2" member).
			case "8": {
				Map<String, String> m = member(store, r.p("AccountA"));
				if (m == null) {
					return "更新失败";
				}
				m.put("Role", r.p("Role"));
				return "更新成功";
			}
			// sql=9: the member with account AccountA is removed from the family.
			case "9": {
				Map<String, String> m = member(store, r.p("AccountA"));
				if (m == null) {
					return "删除失败";
				}
				store.delete("ourmember", m);
				return "删除成功";
			}
			// sql=10: the name MemberShipID is shown under in the family.
			case "10": {
				List<Map<String, String>> rows = store.where("ourmember", "MemberShipID", r.p("MemberShipID"));
				if (rows.isEmpty()) {
					return "更新失败";
				}
				for (Map<String, String> m : rows) {
					m.put("ShowName", r.p("Name"));
				}
				return "更新成功";
			}
			// sql=11: that name, as [{Name}].
			case "11": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("ourmember", "MemberShipID", r.p("MemberShipID"))) {
					Map<String, String> o = new LinkedHashMap<String, String>(m);
					o.put("Name", m.get("ShowName") == null ? "" : m.get("ShowName"));
					out.add(o);
				}
				return Store.json(out);
			}
			default:
				return "";
			}
		});
	}

	static String v(Map<String, String> row, String key) {
		return row == null || row.get(key) == null ? "" : row.get(key);
	}

	/** Account and NickName of the membership's user. */
	static Map<String, String> withUser(Store store, Map<String, String> m) {
		Map<String, String> u = store.first("user", "ID", m.get("MemberShipID"));
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("Account", v(u, "Account"));
		o.put("NickName", v(u, "NickName"));
		return o;
	}

	/** The membership (not an application) of the user with that account. */
	static Map<String, String> member(Store store, String account) {
		Map<String, String> u = store.first("user", "Account", account);
		return u == null ? null : store.first("ourmember", "MemberShipID", u.get("ID"), "State", "1");
	}
}
