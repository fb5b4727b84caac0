package com.log.utils.parser;

import com.log.utils.core.Constants;

public interface Formatter<T> {
    /**
     * Line separator shared by every formatter between entries.
     */
    String NEWLINE = Constants.LINE_SEPARATOR; //换行符

    /**
     * 返回当前解析器的范型类型
     *
     * @return 类型
     */
    Class<T> getType();

    /**
     * 格式自定义参数对象并返回
     *
     * @param t 要格式化的对象
     * @return String
     */
    String format(T t);
}
