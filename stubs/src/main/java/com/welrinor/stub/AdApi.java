package com.welrinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the backend's advert service (setting ip_url_ad, ASHX/Ad.ashx): the splash adverts
 * stored in the "ad" table (position, androidname = the app's package, Url_Address, Pic).
 */
class AdApi {
	static void register(StubServer s) {
		s.route("ASHX/Ad.ashx", (r, store) -> {
			if (!"solist".equals(r.p("type"))) {
				return "";
			}
			// the adverts of this place in this app; data is a text holding the array
			JSONArray a = new JSONArray();
			for (Map<String, String> ad : store.where("ad", "position", r.p("position"), "androidname", r.p("androidname"))) {
				a.put(new JSONObject().put("Url_Address", ad.get("Url_Address")).put("Pic", ad.get("Pic")));
			}
			return new JSONObject().put("msg", "查询成功").put("data", a.toString()).toString();
		});
	}
}
