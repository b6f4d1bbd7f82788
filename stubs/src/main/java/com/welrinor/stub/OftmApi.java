package com.welrinor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Oftm.ashx (branch admins of the family tree), answered from the
 * "oftm" table: Id, MemberShipID (the admin), OurFamilyTreeId (the member whose branch they manage),
 * OurFamilyId, ReMark; with Account / NickName from "user" and the branch's names from "family".
 */
class OftmApi {
	static void register(StubServer s) {
		s.route("ASHX/Oftm.ashx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=1: MemberShipsId becomes admin of the branch of OurFamilyTreeId; the reply is the new Id.
			case "1": {
				if (store.first("oftm", "MemberShipID", r.p("MemberShipsId"), "OurFamilyId", r.p("OurFamilyId")) != null) {
					return "该账号已是图谱某支系管理员";
				}
				if (store.first("family", "ID", r.p("OurFamilyTreeId")) == null) {
					return "该成员不存在";
				}
				String id = String.valueOf(store.nextId("oftm"));
				store.insert("oftm", "ID", id, "Id", id, "MemberShipID", r.p("MemberShipsId"),
						"OurFamilyTreeId", r.p("OurFamilyTreeId"), "OurFamilyId", r.p("OurFamilyId"), "ReMark", "");
				return id;
			}
			// sql=2: the admin Id is removed.
			case "2": {
				Map<String, String> m = store.first("oftm", "Id", r.p("Id"));
				if (m == null) {
					return "删除失败";
				}
				store.delete("oftm", m);
				return "删除成功";
			}
			// sql=3: the admins of family OurFamilyId, with the branch's member (Name) and its father (SuperName).
			case "3": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("oftm", "OurFamilyId", r.p("OurFamilyId"))) {
					Map<String, String> o = OurMemberApi.withUser(store, m);
					Map<String, String> b = store.first("family", "ID", m.get("OurFamilyTreeId"));
					Map<String, String> f = b == null ? null : store.first("family", "ID", b.get("SuperId"));
					o.put("Name", OurMemberApi.v(b, "Name"));
					o.put("SuperName", OurMemberApi.v(f, "Name"));
					o.put("ReMark", m.get("ReMark"));
					o.put("Id", m.get("Id"));
					o.put("OurFamilyTreeId", m.get("OurFamilyTreeId"));
					out.add(o);
				}
				return Store.json(out);
			}
			default:
				return "";
			}
		});
	}
}
