package com.welrinor.stub;

import java.net.URLDecoder;

/**
 * Uploads (ASHX/Upload.ashx?filename=&Uploadpath=) and the images served back under
 * ASHX/UpLoadImg/ (paths are case-insensitive, as the apps spell the folder two ways).
 */
class Files {
	/** An Api that answers with a stored file rather than text. */
	interface Binary extends StubServer.Api {
		byte[] file(StubServer.Request r, Store store) throws Exception;
	}

	static void register(StubServer s) {
		s.route("ASHX/Upload.ashx", (r, store) -> {
			if (r.body == null || r.body.length == 0) {
				return "";
			}
			String path = (r.p("Uploadpath") + r.p("filename")).toLowerCase();
			store.files.put(path, r.body);
			return "1";
		});
		s.routePrefix("ASHX/UpLoadImg/", new Binary() {
			public String handle(StubServer.Request r, Store store) {
				return null;
			}

			public byte[] file(StubServer.Request r, Store store) throws Exception {
				String path = r.path.substring("ashx/uploadimg/".length());
				byte[] data = store.files.get(path);
				return data != null ? data : store.files.get(URLDecoder.decode(path, "UTF-8").toLowerCase());
			}
		});
	}

	static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}
}
