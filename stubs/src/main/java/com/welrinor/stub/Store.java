package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's in-memory data: named tables of rows (column name to text value), and the
 * uploaded files by path. Column names are the keys that the apps read from the replies.
 */
public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> nextIds = new HashMap<String, Integer>();
	/** Uploaded files, by lower-case path under ASHX/UpLoadImg/ (e.g. "12/a.png"). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds a row built from key, value pairs; gives it the next "ID" when it has none. */
	public synchronized Map<String, String> insert(String table, String... keyValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return insert(table, row);
	}

	public synchronized Map<String, String> insert(String table, Map<String, String> row) {
		if (row.get("ID") == null) {
			row.put("ID", String.valueOf(nextId(table)));
		}
		table(table).add(row);
		return row;
	}

	public synchronized int nextId(String table) {
		Integer n = nextIds.get(table);
		n = n == null ? 1 : n + 1;
		nextIds.put(table, n);
		return n;
	}

	/** The rows whose columns equal the given key, value pairs. */
	public synchronized List<Map<String, String>> where(String table, String... keyValues) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			boolean ok = true;
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (!keyValues[i + 1].equals(row.get(keyValues[i]))) {
					ok = false;
					break;
				}
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row matching, or null. */
	public synchronized Map<String, String> first(String table, String... keyValues) {
		List<Map<String, String>> rows = where(table, keyValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized boolean delete(String table, Map<String, String> row) {
		return table(table).remove(row);
	}

	/** Forgets every table and file (tests start from an empty store). */
	public synchronized void clear() {
		tables.clear();
		nextIds.clear();
		files.clear();
	}

	/** The rows as a JSON array text, or "" when there are none (the apps' "no data"). */
	public static String json(List<Map<String, String>> rows) {
		if (rows.isEmpty()) {
			return "";
		}
		JSONArray a = new JSONArray();
		for (Map<String, String> row : rows) {
			a.put(new JSONObject(row));
		}
		return a.toString();
	}

	/** The lines of a data file under stubs/src/main/resources, without blank and "#" lines. */
	public static List<String> dataFile(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				Store.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				out.add(line.trim());
			}
		}
		in.close();
		return out;
	}
}
