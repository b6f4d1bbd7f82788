package com.welrinor.stub;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/MyFamily.ashx (a user's own tree, "我的家族"), answered from the
 * "myfamily" table: one row per member of MemberShipID's tree, with the record fields of the family
 * tree (see {@link FamilyApi}) and SuperId "0" for the first generation.
 */
class MyFamilyApi {
	static void register(StubServer s) {
		s.route("ASHX/MyFamily.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: a new member of MemberShipID's tree under SuperId.
			case "1": {
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String f : FamilyApi.FIELDS) {
					m.put(f, r.p(f));
				}
				m.put("SuperId", r.p("SuperId"));
				m.put("MemberShipID", r.p("MemberShipID"));
				store.insert("myfamily", m);
				return "添加成功";
			}
			// sql=2: MemberShipID's tree from its first generation.
			case "2": {
				List<Map<String, String>> mine = store.where("myfamily", "MemberShipID", r.p("MemberShipID"));
				return FamilyApi.tree(mine, FamilyApi.root(mine, ""), -1);
			}
			// sql=3: the record of member ID is saved.
			case "3": {
				Map<String, String> m = store.first("myfamily", "ID", r.p("ID"));
				if (m == null) {
					return "修改失败";
				}
				for (String f : FamilyApi.FIELDS) {
					m.put(f, r.p(f));
				}
				return "修改成功";
			}
			// sql=4: member ID is deleted, once it has no children.
			case "4": {
				Map<String, String> m = store.first("myfamily", "ID", r.p("ID"));
				if (m == null) {
					return "删除失败";
				}
				if (!store.where("myfamily", "SuperId", m.get("ID")).isEmpty()) {
					return "请先删除其子辈";
				}
				store.delete("myfamily", m);
				return "删除成功";
			}
			// sql=5: the record of member ID.
			case "5": {
				Map<String, String> m = store.first("myfamily", "ID", r.p("ID"));
				return m == null ? "" : Store.json(Collections.singletonList(m));
			}
			default:
				return "";
			}
		});
	}
}
