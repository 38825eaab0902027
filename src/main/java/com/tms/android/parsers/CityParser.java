/*
 * Reads city elements into RowCity objects, each holding one element's attributes, from either a
 * list of cities or a single city root.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CityParser {
    public static final int CITY_LIST = 0;

    private RootElement mRootElement;
    private Element mElement;

    /**
     * Only CITY_LIST selects the list layout; any other value, such as 1, treats the whole
     * document as one city element.
     */
    public CityParser(int cityListOrDetail) {
        if (cityListOrDetail == CITY_LIST) {
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("city");
        } else {
            mRootElement = new RootElement("city");
            mElement = mRootElement;
        }
    }

    public List<RowCity> parseDataSet(String xml) {
        final List<RowCity> cities = new ArrayList<RowCity>();
        // A fresh row is started for every city and cloned at each end.
        final RowCity[] city = { new RowCity() };

        // The listener replaces city[0] instead of a local variable because variables captured by
        // anonymous classes must be final.
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                city[0] = new RowCity();
                for (int i = 0; i < attrs.getLength(); i++)
                    city[0].put(attrs.getQName(i), attrs.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                cities.add((RowCity) city[0].clone());
            }
        });

        // A parse error is printed, and the cities read before it are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cities;
    }
}
