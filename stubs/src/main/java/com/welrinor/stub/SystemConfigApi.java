package com.welrinor.stub;

import java.util.Map;

/**
 * Stand-in for the backend's TongYong/SystemConfig.aspx (the update check) and the APK downloads
 * under APK/. The "systemconfig" table holds one row per app: names (the package), Version (the
 * latest version name), Url (where its APK is); the APK itself is a stored upload under "apk/".
 */
class SystemConfigApi {
	static void register(StubServer s) {
		s.route("TongYong/SystemConfig.aspx", (r, store) -> {
			switch (r.p("sql")) {
			// sql=6: "1-url" when a newer version than keyValue is stored for names, else "0-".
			case "6": {
				Map<String, String> c = store.first("systemconfig", "names", r.p("names"));
				if (c != null && newer(c.get("Version"), r.p("keyValue"))) {
					return "1-" + c.get("Url");
				}
				return "0-";
			}
			default:
				return "";
			}
		});
		s.routePrefix("APK/", new Files.Binary() {
			public String handle(StubServer.Request r, Store store) {
				return null;
			}

			public byte[] file(StubServer.Request r, Store store) throws Exception {
				return store.files.get(r.path);
			}
		});
	}

	/** Whether version a (e.g. "1.10") is above b (e.g. "1.9"), part by part. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
