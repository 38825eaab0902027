/*
 * The same unescape-then-process template as the list parser, but returning one object.
 */
package com.tms.android.parsers;

import com.tms.android.lib.Util;

public abstract class TmsSingleParser<T> {
    public final T parseDataSet(String xml) {
        return process(preProcess(xml));
    }

    private String preProcess(String xml) {
        return Util.unescape(xml);
    }

    public abstract T process(String xml);
}
