package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowMcMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class McMessageParser {

  /** Query type to pass to the constructor to specify how the XML is formatted */
  public static final int MCMESSAGE_LIST = 0;
  public static final int MCMESSAGE_DETAIL = 1;

  private RootElement mRootElement;
  private Element mElement;
  private int mQueryType;

  /**
   * Constructor to specify how to handle the XML data nodes
   *
   * @param queryType
   */
  public McMessageParser(int queryType) {
    this.mQueryType = queryType;
    switch (queryType) {
      case (MCMESSAGE_LIST):
        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("mc_message");
        break;
      case (MCMESSAGE_DETAIL):
        mRootElement = new RootElement("mc_message");
        mElement = mRootElement;
        break;
    }
  }

  /**
   * Parse the data in the XML string
   *
   * @param xml
   * @return
   */
  public List<RowMcMessage> parseDataSet(final String xml) {
    final List<RowMcMessage> mcMessages = new ArrayList<RowMcMessage>();
    final RowMcMessage[] mcMessage = { new RowMcMessage() };

    // Only a <users> element directly inside a message gets the listener below.
    Element user = mElement.getChild("users");

    //Set the listeners for the start and end of an XML element
    mElement.setStartElementListener(new StartElementListener() {

      @Override
      public void start(Attributes attributes) {
        mcMessage[0] = new RowMcMessage();
        for (int i = 0; i < attributes.getLength(); i++) {
          mcMessage[0].put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mElement.setEndElementListener(new EndElementListener() {

      @Override
      public void end() {
        mcMessages.add((RowMcMessage) mcMessage[0].clone());
      }
    });

    // At each </users> a UserParser parses the entire xml again. Its constructor argument differs
    // between list and detail mode. The user returned at the position of this </users> in the
    // document is stored, under "user".
    final int[] userIndex = {0};
    user.setEndElementListener(new EndElementListener() {
      public void end() {
        UserParser userParser = null;
        if (mQueryType == MCMESSAGE_LIST) {
          userParser = new UserParser(UserParser.MCMESSAGE_LIST);
        } else {
          userParser = new UserParser(UserParser.MCMESSAGE_DETAIL);
        }

        List users = userParser.parseDataSet(xml);
        int idx = userIndex[0]++;

        if (users.size() > idx) {
          mcMessage[0].getChildRows().put("user", users.get(idx));
        }
      }
    });


    // Errors are printed and swallowed. Messages finished before the error are returned.
    try {
      /* Parse the XML */
      Xml.parse(xml, mRootElement.getContentHandler());

    } catch (Exception e) {
      e.printStackTrace();
    }

    return mcMessages;
  }
}
