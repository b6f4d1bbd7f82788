package com.welrinor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Ancestor.ashx (the ancestral hall): ancestors in the "ancestor"
 * table and worship actions in the "worship" table, selected by "sql".
 */
class AncestorApi {
	static final String[] FIELDS = { "Name", "Nation", "Birthdate", "Festa", "Nativeplace", "Biography", "MemberShipID",
			"Buildman", "ImgName", "OurFamilyId" };

	static void register(StubServer s) {
		s.route("ASHX/Ancestor.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: add an ancestor; the new ID, or 0 when refused (no name).
			case "1": {
				if (r.p("Name").trim().isEmpty()) {
					return "0";
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String k : FIELDS) {
					row.put(k, r.p(k));
				}
				row.put("Builddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return store.insert("ancestor", row).get("ID");
			}
			// sql=2: the ancestors of family OurFamilyId.
			case "2":
				return array(store.where("ancestor", "OurFamilyId", r.p("OurFamilyId")));
			// sql=3: update ancestor ID (builder and build date stay).
			case "3": {
				Map<String, String> row = store.first("ancestor", "ID", r.p("ID"));
				if (row == null || r.p("Name").trim().isEmpty()) {
					return "更新失败";
				}
				for (String k : new String[] { "Name", "Nation", "Birthdate", "Festa", "Nativeplace", "Biography", "Buildman", "ImgName" }) {
					row.put(k, r.p(k));
				}
				return "更新成功";
			}
			// sql=4: delete ancestor ID with its worship records.
			case "4": {
				Map<String, String> row = store.first("ancestor", "ID", r.p("ID"));
				if (row == null) {
					return "删除失败";
				}
				store.delete("ancestor", row);
				for (Map<String, String> w : store.where("worship", "AncestorID", r.p("ID"))) {
					store.delete("worship", w);
				}
				return "删除成功";
			}
			// sql=5: worship records of AncestorID, newest first, with the member's NickName.
			case "5": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> w : store.where("worship", "AncestorID", r.p("AncestorID"), "OurFamilyId", r.p("OurFamilyId"))) {
					Map<String, String> o = new LinkedHashMap<String, String>(w);
					Map<String, String> user = store.first("user", "ID", w.get("MemberShipID"));
					o.put("NickName", user == null || user.get("NickName") == null ? "" : user.get("NickName"));
					out.add(0, o);
				}
				return array(out);
			}
			// sql=6: record a worship action (Flag) of MemberShipID; the new ID.
			case "6": {
				if (store.first("ancestor", "ID", r.p("AncestorID")) == null) {
					return "0";
				}
				return store.insert("worship", "AncestorID", r.p("AncestorID"), "MemberShipID", r.p("MemberShipID"),
						"OurFamilyId", r.p("OurFamilyId"), "Flag", r.p("Flag"),
						"WorshipTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).get("ID");
			}
			default:
				return "";
			}
		});
	}

	/** The screens parse these replies as a JSON array themselves: "[]" when there are no rows. */
	static String array(List<Map<String, String>> rows) {
		return rows.isEmpty() ? "[]" : Store.json(rows);
	}
}
