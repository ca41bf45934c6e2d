/*
 * Ordered attribute map: names keep the order they were first set in, a repeated name replaces its
 * value in place, and toString prints the whole map.
 */
package nc.monitor.pub;

import java.util.LinkedHashMap;
import java.util.Map;

public class HashVO {

	private final Map<String, Object> attributes = new LinkedHashMap<>();

	public void setAttributeValue(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
