/*
 * Renders a Reference as its own simple class name, then the referent's simple class name in angle
 * brackets, then the referent's text after an arrow in braces, e.g. SoftReference<String> {→...}.
 */
package com.log.utils.parser;

import java.lang.ref.Reference;

import com.log.utils.core.ObjectUtil;

/**
 * Reference 引用类 解析器
 */
public class ReferenceFormatter implements Formatter<Reference> {
    @Override
    public Class<Reference> getType() {
        return Reference.class;
    }

    @Override
    public String format(Reference reference) {
        // A cleared referent is null and reads as WeakReference<null> {→null}.
        Object obj = reference.get();

        StringBuilder sb = new StringBuilder(reference.getClass()
                .getSimpleName() + "<" + (obj == null ? "null" : obj.getClass().getSimpleName()) + "> {");
        sb.append("→" + ObjectUtil.objectToString(obj));
        return sb.toString() + "}";
    }
}
