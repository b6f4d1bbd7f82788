package com.welrinor.stub;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for WeChat's web API (setting wx_api): sns/oauth2/access_token exchanges an
 * authorisation code for an access_token, sns/userinfo gives the user's profile. The WeChat users
 * are the "wxuser" table (code = the code the WeChat app handed out, openid, unionid, nickname,
 * headimgurl); a code can be exchanged once.
 */
class WeixinApi {
	static void register(StubServer s) {
		s.route("sns/oauth2/access_token", (r, store) -> {
			Map<String, String> u = r.p("code").isEmpty() ? null : store.first("wxuser", "code", r.p("code"));
			if (u == null || !"authorization_code".equals(r.p("grant_type"))) {
				return error(40029, "invalid code");
			}
			u.put("code", "");
			u.put("access_token", "token" + store.nextId("wxtoken"));
			return new JSONObject().put("access_token", u.get("access_token")).put("expires_in", 7200)
					.put("openid", u.get("openid")).put("scope", "snsapi_userinfo").put("unionid", u.get("unionid")).toString();
		});
		s.route("sns/userinfo", (r, store) -> {
			Map<String, String> u = r.p("access_token").isEmpty() ? null
					: store.first("wxuser", "access_token", r.p("access_token"), "openid", r.p("openid"));
			if (u == null) {
				return error(40003, "invalid openid");
			}
			return new JSONObject().put("openid", u.get("openid")).put("nickname", u.get("nickname"))
					.put("headimgurl", u.get("headimgurl") == null ? "" : u.get("headimgurl"))
					.put("unionid", u.get("unionid")).toString();
		});
	}

	private static String error(int code, String msg) throws Exception {
		return new JSONObject().put("errcode", code).put("errmsg", msg).toString();
	}
}
