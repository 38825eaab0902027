/*
 * Builds a single RowMetaData from a metadata document in one SAX pass. Root attributes go
 * straight into the result. deny and imagingTable children are cloned into lists that are attached
 * when the root closes. mobile_branding, mobile_service, mc_control and carrier_driver are each
 * copied into one row and attached if that row got any attributes. For users, company,
 * mc_zmit_options and the driver, payee and customer users, a listener instead re-parses the whole
 * input with the matching parser and attaches its result. Any parse failure is logged and
 * rethrown.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowMcControl;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * MetaDataParser
 *
 * SAX parser to pull meta data from XML string. Meta data includes user permissions, imaging data, current user Row etc.
 */
public class MetaDataParser {

  private RootElement mRootElement;
  private Element mElement;

  /**
   * Default Constructor
   */

  public MetaDataParser() {
    mRootElement = new RootElement("metadata");
    // The root is the only record, so listeners set through mElement and through mRootElement
    // apply to the same element.
    mElement = mRootElement;
  }

  /**
   * Parse the meta data from the XML string
   *
   * @param xml
   * @return
   * @throws Exception
   */
  public RowMetaData parseDataSet(final String xml) throws Exception {
    final RowMetaData meta = new RowMetaData();

    //  Create the user permission elements/rows/lists
    Element metaDataUsers = mRootElement.getChild("users");
    Element perm = mRootElement.getChild("deny");
    // These three are nested inside users, so their listeners fire before the users end listener.
    Element driver = mRootElement.getChild("users").getChild("driver");
    Element payee = mRootElement.getChild("users").getChild("payee");
    Element customer = mRootElement.getChild("users").getChild("customer");
    // Reused for every deny element; each one is cloned into perms at its end.
    final TableRow denyRow = new TableRow();
    final List<TableRow> perms = new ArrayList<TableRow>();

    // Create the imaging table elements/rows/listsl
    Element imagingTable = mRootElement.getChild("imagingTable");
    final TableRow imagingTableRow = new TableRow();
    final List<TableRow> imagingTables = new ArrayList<TableRow>();


    // Create the company table element
    Element company = mRootElement.getChild("company");

    // Create the mobile_branding row
    //  <mobile_branding id="1" module_allow_alerts="N" module_allow_settings="N" plugin="COMPREHENSIVE" start_mode="LOGIN" sysadmin_address="TMS" />
    Element mobileBranding = mRootElement.getChild("mobile_branding");
    final TableRow mobileBrandingRow = new TableRow();

    // Create the mobile_service row
    //  <mobile_service address="..." co_id="1" id="10000042" start="checkin_screen" />
    Element mobileService = mRootElement.getChild("mobile_service");
    final TableRow mobileServiceRow = new TableRow();

    // <mc_control denial="true" home_terminal="BFLO" timer_value="3" power_timer="2" timer_capture="true" timer_queue="false" payroll_scrapes="true" screen_captures="true" dated_queues="true" payroll_settlements="true" busy_message="true" safe_mode="0" sms_alert="false" sms_alert_address="..."/>
    Element mcControl = mRootElement.getChild("mc_control");
    final RowMcControl mcControlRow = new RowMcControl();

    // Load the mc_zmit_options and mc_forms in the current user/company
    Element mcZmitOptions = mRootElement.getChild("mc_zmit_options");

    // Carrier driver
    Element carrierDriver = mRootElement.getChild("carrier_driver");
    final TableRow carrierDriverRow = new TableRow();

    //Set the listeners for the start and end of an XML element
    mElement.setStartElementListener(new StartElementListener() {

      @Override
      public void start(Attributes attributes) {
        // Clear all the rows
        perms.clear();
        // Clearing at the root's start means the lists hold only this document's entries when they
        // are attached at the root's end.
        imagingTables.clear();

        // Put all the attributes into the meta object
        for (int i = 0; i < attributes.getLength(); i++) {
          // Attributes are put under their qualified names directly on the returned object.
          meta.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    metaDataUsers.setEndElementListener(new EndElementListener() {
      public void end() {
        UserParser userParser = new UserParser(UserParser.METADATA);

        // Only the first user the re-parse returns is kept, under currentUser.
        List users = userParser.parseDataSet(xml);
        if (users.size() > 0) {
          meta.getChildRows().put("currentUser", users.get(0));
        }
      }
    });

    company.setEndElementListener(new EndElementListener() {
      public void end() {
        CompanyParser companyParser = new CompanyParser();

        List<RowCompany> rowCompanys = companyParser.parseDataSet(xml);
        if (rowCompanys.size() > 0) {
          // The whole company list is stored, and only when it is non-empty, so a re-parse that
          // finds no companies leaves the key unset.
          meta.getChildRows().put("companies", rowCompanys);
			  }
        }
    });


    perm.setStartElementListener(new StartElementListener() {
      @Override
      public void start(Attributes attributes) {
        denyRow.clear();
        for (int i = 0; i < attributes.getLength(); i++) {
          denyRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    perm.setEndElementListener(new EndElementListener() {
      @Override
      public void end() {
        // Cloned because denyRow is cleared and refilled for the next deny element.
        perms.add((TableRow) denyRow.clone());
      }
    });

    imagingTable.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        imagingTableRow.clear();

        for (int i = 0; i < attributes.getLength(); i++) {
          imagingTableRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    imagingTable.setEndElementListener(new EndElementListener() {
      public void end() {
        imagingTables.add((TableRow) imagingTableRow.clone());
      }
    });

    // The mc_zmit_options re-parse returns every option in the document; they are attached as a
    // list only when there is at least one.
    mcZmitOptions.setEndElementListener(new EndElementListener() {
      public void end() {
        McZmitOptionsParser mcZmitOptionsParser = new McZmitOptionsParser();
        List<TableRow> mcZmitOptionsRows = mcZmitOptionsParser.parseDataSet(xml);

        if (mcZmitOptionsRows.size() > 0) {
          meta.getChildRows().put("mcZmitOptions", mcZmitOptionsRows);
        }
      }
    });

    // This runs at the driver start tag, not its end, and re-parses the full input; the first row
    // found is kept under driver.
    driver.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        DriverParser driverParser = new DriverParser(DriverParser.METADATA);
        List driverRows = driverParser.parseDataSet(xml);

        if (driverRows.size() > 0) {
          meta.getChildRows().put("driver", driverRows.get(0));
        }
      }
    });

    payee.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        PayeeParser payeeParser = new PayeeParser(PayeeParser.METADATA);
        List payeeRows = payeeParser.parseDataSet(xml);

        if (payeeRows.size() > 0) {
          meta.getChildRows().put("payee", payeeRows.get(0));
        }
      }
    });

    customer.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        CustomerParser customerParser = new CustomerParser(CustomerParser.METADATA);
        List customerRows = customerParser.parseDataSet(xml);

        if (customerRows.size() > 0)
        {
          meta.getChildRows().put("customer", customerRows.get(0));
        }
      }
    });




    mobileBranding.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        mobileBrandingRow.clear();

        for (int i = 0; i < attributes.getLength(); i++) {
          mobileBrandingRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mobileBranding.setEndElementListener(new EndElementListener() {
      public void end() {
        // A tag with no attributes leaves the row empty after clear, so nothing is stored; when it
        // is stored, it is the reused row object itself, not a copy.
        if (mobileBrandingRow.getValues().size() > 0) {
          meta.getChildRows().put("branding", mobileBrandingRow);
        }
      }
    });

    mobileService.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        mobileServiceRow.clear();

        for (int i = 0; i < attributes.getLength(); i++) {
          mobileServiceRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mobileService.setEndElementListener(new EndElementListener() {
      public void end() {
        if (mobileServiceRow.getValues().size() > 0) {
          meta.getChildRows().put("service", mobileServiceRow);
        }
      }
    });


    mcControl.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        mcControlRow.clear();

        for (int i = 0; i < attributes.getLength(); i++) {
          mcControlRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    mcControl.setEndElementListener(new EndElementListener() {
      public void end() {
        // Stored only if mc_control carried attributes, as a RowMcControl under mcControl.
        if (mcControlRow.getValues().size() > 0) {
          meta.getChildRows().put("mcControl", mcControlRow);
        }
      }
    });

    carrierDriver.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        carrierDriverRow.clear();

        for (int i = 0; i < attributes.getLength(); i++) {
          carrierDriverRow.put(attributes.getQName(i), attributes.getValue(i));
        }
      }
    });

    carrierDriver.setEndElementListener(new EndElementListener() {
      public void end() {
        if (carrierDriverRow.getValues().size() > 0) {
          // This shares the currentUser key with the users listener, so whichever element ends
          // later wins; for example, a carrier_driver closing after </users> replaces the user row
          // from the re-parse.
          meta.getChildRows().put("currentUser", carrierDriverRow);
        }
      }
    });

    mElement.setEndElementListener(new EndElementListener() {

      @Override
      public void end() {
        // Both lists are stored by reference at the root's end, after every deny and imagingTable
        // child has been added.
        meta.getChildRows().put("perms", perms);
        meta.getChildRows().put("imagingTables", imagingTables);
      }
    });


    //Parse the XML
    try {
      Xml.parse(xml, mRootElement.getContentHandler());
    } catch (Exception e) {
      Log.e(Util.getTag(), "MetaDataParser.parseDataSet: unable to parse XML!", e);

      // The cause is wrapped in a checked Exception, so callers must handle it and receive no
      // partial metadata.
      throw new Exception(e);
    }

    // Return the data set
    return (meta);
  }

}
