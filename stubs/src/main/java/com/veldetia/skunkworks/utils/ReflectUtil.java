// Stand-in for the installer host: sets a solution's parameter fields from their text values.
package com.veldetia.skunkworks.utils;

import java.lang.reflect.Field;
import java.util.Map;

public class ReflectUtil {

	/**
	 * Sets each public field of target named in values, converting the text to an Integer for
	 * Integer fields.
	 */
	public static void setFieldValues(Object target, Map<String, String> values) throws ReflectiveOperationException {
		for (Map.Entry<String, String> value : values.entrySet()) {
			Field field = target.getClass().getField(value.getKey());
			field.set(target, field.getType() == Integer.class ? Integer.valueOf(value.getValue()) : value.getValue());
		}
	}
}
