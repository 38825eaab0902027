/*
 * Converts servicefail elements into TableRow objects, either a single root element or several
 * under a list. One working row is cleared and refilled with table metadata and attributes at each
 * start. Its clone is stored at each end, and the list is returned after the SAX parse.
 */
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

public class ServiceIncidentParser {

    public static final int SERVICE_INCIDENT_DETAIL = 0;
    public static final int SERVICE_INCIDENT_LIST = 1;
	
	private RootElement mRootElement;
	private Element mElement;

    /**
     * Only the two constants set the fields; another value leaves them null and parseDataSet
     * cannot attach its listeners.
     */
    public ServiceIncidentParser(int queryType) {
        switch (queryType) {
            case SERVICE_INCIDENT_DETAIL:
                mRootElement = new RootElement("servicefail");
                
                mElement = mRootElement;
                break;

            case SERVICE_INCIDENT_LIST:
                mRootElement = new RootElement("list");

                mElement = mRootElement.getChild("servicefail");
                break;
        }
    }

    public List<TableRow> parseDataSet(String xml) {
        final TableRow serviceIncident = new TableRow();
        final List<TableRow> serviceIncidents = new ArrayList<TableRow>();

        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The row is reused, so it is cleared and its table, key and description fields
                // are set again for every element.
                serviceIncident.clear();

                serviceIncident.setTableName("servicefail");
                serviceIncident.setPrimaryKeyField("id");
                serviceIncident.setDescriptionField("edi_standard_code");

                for (int i = 0; i < attributes.getLength(); i++) {
                    serviceIncident.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // Cloning keeps each stored incident separate from the working row.
                serviceIncidents.add((TableRow) serviceIncident.clone());
            }
        });

        // On a parse error, the stack trace is printed and the incidents gathered so far are
        // returned.
        try {
            // Parse the XML
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceIncidents;
    }
    
}
