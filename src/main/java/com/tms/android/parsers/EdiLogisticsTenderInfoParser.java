/*
 * Reads the attributes of the ediLogisticsTenderInfo root element into one EdiLogisticsTenderInfo
 * and returns its clone in a list. An XML document has a single root, so the list holds at most
 * one entry, and it stays empty if parsing fails before the root ends.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiLogisticsTenderInfoParser {
    private RootElement mRootElement;
    private Element mElement;

    public EdiLogisticsTenderInfoParser() {
        mRootElement = new RootElement("ediLogisticsTenderInfo");
        mElement = mRootElement;
    }

    public List<EdiLogisticsTenderInfo> parseDataSet(String xml) {
        final List<EdiLogisticsTenderInfo> info = new ArrayList<EdiLogisticsTenderInfo>();
        final EdiLogisticsTenderInfo tenderInfo = new EdiLogisticsTenderInfo();
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each flag is set only when its attribute is present and non-empty, so a missing
                // flag leaves the object's initial value. Boolean.parseBoolean gives true only for
                // "true" in any letter case, so a value such as "yes" sets false.
                if(!Util.isEmptyString(attributes.getValue("autoSendTender")))
                    tenderInfo.setAutoSendTender(Boolean.parseBoolean(attributes.getValue("autoSendTender")));
                if(!Util.isEmptyString(attributes.getValue("sendsCarrierPay")))
                    tenderInfo.setSendsCarrierPay(Boolean.parseBoolean(attributes.getValue("sendsCarrierPay")));
                // These three are copied as given; an absent attribute passes the null that
                // Attributes.getValue returns.
                tenderInfo.setMustRespondByDate(attributes.getValue("mustRespondByDate"));
                tenderInfo.setPurposeDescr(attributes.getValue("purposeDescr"));
                tenderInfo.setError(attributes.getValue("error"));
            }
        });
        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                info.add((EdiLogisticsTenderInfo)tenderInfo.clone());
            }
        });

        // Exceptions are printed, and the list is returned either way.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
