package com.welrinor.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
			BufferedReader in = new BufferedReader(new InputStreamReader(
					RegionApi.class.getResourceAsStream("/regions.txt"), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",");
				if (!line.startsWith("#") && f.length == 3 && f[2].equals(r.p("Code"))) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("Name", f[1]);
					o.put("Code", f[0]);
					out.add(o);
				}
			}
			in.close();
			return Store.json(out);
		});
	}
}
