package com.welrinor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/OurFamily.ashx (families), answered from the "ourfamily" table
 * (ID = the pid) and the "ourmember" table (who belongs to which family).
 */
class OurFamilyApi {
	static void register(StubServer s) {
		s.route("ASHX/OurFamily.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: a new family named Name led by Leader, who becomes its head (Role "0"); the new id.
			case "1": {
				if (r.p("Name").trim().isEmpty()) {
					return "家族名称不可为空";
				}
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				Map<String, String> f = store.insert("ourfamily", "Name", r.p("Name"), "Intro", r.p("Intro"),
						"JiaXun", r.p("JiaXun"), "Leader", r.p("Leader"), "CreateTime", now);
				Map<String, String> u = store.first("user", "ID", r.p("MemberShipID"));
				store.insert("ourmember", "MemberShipID", r.p("MemberShipID"), "OurFamilyID", f.get("ID"), "Role", "0",
						"ShowName", OurMemberApi.v(u, "NickName"), "State", "1", "AddOn", now);
				return f.get("ID");
			}
			// sql=4: the families whose name contains Name, with their creator's nickname and account.
			case "4": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> f : store.table("ourfamily")) {
					if (f.get("Name") != null && f.get("Name").contains(r.p("Name"))) {
						Map<String, String> u = store.first("user", "ID", OurMemberApi.v(f, "Leader"));
						Map<String, String> o = new LinkedHashMap<String, String>();
						o.put("Id", f.get("ID"));
						o.put("Name", f.get("Name"));
						o.put("Intro", OurMemberApi.v(f, "Intro"));
						o.put("JiaXun", OurMemberApi.v(f, "JiaXun"));
						o.put("CreateTime", OurMemberApi.v(f, "CreateTime"));
						o.put("NickName", OurMemberApi.v(u, "NickName"));
						o.put("Account", OurMemberApi.v(u, "Account"));
						out.add(o);
					}
				}
				return Store.json(out);
			}
			// sql=2: the family of the member MemberShipID (Main2Activity motto and title).
			case "2": {
				for (Map<String, String> m : store.where("ourmember", "MemberShipID", r.p("MemberShipID"))) {
					if (!"0".equals(m.get("State"))) {
						return family(store.where("ourfamily", "ID", m.get("OurFamilyID")));
					}
				}
				return "";
			}
			// sql=3: save name, motto and intro of family Id.
			case "3": {
				Map<String, String> f = store.first("ourfamily", "ID", r.p("Id"));
				if (f == null) {
					return "更新失败";
				}
				f.put("Name", r.p("Name"));
				f.put("JiaXun", r.p("JiaXun"));
				f.put("Intro", r.p("Intro"));
				return "更新成功";
			}
			// sql=5: family Id with its surname and region.
			case "5":
				return family(store.where("ourfamily", "ID", r.p("Id")));
			default:
				return "";
			}
		});
	}

	/** The rows with every key the family screens read ("Id" is the row's ID). */
	static String family(List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> o = new LinkedHashMap<String, String>(row);
			o.put("Id", row.get("ID"));
			for (String k : new String[] { "Name", "JiaXun", "Intro", "SurNamesId", "SurName", "Province", "City", "County", "Address" }) {
				if (o.get(k) == null) {
					o.put(k, "");
				}
			}
			out.add(o);
		}
		return Store.json(out);
	}
}
