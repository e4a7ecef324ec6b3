/*
 * Holds one converted element's members in a LinkedHashMap, so serialization keeps document order.
 * The get methods throw JSONException when a key is absent or holds another type; the opt methods
 * return null, a default or 0 instead. accumulate is the write path XML uses. The recursive write
 * serves toString for both this class and JSONArray.
 */
package com.zendanor.client.android.bookstore.reader.xmlToJson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered map of names to values (String, Number, Boolean, JSONObject or JSONArray) built by
 * {@link XML#toJSONObject(String)}; keys keep the order of the document.
 */
public class JSONObject {

	private final Map<String, Object> map = new LinkedHashMap<>();

	public int length() {
		return map.size();
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public Object opt(String key) {
		return key == null ? null : map.get(key);
	}

	public JSONObject put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	/**
	 * Puts the value under the key; a key seen again turns its value into a JSONArray of all the
	 * values in order, which is how repeated XML elements become arrays.
	 */
	public JSONObject accumulate(String key, Object value) {
		// Example: accumulating 1, 2, 3 under "a" stores 1, then the array [1,2], then appends 3
		// to give [1,2,3]. A key whose stored value is null counts as absent and is overwritten.
		Object old = map.get(key);
		if (old == null) {
			map.put(key, value);
		} else if (old instanceof JSONArray) {
			((JSONArray) old).put(value);
		} else {
			map.put(key, new JSONArray().put(old).put(value));
		}
		return this;
	}

	public JSONObject getJSONObject(String key) {
		Object value = opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) {
		Object value = opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
	}

	public JSONObject optJSONObject(String key) {
		Object value = opt(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public JSONArray optJSONArray(String key) {
		Object value = opt(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String defaultValue) {
		Object value = opt(key);
		// Any non-null value is turned into text, so an int 7 gives "7" and a Boolean gives
		// "true".
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * Numbers are truncated by intValue, so 2.9 gives 2. Other values are parsed as text: " 42 "
	 * gives 42 and "3.7" gives 3. Unparsable or absent values give 0.
	 */
	public int optInt(String key) {
		Object value = opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return (int) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/** The JSON text; a positive indent puts each member on its own line. */
	public String toString(int indentFactor) {
		StringBuilder sb = new StringBuilder();
		write(sb, this, indentFactor, 0);
		return sb.toString();
	}

	/**
	 * indent is the current depth in spaces and indentFactor the step per level. With indentFactor
	 * 0, newline adds nothing and the separator is a bare colon, giving one-line output such as
	 * {"a":[1,2]}.
	 */
	static void write(StringBuilder sb, Object value, int indentFactor, int indent) {
		if (value instanceof JSONObject) {
			Map<String, Object> members = ((JSONObject) value).map;
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : members.entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				newline(sb, indentFactor, indent + indentFactor);
				quote(sb, entry.getKey());
				sb.append(indentFactor > 0 ? ": " : ":");
				write(sb, entry.getValue(), indentFactor, indent + indentFactor);
			}
			// An empty object or array closes right after it opens, as {} or [], with no line
			// break inside.
			if (!members.isEmpty()) {
				newline(sb, indentFactor, indent);
			}
			sb.append('}');
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			sb.append('[');
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				newline(sb, indentFactor, indent + indentFactor);
				write(sb, array.opt(i), indentFactor, indent + indentFactor);
			}
			if (array.length() > 0) {
				newline(sb, indentFactor, indent);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value == null) {
			sb.append("null");
		} else {
			quote(sb, value.toString());
		}
	}

	private static void newline(StringBuilder sb, int indentFactor, int indent) {
		if (indentFactor > 0) {
			sb.append('\n');
			for (int i = 0; i < indent; i++) {
				sb.append(' ');
			}
		}
	}

	private static void quote(StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
