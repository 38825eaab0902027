/*
 * Template for list parsers: parseDataSet unescapes the XML with Util.unescape and passes the
 * result to the subclass's process.
 */
package com.tms.android.parsers;

import com.tms.android.lib.Util;

import java.util.List;

public abstract class TmsListParser<T> {
    public final List<T> parseDataSet(String xml) {
        return process(preProcess(xml));
    }

    private String preProcess(String xml) {
        return Util.unescape(xml);
    }

    public abstract List<T> process(String xml);
}
