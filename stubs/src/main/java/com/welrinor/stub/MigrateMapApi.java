package com.welrinor.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/MigrateMap.ashx (the family migration map): one row per point
 * in the "migratemap" table (ID, Title, Contents, Times, LatLngX, LatLngY, MarkID, Supers,
 * OurFamilyId), selected by "sql". A point's Supers is the ID of the point it was moved from.
 */
class MigrateMapApi {
	static final String[] FIELDS = { "Title", "Contents", "Times", "LatLngX", "LatLngY", "MarkID", "Supers", "OurFamilyId" };

	static void register(StubServer s) {
		s.route("ASHX/MigrateMap.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: a new point; its ID.
			case "1": {
				if (r.p("Title").trim().isEmpty()) {
					return "";
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String k : FIELDS) {
					row.put(k, r.p(k));
				}
				return store.insert("migratemap", row).get("ID");
			}
			// sql=2: the points of family OurFamilyId, oldest first.
			case "2":
				return Store.json(store.where("migratemap", "OurFamilyId", r.p("OurFamilyId")));
			// sql=3: update point ID.
			case "3": {
				Map<String, String> row = store.first("migratemap", "ID", r.p("ID"));
				if (row == null || r.p("Title").trim().isEmpty()) {
					return "";
				}
				for (String k : FIELDS) {
					row.put(k, r.p(k));
				}
				return "修改成功";
			}
			// sql=4: delete point ID; refused while another point was moved from it.
			case "4": {
				Map<String, String> row = store.first("migratemap", "ID", r.p("ID"));
				if (row == null) {
					return "删除失败";
				}
				if (store.first("migratemap", "Supers", row.get("ID"), "OurFamilyId", row.get("OurFamilyId")) != null) {
					return "请先删除其支系";
				}
				store.delete("migratemap", row);
				return "删除成功";
			}
			default:
				return "";
			}
		});
	}
}
