// Stand-in for the app's server (test code, not part of the app): a JSON object with short typed getters.
package com.solrelin.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON object (keeps its key order) with short typed getters. */
@SuppressWarnings("serial")
final class O extends LinkedHashMap<String, Object> {
	O() {
	}

	O(Map<String, Object> m) {
		super(m);
	}

	static O of(Object... kv) {
		O r = new O();
		for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
		return r;
	}

	static String S(Object o) {
		return o == null ? "" : o.toString();
	}

	static double D(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(S(o).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long L(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : (long) D(o);
	}

	String s(String k) {
		return S(get(k));
	}

	long l(String k) {
		return L(get(k));
	}

	double d(String k) {
		return D(get(k));
	}

	O o(String k) {
		Object v = get(k);
		return v instanceof O ? (O) v : new O();
	}

	/** The list under k (an empty one is put there when missing). */
	@SuppressWarnings("unchecked")
	List<Object> a(String k) {
		Object v = get(k);
		if (!(v instanceof List)) put(k, v = new ArrayList<>());
		return (List<Object>) v;
	}

	boolean has(String k, long v) {
		for (Object x : a(k)) if (L(x) == v) return true;
		return false;
	}

	/** Adds v to the list under k, or takes it away; true when it is in the list afterwards. */
	boolean toggle(String k, long v) {
		if (a(k).removeIf(x -> L(x) == v)) return false;
		a(k).add(v);
		return true;
	}
}
