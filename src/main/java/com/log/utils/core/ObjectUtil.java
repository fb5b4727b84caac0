/*
 * Turns any object into log text: null becomes "null", otherwise the first formatter whose type
 * accepts the object formats it, and anything unmatched goes through String.valueOf.
 */
package com.log.utils.core;

import com.log.utils.parser.BundleFormatter;
import com.log.utils.parser.CollectionFormatter;
import com.log.utils.parser.Formatter;
import com.log.utils.parser.MapFormatter;
import com.log.utils.parser.ReferenceFormatter;
import com.log.utils.parser.ThrowableFormatter;

/**
 * 对象转字符串：交给类型匹配的解析器，其它对象用 String.valueOf
 */
public class ObjectUtil {
    /**
     * Order matters, since the first formatter whose type matches wins when an object fits several
     * types.
     */
    private static final Formatter[] FORMATTERS = {
            new BundleFormatter(), new CollectionFormatter(), new MapFormatter(),
            new ReferenceFormatter(), new ThrowableFormatter()
    };

    @SuppressWarnings("unchecked")
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        for (Formatter formatter : FORMATTERS) {
            if (formatter.getType().isInstance(object)) {
                // The formatter's type was checked with isInstance just above, which is what the
                // unchecked suppression relies on.
                return formatter.format(object);
            }
        }
        return String.valueOf(object);
    }
}
