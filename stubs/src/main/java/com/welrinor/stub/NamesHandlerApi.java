package com.welrinor.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/NamesHandler.ashx (surnames and their binding to families),
 * selected by "type".
 */
class NamesHandlerApi {
	static void register(StubServer s) {
		s.route("ASHX/NamesHandler.ashx", (r, store) -> {
			switch (r.p("type")) {
			// list: the surnames from index, at most size of them, as [{name, detail, id}].
			case "list": {
				List<Map<String, String>> names = names(store);
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				int index = r.p("index").isEmpty() ? 0 : Integer.parseInt(r.p("index"));
				int size = r.p("size").isEmpty() ? names.size() : Integer.parseInt(r.p("size"));
				for (int i = index; i < names.size() && i < index + size; i++) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("name", names.get(i).get("name"));
					o.put("detail", names.get(i).get("detail"));
					o.put("id", names.get(i).get("ID"));
					out.add(o);
				}
				return Store.json(out);
			}
			// join: the new family familyId is bound to surname surNameId, its region and its clan
			// association togetherId.
			case "join": {
				Map<String, String> f = store.first("ourfamily", "ID", r.p("familyId"));
				Map<String, String> n = null;
				for (Map<String, String> row : names(store)) {
					if (row.get("ID").equals(r.p("surNameId"))) {
						n = row;
					}
				}
				if (f == null || n == null) {
					return "家族或姓氏不存在";
				}
				f.put("SurNamesId", n.get("ID"));
				f.put("SurName", n.get("name"));
				f.put("TogetherId", r.p("togetherId"));
				f.put("Province", r.p("province"));
				f.put("City", r.p("city"));
				f.put("County", r.p("county"));
				f.put("Address", r.p("address"));
				return "OK";
			}
			// create_together: a new surname name added by addBy.
			case "create_together": {
				if (r.p("name").trim().isEmpty()) {
					return "姓氏不可为空";
				}
				names(store);
				store.insert("names", "name", r.p("name"), "detail", r.p("detail"), "addBy", r.p("addBy"));
				return "OK";
			}
			// dis_bind: binds family familyId to surname surNameId and to its region and address.
			case "dis_bind": {
				Map<String, String> f = store.first("ourfamily", "ID", r.p("familyId"));
				if (f == null) {
					return "家族不存在";
				}
				f.put("SurNamesId", r.p("surNameId"));
				for (Map<String, String> row : names(store)) {
					if (row.get("ID").equals(r.p("surNameId"))) {
						f.put("SurName", row.get("name"));
					}
				}
				f.put("Province", r.p("province"));
				f.put("City", r.p("city"));
				f.put("County", r.p("county"));
				f.put("Address", r.p("address"));
				return "OK";
			}
			default:
				return "";
			}
		});
	}

	/** The "names" table, first filled from the surname list surnames.txt. */
	static List<Map<String, String>> names(Store store) throws IOException {
		synchronized (store) {
			if (store.table("names").isEmpty()) {
				for (String name : Store.dataFile("surnames.txt")) {
					store.insert("names", "name", name, "detail", "", "addBy", "");
				}
			}
			return store.table("names");
		}
	}
}
