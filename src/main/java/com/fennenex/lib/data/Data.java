package com.fennenex.lib.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe walk through a JSON reply: each step wraps what it finds, or nothing, so a chain
 * such as getInstance(json).getJSONObject("datos").getJSONArray("x").toJSONArray() never throws.
 * A missing value reads as 0 or an empty array.
 */
public class Data {

	private Object value;

	private Data(Object value) {
		this.value = value;
	}

	public static Data getInstance(JSONObject json) {
		return new Data(json);
	}

	public Data getJSONObject(String key) {
		return new Data(value instanceof JSONObject ? ((JSONObject) value).optJSONObject(key) : null);
	}

	public Data getJSONArray(String key) {
		return new Data(value instanceof JSONObject ? ((JSONObject) value).optJSONArray(key) : null);
	}

	public Data getInt(String key) {
		return new Data(value instanceof JSONObject ? ((JSONObject) value).optInt(key) : null);
	}

	public int toInt() {
		return value instanceof Integer ? (Integer) value : 0;
	}

	public JSONArray toJSONArray() {
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}
}
