/*
 * Renders a Bundle as its class name followed by one 'key' => value line per key, each value
 * turned into text by ObjectUtil.objectToString. A null Bundle yields null instead of text.
 */
package com.log.utils.parser;

import android.os.Bundle;

import com.log.utils.core.ObjectUtil;

/**
 * bundle 解析器
 */
public class BundleFormatter implements Formatter<Bundle> {
    @Override
    public Class<Bundle> getType() {
        return Bundle.class;
    }

    @Override
    public String format(Bundle bundle) {
        if (bundle != null) {
            StringBuilder sb = new StringBuilder(bundle.getClass().getName() + " [" + NEWLINE);
            for (String key : bundle.keySet()) {
                sb.append(String.format("\'%s\' => %s " + NEWLINE, key, ObjectUtil.objectToString(bundle.get(key))));
            }
            sb.append("]");
            return sb.toString();
        }
        return null;
    }
}
