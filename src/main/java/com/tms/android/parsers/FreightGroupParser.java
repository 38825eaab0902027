/*
 * Builds freight-group rows from a movement document, reading each freight_group under orders.
 * Item elements inside a group are gathered into a list, which the group's end listener stores as
 * the freight_items child rows before cloning the group. When a group's hdr_x_fgp element closes,
 * the whole document is parsed again by HandlingGroupParser, and the handling groups kept for the
 * open group are attached as handling_groups. One-element arrays let the anonymous listeners swap
 * in new row objects while the variables stay final.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowHandlingGroup;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parser for getting freight group details
 */
public class FreightGroupParser implements XmlParseable {

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Main Constructor
	 */
	public FreightGroupParser() {

		mRootElement = new RootElement("movement");
		Element orderNode = mRootElement.getChild("orders");

		// Only freight_group elements at movement/orders/freight_group are read; groups found
		// anywhere else are ignored.
		mElement = orderNode.getChild("freight_group");

	}

	/**
	 * @param xml
	 * @return List<RowFreightGroup>
	 */
	@Override
	public List<RowFreightGroup> parseDataSet(String xml) {

        // Group and item rows are replaced at each element start and cloned at end so stored rows
        // stay independent.
        final RowFreightGroup[] rowFreightGroup = {new RowFreightGroup()};
        final List<RowFreightGroup> freightGroups = new ArrayList<>();
		final TableRow[] rowFreightItem = {new TableRow()};

		Element freightItemNode = mElement.getChild("freight_group_item");
		Element handlingGroupNode = mElement.getChild("hdr_x_fgp");

		final List<TableRow> freightItems = new ArrayList<>();

		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attrs) {

				// Items from the previous group are dropped so that each group lists only its own
				// items.
				freightItems.clear();
				rowFreightGroup[0] = new RowFreightGroup();

				for (int i = 0; i < attrs.getLength(); i++) {
					rowFreightGroup[0].put(attrs.getQName(i), attrs.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				// A copy of the list is stored because freightItems is cleared and refilled for
				// the next group.
				rowFreightGroup[0].getChildRows().put("freight_items", new ArrayList<>(freightItems));

				freightGroups.add((RowFreightGroup) rowFreightGroup[0].clone());

			}

		});

		freightItemNode.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attrs) {

				rowFreightItem[0] = new TableRow();
				for (int i = 0; i < attrs.getLength(); i++) {
					rowFreightItem[0].put(attrs.getQName(i), attrs.getValue(i));
				}

			}

		});

		freightItemNode.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				freightItems.add((TableRow) rowFreightItem[0].clone());

			}

		});

		/** Handling Groups **/

		handlingGroupNode.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				HandlingGroupParser handlingGroupParser = new HandlingGroupParser();
				// The whole xml is parsed again, so handling groups from every freight group come
				// back, which is why the loop below filters them.
				List<RowHandlingGroup> handlingGroups = handlingGroupParser.parseDataSet(xml);

				// Need to filter records by freight group id for this parser
				// Remove through the iterator to avoid ConcurrentModificationException
				Iterator<RowHandlingGroup> i = handlingGroups.iterator();

				while (i.hasNext()) {

                    RowHandlingGroup handlingGroup = i.next();
					// A handling group stays only when its freight-group id matches the open
					// group's id. For example, groups with ids 7 and 9 checked while group 7 is
					// open leave only the first. hdr_x_fgp closes inside its freight_group, so
					// this runs before the group is cloned.
					if (handlingGroup.getFreightGroupId() != rowFreightGroup[0].getId()) {
						i.remove();
					}

				}

				// The handling_groups key is set only when at least one group matched, so
				// otherwise it is absent rather than an empty list.
				if (handlingGroups.size() > 0) {
					rowFreightGroup[0].getChildRows().put("handling_groups", handlingGroups);
				}

			}

		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return freightGroups;

	}

}
