/*
 * Renders a Map as its class name and one key -> value line per entry. String values are wrapped
 * in double quotes and Character values in single quotes, so they stand apart from other types.
 */
package com.log.utils.parser;

import java.util.Map;

import com.log.utils.core.ObjectUtil;

/**
 * Map
 */
public class MapFormatter implements Formatter<Map> {
    @Override
    public Class<Map> getType() {
        return Map.class;
    }

    @Override
    public String format(Map map) {
        String mapText = map.getClass().getName() + " [" + NEWLINE;
        for (Object key : map.keySet()) {
            String str = "%s -> %s" + NEWLINE;
            Object value = map.get(key);
            // Keys are never quoted, and null values pass to objectToString unchanged.
            if (null != value) {
                if (value instanceof String) {
                    value = '"' + ((String) value) + '"';
                } else if (value instanceof Character) {
                    value = "'" + ((Character) value) + "'";
                }
            }
            mapText += String.format(str, ObjectUtil.objectToString(key), ObjectUtil.objectToString(value));
        }
        return mapText + "]";
    }
}
