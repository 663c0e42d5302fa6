/*
 * Stand-in for the mediation host's adapter registry (the host itself is not available here).
 * Adapters register their class under "<network>_<format>" from their static load(a).
 */
package com.galribex;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {

	public final Map<String, Class<?>> adapters = new LinkedHashMap<String, Class<?>>();

	public void a(String key, Class<?> adapterClass) {
		adapters.put(key, adapterClass);
	}
}
