/*
 * Turns an XML string into a tree of TableRow objects with a JAXP SAX parser. Each element becomes
 * a row holding its attributes and is added to its parent under its __name attribute or its
 * element name. read builds the tree on a stack whose bottom is a holder row for the document
 * root; readList unwraps that root into a flat list of its children. The parseDataSet overloads
 * wrap readList and turn any exception into a logged error and an empty list. Each row's class is
 * asked of its parent, and list elements pass their own class on to their children.
 */
package com.tms.android.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.models.RowHandlingGroup;
import com.tms.android.models.RowHandlingRequirement;
import com.tms.android.models.TableRow;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OneRingParser implements XmlParseable {

    /**
     * Rows default to TableRow. A null from readList is passed through unchanged.
     */
    public List<?> parseDataSet(String xmlString) {
        List<?> result;
        try {
            result = readList(xmlString);
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to parse XML.", e);
            result = new ArrayList();
        }
        return result;
    }

    public List<?> parseDataSet(String xmlString, Class<? extends TableRow> rootClass) {
        List<?> result;
        try {
            result = readList(xmlString, rootClass);
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to parse XML.", e);
            result = new ArrayList();
        }
        return result;
    }

    public TableRow read(String xmlString, final Class<? extends TableRow> rootClass)
            throws Exception {
        if (xmlString == null) {
            throw new IllegalArgumentException("XML string cannot be null.");
        }
        if (rootClass == null) {
            throw new IllegalArgumentException("Root class cannot be null.");
        }

        // The bottom of the stack is a holder row. It remembers only the last child added, returns
        // that child whatever arguments getChild gets, and names rootClass as the class of any
        // element, so the document's root element is built as rootClass.
        final Stack<TableRow> stack = new Stack();
        stack.push(new TableRow() {
            private static final long serialVersionUID = 1L;
            TableRow row;

            public void addChild(String tableName, TableRow childRow) {
                this.row = childRow;
            }

            public TableRow getChild(String tableName, int position) {
                return this.row;
            }

            public Class getChildClass(String rowName) {
                return rootClass;
            }
        });
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

        DefaultHandler handler = new DefaultHandler() {
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) throws SAXException {
                // The parent picks the new row's class from the element name. For list, that class
                // is kept on the ListRow and handed to every child of the list; for example,
                // read(xml, RowOrders.class) on <list><orders/></list> gives a ListRow whose
                // orders child is a RowOrders.
                Class rowClass = stack.peek().getChildClass(name);
                TableRow row;
                if ("list".equals(name)) {
                    row = new OneRingParser.ListRow();
                    ((OneRingParser.ListRow) row).childClass = rowClass;
                } else {
                    try {
                        // The class needs an accessible no-argument constructor; any failure
                        // becomes a SAXException naming the element and class.
                        row = (TableRow) rowClass.newInstance();
                    } catch (Exception e) {
                        throw new SAXException("Unable to instantiate row having name " + name
                                + " with class " + rowClass + ".", e);
                    }
                }
                row.setTableName(name);
                for (int i = 0; i < attributes.getLength(); i++) {
                    row.put(attributes.getQName(i), attributes.getValue(i));
                }

                // An explicit __name attribute overrides the element name as the key under which
                // the parent stores the row.
                String key = row.getString("__name");
                if ((key == null) || (key.isEmpty())) {
                    key = name;
                }
                TableRow parent = stack.peek();
                // A handling requirement inside a handling group gets the group's set values as
                // strings. They are written after the row's own attributes, so they replace any
                // attribute with the same name.
                if (((parent instanceof RowHandlingGroup)) && ((row instanceof RowHandlingRequirement))) {
                    RowHandlingGroup handlingGroup = (RowHandlingGroup) parent;

                    if (handlingGroup.hasTextValue()) {
                        row.put("text_value", handlingGroup.getTextValue());
                    }
                    if (handlingGroup.hasIntValue()) {
                        row.put("integer_value", String.valueOf(handlingGroup.getIntValue()));
                    }
                    if (handlingGroup.hasFloatValue()) {
                        row.put("float_value", String.valueOf(handlingGroup.getFloatValue()));
                    }
                    if (handlingGroup.hasDateValue()) {
                        row.put("date_value", handlingGroup.getDateValue().toString());
                    }
                    if (handlingGroup.hasTimeValue()) {
                        row.put("time_value", handlingGroup.getTimeValue().toString());
                    }
                    if (handlingGroup.hasTimestampValue()) {
                        row.put("timestamp_value", handlingGroup.getTimestampValue().toString());
                    }
                }
                // The row is pushed after it is attached, so nested elements see it as their
                // parent; endElement pops it again.
                parent.addChild(key, row);
                stack.push(row);
            }

            public void endElement(String uri, String localName, String name)
                    throws SAXException {
                stack.pop();
            }
        };
        // The string is encoded as UTF-8 bytes before parsing.
        parser.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), handler);

        // After a complete parse only the holder row is left on the stack; it ignores the argument
        // passed to getChild.
        TableRow docRow = stack.pop();

        return docRow.getChild("doesn't matter", 0);
    }

    private List<TableRow> readList(String xmlString) throws Exception {
        if (xmlString == null) {
            throw new IllegalArgumentException("XML cannot be null.");
        }
        return readList(xmlString, TableRow.class);
    }

    private List<TableRow> readList(String xmlString, Class<? extends TableRow> rowClass)
            throws Exception {
        if (xmlString == null) {
            throw new IllegalArgumentException("XML cannot be null.");
        }
        if (rowClass == null) {
            throw new IllegalArgumentException("Root class cannot be null.");
        }

        // Returns null when read does.
        TableRow row = read(xmlString, rowClass);
        if (row == null) {
            return null;
        }
        // metadata and mobileApp roots, and roots whose __name is something other than list
        // (compared ignoring case), are returned as a one-element list.
        if (("metadata".equals(row.getTableName())) || ("mobileApp".equals(row.getTableName())) || (row.get("__name") != null && !row.get("__name").equalsIgnoreCase("list"))) {
            return Collections.singletonList(row);
        }
        if ((row.getChildRows() == null) || (row.getChildRows().isEmpty())) {
            return new ArrayList();
        }
        // Child groups are concatenated: the first group's list itself becomes the result and the
        // others are appended to it, so no new list is created.
        Collection<? extends List<TableRow>> childrenByName = row.getChildren().values();

        List<TableRow> combinedChildren = null;
        for (List<TableRow> childList : childrenByName) {
            if (combinedChildren == null) {
                combinedChildren = childList;
            } else {
                combinedChildren.addAll(childList);
            }
        }
        return combinedChildren;
    }

    /**
     * Row type for list elements; its getChildClass ignores the name and returns the class set by
     * the handler.
     */
    private static class ListRow
            extends TableRow {
        private static final long serialVersionUID = 1L;
        Class<? extends TableRow> childClass;

        public Class<? extends TableRow> getChildClass(String tableName) {
            return this.childClass;
        }
    }
}
