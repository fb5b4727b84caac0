/*
 * Renders any Collection as its class name and size followed by indexed entries. Entries are
 * separated by a comma and newline, and the last one ends with a newline only.
 */
package com.log.utils.parser;

import java.util.Collection;

import com.log.utils.core.ObjectUtil;

/**
 * 集合 Collection 解析器
 */
public class CollectionFormatter implements Formatter<Collection> {
    @Override
    public Class<Collection> getType() {
        return Collection.class;
    }

    @Override
    public String format(Collection collection) {
        String className = collection.getClass().getName();

        StringBuilder sb = new StringBuilder(String.format("%s size = %d [" + NEWLINE, className, collection.size()));
        if (!collection.isEmpty()) {
            int index = 0;
            for (Object value : collection) {
                // index++ compares before it increments: with size 3, entries 0 and 1 get a comma
                // and entry 2 does not.
                sb.append(String.format("[%d]:%s%s", index, ObjectUtil.objectToString(value), (index++ < collection.size() - 1 ? "," + NEWLINE : NEWLINE)));
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
