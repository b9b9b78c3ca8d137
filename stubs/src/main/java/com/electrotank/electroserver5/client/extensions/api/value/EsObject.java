/*
 * Stand-in for ElectroServer 5's EsObject (not served by any registry): a small typed map with the
 * getters the SDK calls and the matching setters.
 */
package com.electrotank.electroserver5.client.extensions.api.value;

import java.util.HashMap;
import java.util.Map;

public class EsObject {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void setInteger(String name, int value) {
		values.put(name, value);
	}

	public int getInteger(String name) {
		return (Integer) get(name);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public String getString(String name) {
		return (String) get(name);
	}

	private Object get(String name) {
		if (!values.containsKey(name)) {
			throw new IllegalArgumentException("EsObject has no value named " + name);
		}
		return values.get(name);
	}
}
