package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/*****
 * Mobile Link parser used to parse the Mobile Links
 ****/
public class MobileLinkParser {
  /**
   * Query types for the constructor: a <list> of <mobile_link> elements, or a single root
   * <mobile_link>.
   */
  public static final int MOBILELINK_LIST = 0;
  public static final int MOBILELINK_DETAIL = 1;


  private RootElement mRootElement;
  private Element mElement;

  /**
   * Constructor specifying how to parse the XML
   *
   * @param queryType
   */
  public MobileLinkParser(int queryType) {
    switch (queryType) {
      case (MOBILELINK_LIST):
        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("mobile_link");
        break;
      case (MOBILELINK_DETAIL):
        mRootElement = new RootElement("mobile_link");
        mElement = mRootElement;
    }
  }

  /**
   * Parse the XML
   *
   * @param xml
   * @return
   */
  public List<TableRow> parseDataSet(final String xml) {
    final List<TableRow> links = new ArrayList<TableRow>();

    // A fresh row is started for every link. Each finished link is
    // stored as a clone.
    final TableRow[] link = { new TableRow() };

    //Set the listeners for the start and end of an XML element
    mElement.setStartElementListener(new StartElementListener() {

      @Override
      public void start(Attributes attributes) {
        link[0] = new TableRow();
        for (int i = 0; i < attributes.getLength(); i++) {
          link[0].put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mElement.setEndElementListener(new EndElementListener() {

      @Override
      public void end() {
        links.add((TableRow) link[0].clone());
      }
    });


    // Errors are logged with the app tag and not rethrown. Links finished before the failure,
    // possibly none, are returned.
    try {
      /* Parse the XML */
      Xml.parse(xml, mRootElement.getContentHandler());
    } catch (Exception e) {
      Log.e(Util.getTag(), "MobileLinkParser: unable to parse Mobile Links", e);
    }

    return links;
  }
}
