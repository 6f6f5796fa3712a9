// Stand-in for the app's server (test code, not part of the app): a minimal JSON reader/writer over
// O (objects), List, String, Number (Long or Double), Boolean and null.
package com.solrelin.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Minimal JSON: parse text into O/List values, write them back as ASCII-only JSON. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		return new Json(text).value();
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i++);
	}

	private Object value() {
		char c = next();
		if (c == '{' || c == '[') {
			O m = new O();
			List<Object> l = new ArrayList<>();
			char end = c == '{' ? '}' : ']';
			if (next() == end) return c == '{' ? m : l;
			i--;
			do {
				if (c == '{') {
					String k = (String) value();
					next(); // ':'
					m.put(k, value());
				} else {
					l.add(value());
				}
			} while (next() == ',');
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (char d; (d = s.charAt(i++)) != '"';) {
				if (d == '\\') {
					d = s.charAt(i++);
					d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					}
				}
				b.append(d);
			}
			return b.toString();
		}
		int st = --i;
		while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
		String w = s.substring(st, i);
		if (w.equals("null")) return null;
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	/** JSON text; non-ASCII characters are written as \\u escapes (some callers read the reply byte by byte). */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			char sep = '{';
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ',';
			}
			b.append(sep == '{' ? "{}" : "}");
		} else if (v instanceof List) {
			char sep = '[';
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ',';
			}
			b.append(sep == '[' ? "[]" : "]");
		} else if (v instanceof Double) {
			double d = (Double) v;
			b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? "" + (long) d : "" + d);
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : "" + c);
			b.append('"');
		}
	}
}
