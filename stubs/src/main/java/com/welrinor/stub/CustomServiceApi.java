package com.welrinor.stub;

/**
 * Stand-in for the backend's customer-service log (setting customService, ASHX/CustomService.ashx):
 * each logged operation (sql=1: imei, account, softwareID, operation, Belong) is kept in the
 * "customservice" table; the reply is the new row's ID.
 */
class CustomServiceApi {
	static void register(StubServer s) {
		s.route("ASHX/CustomService.ashx", (r, store) -> {
			if (!"1".equals(r.p("sql"))) {
				return "";
			}
			return store.insert("customservice", "imei", r.p("imei"), "account", r.p("account"), "softwareID",
					r.p("softwareID"), "operation", r.p("operation"), "Belong", r.p("Belong")).get("ID");
		});
	}
}
