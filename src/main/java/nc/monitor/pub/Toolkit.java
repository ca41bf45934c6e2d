/*
 * Emptiness test that treats null, whitespace-only strings and zero-length arrays as empty; any
 * other object, even an empty collection, is not empty.
 */
package nc.monitor.pub;

import java.lang.reflect.Array;

public class Toolkit {

	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return ((String) obj).trim().isEmpty();
		}
		return obj.getClass().isArray() && Array.getLength(obj) == 0;
	}
}
