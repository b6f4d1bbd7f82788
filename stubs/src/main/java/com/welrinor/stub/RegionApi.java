package com.welrinor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's ASHX/Region.ashx (provinces, cities, counties): the regions under
 * Code ("0" gives the provinces), as [{Name, Code}], from the data file regions.txt.
 */
class RegionApi {
	static void register(StubServer s) {
		s.route("ASHX/Region.ashx", (r, store) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (String line : Store.dataFile("regions.txt")) {
				String[] f = line.split(",");
				if (f.length == 3 && f[2].equals(r.p("Code"))) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("Name", f[1]);
					o.put("Code", f[0]);
					out.add(o);
				}
			}
			return Store.json(out);
		});
	}
}
