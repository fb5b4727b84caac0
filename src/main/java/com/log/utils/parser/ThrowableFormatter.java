/*
 * Formats a Throwable as the full text that printStackTrace writes, causes included, captured in a
 * StringWriter through a PrintWriter.
 */
package com.log.utils.parser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Throwable 解析器
 */
public class ThrowableFormatter implements Formatter<Throwable> {
    @Override
    public Class<Throwable> getType() {
        return Throwable.class;
    }

    @Override
    public String format(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    private String stackTraceToString(Throwable tr) {
        // 256 is only the starting capacity; the buffer grows for longer traces.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);// 输出异常到PrintWriter流中
        pw.flush(); // 清用缓冲区
        return sw.toString(); // 异常信息
    }
}
