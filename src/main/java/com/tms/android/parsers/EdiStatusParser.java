package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parser for retrieving EDI Statuses
 */
public class EdiStatusParser implements XmlParseable {

	/**
	 * Selects the XML shape: EDI_STATUS_LIST reads <list><edistatus>, any other value reads a
	 * single <edistatus> root.
	 */
	int queryType;
	public static final int EDI_STATUS_LIST = 0;
	public static final int EDI_STATUS_DETAIL = 1;
	
	RootElement root;
	Element statusNode;

	/**
	 * EdiStatusParser Constructor
	 * Depending on the query type, specifies the root node and whether or not
	 * statusNode is a child of root. This is necessary as the XML response is
	 * different depending on what type of query is for.
	 * @param queryType
	 */
	public EdiStatusParser(int queryType) {
		this.queryType = queryType;
		
		// Any value other than EDI_STATUS_LIST takes the single-root layout, but child nodes are
		// wired only for EDI_STATUS_DETAIL.
		if (this.queryType == EDI_STATUS_LIST) {
			root = new RootElement("list");
			statusNode = root.getChild("edistatus");
		} else {
			root = new RootElement("edistatus");
			statusNode = root;
		}
	}

	/**
	 * Parses EDI Status results
	 * If querying detail, the customer, OSDs and batch history records
	 * are attached to each status as child rows.
	 * @param xml
	 * @return List of EDI Status items.
	 * @see EdiOsdParser
	 * @see BatchHistoryParser
	 */
	@Override
	public List<TableRow> parseDataSet(final String xml) {
		
		final RowEdiStatus status = new RowEdiStatus();
		final ArrayList<TableRow> statuses = new ArrayList<>();
		final TableRow profile = new TableRow();
		final RowCustomer customer = new RowCustomer();
		final TableRow batchHistoryRecord = new TableRow();
		
		// status is reused; it is cleared at start and cloned at end. Child elements end before
		// their parent, so rows they attach are in place when the clone is taken.
		statusNode.setElementListener( new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				status.clear();
				for (int i=0; i < attributes.getLength(); i++) {
					status.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			@Override
			public void end() {
				statuses.add((RowEdiStatus)status.clone());
			}
		});
		
		// The profile ends before its enclosing status, so it is attached before that status is
		// cloned.
		statusNode.getChild("edistatus_profile").setElementListener( new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				profile.clear();
				for (int i=0; i < attributes.getLength(); i++) {
					profile.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			@Override
			public void end() {
				status.getChildRows().put("profile", profile.clone());				
			}
		});

		// Customer, OSD and batch history children are read only in detail mode.
		if (queryType == EDI_STATUS_DETAIL) {
			
			final Element customerNode = statusNode.getChild("customer");
			final Element batchHistoryNode = statusNode.getChild("edi_batch_history");
			final Element osdNode = statusNode.getChild("edi_osd");
			
			customerNode.setElementListener( new ElementListener() {
				@Override
				public void start(Attributes attributes) {
					customer.clear();
					for (int i=0; i < attributes.getLength(); i++) {
						customer.put(attributes.getQName(i), attributes.getValue(i));
					}
				}
				@Override
				public void end() {
					status.getChildRows().put("customer", customer);
				}
			});
			
			// Each edi_osd end re-parses the whole document with EdiOsdParser and attaches the
			// full result; the key is left absent when that list is empty.
			osdNode.setEndElementListener( new EndElementListener() {
				@Override
				public void end() {
					EdiOsdParser osdParser = new EdiOsdParser();
					List<TableRow> osdList = osdParser.parseDataSet(xml);
					if (osdList.size() > 0) 
						status.getChildRows().put("osd", osdList);
				}
			});

			// Same re-parse approach for batch history; the key is absent when no records are
			// found.
			batchHistoryNode.setEndElementListener( new EndElementListener() {
				@Override
				public void end() {
					BatchHistoryParser batchHistoryParser = new BatchHistoryParser(BatchHistoryParser.STATUS_TYPE);
					List<TableRow> batchHistoryList = batchHistoryParser.parseDataSet(xml);
					if (batchHistoryList.size() > 0)
						status.getChildRows().put("batchHistoryRecords", batchHistoryList);
					
				}
				
			});
		
		} 

		// Parse errors are printed and swallowed; statuses completed before the failure are still
		// returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statuses;
	}
}
