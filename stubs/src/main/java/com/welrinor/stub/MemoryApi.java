package com.welrinor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Memory.ashx (memoirs): one row per memoir in the "memory"
 * table (id, MemberShipID, type, con, date, paths, icon, pic), selected by "sql".
 */
class MemoryApi {
	static final String[] FIELDS = { "type", "con", "date", "paths", "icon", "pic" };

	static void register(StubServer s) {
		s.route("ASHX/Memory.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: a new memoir of MemberShipID; the new id, or a refusal when the text is empty.
			case "1": {
				if (r.p("con").trim().isEmpty()) {
					return "内容不能为空";
				}
				String id = String.valueOf(store.nextId("memory"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("ID", id);
				row.put("id", id);
				row.put("MemberShipID", r.p("MemberShipID"));
				for (String k : FIELDS) {
					row.put(k, r.p(k));
				}
				store.insert("memory", row);
				return id;
			}
			// sql=2: the newest "num" memoirs of MemberShipID, of one type (-1: all).
			case "2": {
				List<Map<String, String>> rows = "-1".equals(r.p("type")) ? store.where("memory", "MemberShipID", r.p("MemberShipID"))
						: store.where("memory", "MemberShipID", r.p("MemberShipID"), "type", r.p("type"));
				int num = r.p("num").isEmpty() ? rows.size() : Integer.parseInt(r.p("num"));
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (int i = rows.size() - 1; i >= 0 && out.size() < num; i--) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("id", rows.get(i).get("id"));
					for (String k : FIELDS) {
						o.put(k, rows.get(i).get(k));
					}
					out.add(o);
				}
				return Store.json(out);
			}
			// sql=3: update memoir id.
			case "3": {
				Map<String, String> row = store.first("memory", "id", r.p("id"));
				if (row == null) {
					return "修改失败";
				}
				if (r.p("con").trim().isEmpty()) {
					return "内容不能为空";
				}
				for (String k : FIELDS) {
					row.put(k, r.p(k));
				}
				return "修改成功";
			}
			// sql=4: delete memoir id.
			case "4": {
				Map<String, String> row = store.first("memory", "id", r.p("id"));
				if (row == null) {
					return "删除失败";
				}
				store.delete("memory", row);
				return "删除成功";
			}
			default:
				return "";
			}
		});
	}
}
