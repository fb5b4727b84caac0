package com.log.utils.core;

/**
 * 日志常量
 */
public class Constants {
    /**
     * 系统换行符
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
