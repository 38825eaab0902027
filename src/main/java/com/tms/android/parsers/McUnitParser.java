package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/*******
 * Parse the mc_unit XML tag
 ******/
public class McUnitParser {

  public static final int MCUNIT_LIST = 0;
  public static final int MCUNIT_DETAIL = 1;

  private RootElement mRootElement;
  private Element mElement;


  /**
   * Constructor to specify the XML root node and the child node
   *
   * @param queryType
   */
  public McUnitParser(int queryType) {
    switch (queryType) {
      case (MCUNIT_LIST):
        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("mc_unit");
        break;
      case (MCUNIT_DETAIL):
        mRootElement = new RootElement("mc_unit");
        mElement = mRootElement;
    }
  }


  /**
   * Parse the XML Data
   *
   * @param xml
   * @return
   */
  public List<TableRow> parseDataSet(final String xml) {
    final List<TableRow> units = new ArrayList<TableRow>();
    // This row is cleared at the start of each unit. Each finished unit is stored as a clone of it.
    final TableRow unit = new TableRow();

    //Set the listeners for the XML details type
    mElement.setStartElementListener(new StartElementListener() {

      @Override
      public void start(Attributes attributes) {
        unit.clear();
        for (int i = 0; i < attributes.getLength(); i++) {
          unit.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mElement.setEndElementListener(new EndElementListener() {

      @Override
      public void end() {
        units.add((TableRow) unit.clone());
      }
    });


    // Errors are printed, not thrown. Units completed before the error are returned.
    try {
      /* Parse the XML */
      Xml.parse(xml, mRootElement.getContentHandler());

    } catch (Exception e) {
      e.printStackTrace();
    }

    return units;
  }

}
