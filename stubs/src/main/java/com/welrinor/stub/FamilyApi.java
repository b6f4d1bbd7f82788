package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Family.ashx (the family tree), answered from the "family" table:
 * one row per member (ID, Name, Sex "男"/"女", Img, SuperId = the father's ID, "0" for a first
 * generation, "-2" for a branch cut to the clipboard; JpNum = the tree it belongs to; Mark / SMark
 * 0 不详, 1 健在, 2 死亡 of the member / spouse; Zibei, Rank "99" or 1-9, the record fields, OurFamilyId).
 * Trees are sent as the charts read them: [{ID:0, list:[first member]}, {ID, Name, ..., list:[children]} ...].
 */
class FamilyApi {
	/** The fields of a member's record that the add / edit form sends. */
	static final String[] FIELDS = { "Name", "Sex", "Img", "Mark", "SMark", "Zibei", "Rank", "Intro", "Professional",
			"BirthDate", "BrithPlace", "Address", "Phone", "SpouseName", "SBirthDate", "SBrithPlace", "SIntro" };

	static void register(StubServer s) {
		s.route("ASHX/Family.ashx", (r, store) -> {
			List<Map<String, String>> fam = store.where("family", "OurFamilyId", r.p("OurFamilyId"));
			switch (r.p("sql")) {
			// sql=1: a new member under SuperId; with upId the new member takes upId's place as its father.
			case "1": {
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String f : FIELDS) {
					m.put(f, r.p(f));
				}
				m.put("SuperId", r.p("SuperId"));
				m.put("OurFamilyId", r.p("OurFamilyId"));
				m.put("MemberShipID", r.p("MemberShipID"));
				Map<String, String> up = store.first("family", "ID", r.p("upId"));
				Map<String, String> father = store.first("family", "ID", r.p("SuperId"));
				if (up != null) {
					m.put("JpNum", up.get("JpNum"));
				} else if (father != null) {
					m.put("JpNum", father.get("JpNum"));
				} else {
					m.put("JpNum", newJpNum(fam, r.p("JpNum")));
				}
				store.insert("family", m);
				if (up != null) {
					up.put("SuperId", m.get("ID"));
				}
				return "添加成功";
			}
			// sql=2: the tree JpNum ("0": the first one), BeforeWhat + 1 generations or all.
			case "2":
				return tree(fam, root(fam, r.p("JpNum")), r.p("BeforeWhat").isEmpty() ? -1 : Integer.parseInt(r.p("BeforeWhat")));
			// sql=3: the record of member ID is saved.
			case "3": {
				Map<String, String> m = store.first("family", "ID", r.p("ID"));
				if (m == null) {
					return "修改失败";
				}
				for (String f : FIELDS) {
					m.put(f, r.p(f));
				}
				return "修改成功";
			}
			// sql=4: member ID is deleted, once it has no children.
			case "4": {
				Map<String, String> m = store.first("family", "ID", r.p("ID"));
				if (m == null) {
					return "删除失败";
				}
				if (!store.where("family", "SuperId", m.get("ID")).isEmpty()) {
					return "请先删除其子辈";
				}
				store.delete("family", m);
				return "删除成功";
			}
			// sql=5: the record of member ID, with Tro = its sons and daughters.
			case "5": {
				Map<String, String> m = store.first("family", "ID", r.p("ID"));
				if (m == null) {
					return "";
				}
				int sons = 0, daughters = 0;
				for (Map<String, String> c : store.where("family", "SuperId", m.get("ID"))) {
					if ("女".equals(c.get("Sex"))) {
						daughters++;
					} else {
						sons++;
					}
				}
				Map<String, String> o = new LinkedHashMap<String, String>(m);
				o.put("Tro", sons + "子" + daughters + "女");
				return Store.json(Collections.singletonList(o));
			}
			// sql=6: the members whose name contains Name, with their fathers: [{AID, AName, BID, BName, JpNum}].
			case "6": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : fam) {
					if (!r.p("Name").isEmpty() && m.get("Name").contains(r.p("Name"))) {
						Map<String, String> father = find(fam, m.get("SuperId"));
						Map<String, String> o = new LinkedHashMap<String, String>();
						o.put("AID", m.get("SuperId"));
						o.put("AName", father == null ? "" : father.get("Name"));
						o.put("BID", m.get("ID"));
						o.put("BName", m.get("Name"));
						o.put("JpNum", m.get("JpNum"));
						out.add(o);
					}
				}
				return Store.json(out);
			}
			// sql=7: the whole tree that member ID is in (ID "0" or gone: the tree JpNum).
			case "7": {
				Map<String, String> top = find(fam, r.p("ID"));
				while (top != null && find(fam, top.get("SuperId")) != null) {
					top = find(fam, top.get("SuperId"));
				}
				return tree(fam, top != null ? top : root(fam, r.p("JpNum")), -1);
			}
			// sql=10: how many members the family (or its tree JpNum) has.
			case "10": {
				int n = 0;
				for (Map<String, String> m : fam) {
					if (r.p("JpNum").isEmpty() || r.p("JpNum").equals("0") || r.p("JpNum").equals(m.get("JpNum"))) {
						n++;
					}
				}
				return String.valueOf(n);
			}
			// sql=11: the trees of the family, as their first generations [{ID, Name, JpNum}].
			case "11": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : fam) {
					if ("0".equals(m.get("SuperId"))) {
						out.add(pick(m, "ID", "Name", "JpNum"));
					}
				}
				return Store.json(out);
			}
			// sql=12: how many members the branch of SuperId has, itself included.
			case "12": {
				Map<String, String> m = find(fam, r.p("SuperId"));
				return String.valueOf(m == null ? 0 : branch(fam, m).size());
			}
			// sql=15: the branch of ID moves under SuperId ("-2": onto the clipboard) and takes its tree.
			case "15": {
				Map<String, String> m = store.first("family", "ID", r.p("ID"));
				if (m == null) {
					return "操作失败";
				}
				if (r.p("SuperId").equals("-2")) {
					m.put("SuperId", "-2");
					return "剪切成功";
				}
				Map<String, String> father = store.first("family", "ID", r.p("SuperId"));
				if (father == null || branch(store.table("family"), m).contains(father)) {
					return "移植失败";
				}
				m.put("SuperId", father.get("ID"));
				for (Map<String, String> b : branch(store.table("family"), m)) {
					b.put("JpNum", father.get("JpNum"));
				}
				return "移植成功";
			}
			// sql=16: the branches on the clipboard [{ID, Name}].
			case "16": {
				List<Map<String, String>> out = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : store.where("family", "OurFamilyId", r.p("OurFamilyId"), "SuperId", "-2")) {
					out.add(pick(m, "ID", "Name"));
				}
				return Store.json(out);
			}
			// sql=18: statistics of the family by type Sex, Mark, Zibei (= value) or Rows (generation value).
			case "18":
				return count(fam, r.p("type"), r.p("value"));
			default:
				return "";
			}
		});
	}

	static String count(List<Map<String, String>> fam, String type, String value) {
		int[] n = new int[3];
		int hits = 0;
		for (Map<String, String> m : fam) {
			if (type.equals("Sex")) {
				n["女".equals(m.get("Sex")) ? 1 : 0]++;
			} else if (type.equals("Mark")) {
				n["1".equals(m.get("Mark")) ? 1 : "2".equals(m.get("Mark")) ? 2 : 0]++;
			} else if (type.equals("Zibei") && value.equals(m.get("Zibei"))) {
				hits++;
			} else if (type.equals("Rows") && String.valueOf(generation(fam, m)).equals(value)) {
				hits++;
			}
		}
		if (type.equals("Sex")) {
			return "男" + n[0] + "人，女" + n[1] + "人";
		}
		if (type.equals("Mark")) {
			return "不详" + n[0] + "人，健在" + n[1] + "人，死亡" + n[2] + "人";
		}
		if (type.equals("Zibei")) {
			return "字辈为“" + value + "”的共" + hits + "人";
		}
		return type.equals("Rows") ? "第" + value + "世共" + hits + "人" : "";
	}

	/** 1 for a first generation, 0 for a branch on the clipboard. */
	static int generation(List<Map<String, String>> fam, Map<String, String> m) {
		int g = 1;
		while (find(fam, m.get("SuperId")) != null) {
			m = find(fam, m.get("SuperId"));
			g++;
		}
		return "0".equals(m.get("SuperId")) ? g : 0;
	}

	/** A first generation added with JpNum keeps it unless that tree exists; else it starts the next tree. */
	static String newJpNum(List<Map<String, String>> fam, String asked) {
		int max = 0;
		boolean taken = false;
		for (Map<String, String> m : fam) {
			max = Math.max(max, Integer.parseInt(m.get("JpNum")));
			taken |= asked.equals(m.get("JpNum"));
		}
		return asked.isEmpty() || asked.equals("0") || taken ? String.valueOf(max + 1) : asked;
	}

	/** The first generation of tree JpNum ("0" or unknown: of the first tree), or null. */
	static Map<String, String> root(List<Map<String, String>> fam, String jpNum) {
		Map<String, String> first = null;
		for (Map<String, String> m : fam) {
			if ("0".equals(m.get("SuperId"))) {
				if (jpNum.equals(m.get("JpNum"))) {
					return m;
				}
				if (first == null) {
					first = m;
				}
			}
		}
		return first;
	}

	static Map<String, String> find(List<Map<String, String>> rows, String id) {
		for (Map<String, String> m : rows) {
			if (m.get("ID").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** The children of id, eldest first (by Rank, unset "99" last, then as added). */
	static List<Map<String, String>> children(List<Map<String, String>> rows, String id) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : rows) {
			if (id.equals(m.get("SuperId"))) {
				out.add(m);
			}
		}
		out.sort((a, b) -> rank(a) != rank(b) ? rank(a) - rank(b)
				: Integer.parseInt(a.get("ID")) - Integer.parseInt(b.get("ID")));
		return out;
	}

	static int rank(Map<String, String> m) {
		String r = m.get("Rank");
		return r == null || r.isEmpty() ? 99 : Integer.parseInt(r);
	}

	/** m and all its descendants. */
	static List<Map<String, String>> branch(List<Map<String, String>> rows, Map<String, String> m) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		out.add(m);
		for (int i = 0; i < out.size(); i++) {
			out.addAll(children(rows, out.get(i).get("ID")));
		}
		return out;
	}

	/**
	 * The tree under top as the charts read it: an entry with ID 0 whose list holds top, then one entry per
	 * member with its children, for the members above generation {@code before} + 1 (before < 0: all).
	 */
	static String tree(List<Map<String, String>> rows, Map<String, String> top, int before) throws Exception {
		if (top == null) {
			return "";
		}
		JSONArray out = new JSONArray();
		Map<String, String> none = new LinkedHashMap<String, String>();
		none.put("ID", "0");
		out.put(entry(none, Collections.singletonList(top)));
		List<Map<String, String>> level = Collections.singletonList(top);
		for (int depth = 0; !level.isEmpty() && (before < 0 || depth < before); depth++) {
			List<Map<String, String>> next = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : level) {
				List<Map<String, String>> kids = children(rows, m.get("ID"));
				out.put(entry(m, kids));
				next.addAll(kids);
			}
			level = next;
		}
		return out.toString();
	}

	static JSONObject entry(Map<String, String> m, List<Map<String, String>> kids) throws Exception {
		JSONObject e = node(m);
		e.put("ID", Integer.parseInt(m.get("ID")));
		JSONArray list = new JSONArray();
		for (Map<String, String> k : kids) {
			list.put(node(k));
		}
		e.put("list", list);
		return e;
	}

	static JSONObject node(Map<String, String> m) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "ID", "Name", "Sex", "Img", "SuperId", "JpNum", "Mark" }) {
			o.put(k, m.get(k) == null ? "" : m.get(k));
		}
		return o;
	}

	static Map<String, String> pick(Map<String, String> m, String... keys) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		for (String k : keys) {
			o.put(k, m.get(k));
		}
		return o;
	}
}
