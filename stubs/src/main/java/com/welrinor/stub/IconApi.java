package com.welrinor.stub;

import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Icon.ashx (the my-space app's img_url2): an avatar upload
 * ?userid=&filename= that stores the file under ASHX/UpLoadImg/<userid>/<filename> and makes it
 * the user's Icon, so that img_url + Icon serves it.
 */
class IconApi {
	static void register(StubServer s) {
		s.route("ASHX/Icon.ashx", (r, store) -> {
			if (r.body == null || r.body.length == 0 || r.p("userid").isEmpty()) {
				return "";
			}
			String icon = r.p("userid") + "/" + r.p("filename");
			store.files.put(icon.toLowerCase(), r.body);
			Map<String, String> user = store.first("user", "ID", r.p("userid"));
			if (user == null) {
				store.insert("user", "ID", r.p("userid"), "Icon", icon);
			} else {
				user.put("Icon", icon);
			}
			return "1";
		});
	}
}
