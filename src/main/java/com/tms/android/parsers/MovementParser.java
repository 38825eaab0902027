/*
 * Parses movement XML into RowMovement rows, attaching stops, mc_unit data and, depending on the
 * query type, tractors, trailers, orders, users, drivers and a carrier under named child rows. The
 * SAX listeners share a set of reusable rows and lists that are cleared at each element start;
 * each movement and stop is cloned or copied out when its element ends. Stop notes and reference
 * numbers are gathered by sub-parsers during the parse and attached to stops only in a loop
 * afterwards. In MOVEMENT_DETAIL, most child data comes from sub-parsers that reparse the whole
 * XML string.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowTractor;
import com.tms.android.models.RowTrailer;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MovementParser implements XmlParseable {

    // query types, passed when MovementParser is instantiated
    public static final int MOVEMENT_LIST = 0;
    public static final int MOVEMENT_DETAIL = 1;
    public static final int ORDER_DETAIL = 2;
    public static final int LOAD_LIST = 3;

    /**
     * Fixes the root layout here and, in parseDataSet, which listeners are installed and which
     * child rows are written.
     */
    private int mQueryType;
    private RootElement mRootElement;
    private Element mElement; // movement

    public MovementParser(final int qT) {
        mQueryType = qT;
        switch (mQueryType) {
            case MOVEMENT_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("movement");
                break;
            case MOVEMENT_DETAIL:
                mRootElement = new RootElement("movement");
                mElement = mRootElement;
                break;
            // In this mode movements are children of an orders root.
            case ORDER_DETAIL:
                mRootElement = new RootElement("orders");
                mElement = mRootElement.getChild("movement");
                break;
            // LOAD_LIST uses the same layout as MOVEMENT_LIST and is treated the same way
            // throughout this class.
            case LOAD_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("movement");
                break;
        }
    }

    @Override
    public List<RowMovement> parseDataSet(final String xml) {

        // One RowMovement and one RowStop are reused for every element; only clones of them go
        // into the results.
        final RowMovement movement = new RowMovement();
        final List<RowMovement> movements = new ArrayList<>();

        final RowStop stop = new RowStop();
        final List<RowStop> stops = new ArrayList<>();
        // allStops, stopNotes and referenceNumbers span all movements in the document; notes and
        // numbers are matched to stops by stop_id after the parse.
        final List<RowStop> allStops = new ArrayList<>();
        final List<TableRow> stopNotes = new ArrayList<>();
        final List<TableRow> referenceNumbers = new ArrayList<>();

        Element stopElement = mElement.getChild("stop");
        Element users = mElement.getChild("users");
        Element driver = mElement.getChild("driver");
        Element tractor = mElement.getChild("tractor");
        final RowTractor tractorRow = new RowTractor();
        final List<RowTractor> tractorsList = new ArrayList<>();
        Element trailers = mElement.getChild("trailer");
        final RowTrailer trailerRow = new RowTrailer();
        final List<RowTrailer> trailersList = new ArrayList<>();
        Element ordersElement = mElement.getChild("orders");
        final RowOrders ordersRow = new RowOrders();
        final List<RowOrders> ordersList = new ArrayList<>();
        Element payeeElement = mElement.getChild("payee");
        // These two are resolved under stop, so they match only inside a stop element of a matched
        // movement.
        Element referenceNumberElement = stopElement.getChild("reference_number");
        Element stopNoteElement = stopElement.getChild("stop_note");
        Element mcUnit = mElement.getChild("mc_unit");

        final TableRow mcUnitTableRow = new TableRow();


        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // Per-movement lists are cleared at each movement start, so tractors, trailers,
                // orders and stops of the previous movement are not carried over.
                tractorsList.clear();
                trailersList.clear();
                ordersList.clear();
                stops.clear();
                movement.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    movement.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // Only list modes fill these three lists; in MOVEMENT_DETAIL the detail listeners
                // below write tractor, trailers and orders directly.
                if (mQueryType == LOAD_LIST || mQueryType == MOVEMENT_LIST) {
                    movement.getChildRows().put("tractor", new ArrayList<>(tractorsList));
                    movement.getChildRows().put("trailers", new ArrayList<>(trailersList));
                    movement.getChildRows().put("orders", new ArrayList<>(ordersList));
                }
                // new ArrayList copies the list but not the RowStop objects in it, so the stored
                // list holds the same objects that allStops holds. Stops are stored in every mode.
                movement.getChildRows().put("stops", new ArrayList<>(stops));
                movements.add((RowMovement) movement.clone());
            }
        });

        stopElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The stop's attributes are loaded here, before any nested stop_note or
                // reference_number element ends, and those listeners read the stop id from this
                // row.
                stop.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    stop.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        // stops is cleared at every movement start. allStops keeps the stops of every movement,
        // and those are the objects the loop after the parse updates.
        stopElement.setEndElementListener(new EndElementListener() {
            public void end() {
                RowStop stopCopy = (RowStop) stop.clone();
                stops.add(stopCopy);
                allStops.add(stopCopy);
            }
        });

        mcUnit.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // mcUnitTableRow is shared across movements and refilled at each mc_unit start.
                mcUnitTableRow.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    mcUnitTableRow.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        // A clone of mcUnitTableRow is stored under mcUnit.
        mcUnit.setEndElementListener(new EndElementListener() {
            public void end() {
                movement.getChildRows().put("mcUnit", mcUnitTableRow.clone());
            }
        });


        // List modes build tractor, trailer and orders rows from attributes. Stop notes and
        // reference numbers use the movement-list sub-parser query types here and the single
        // movement ones in the other modes.
        if (mQueryType == LOAD_LIST || mQueryType == MOVEMENT_LIST) {

            tractor.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    // Each tractor is rebuilt from attributes and cloned at its end; the trailer
                    // and orders listeners below follow the same pattern.
                    tractorRow.clear();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        tractorRow.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }
            });

            tractor.setEndElementListener(new EndElementListener() {
                public void end() {
                    tractorsList.add((RowTractor) tractorRow.clone());
                }
            });

            trailers.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    trailerRow.clear();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        trailerRow.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }
            });

            trailers.setEndElementListener(new EndElementListener() {
                public void end() {
                    trailersList.add((RowTrailer) trailerRow.clone());
                }
            });

            ordersElement.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    ordersRow.clear();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        ordersRow.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }
            });

            ordersElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    ordersList.add((RowOrders) ordersRow.clone());
                }
            });

            // stop.getString("id") is the id of the enclosing stop, whose attributes were loaded
            // at its start. This fires once per stop_note element, and each firing appends a fresh
            // parse result, so stopNotes may hold the same row several times; the lookups after
            // the parse drop repeats by id.
            stopNoteElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    StopNoteParser sNP = new StopNoteParser(StopNoteParser.MOVEMENT_LIST_STOP_NOTES);
                    for (TableRow tR : sNP.parseDataSet(xml, stop.getString("id"))) {
                        stopNotes.add(tR);
                    }
                }
            });

            // Reference numbers use the same scheme as stop notes: one sub-parse per
            // reference_number element, keyed by the enclosing stop's id.
            referenceNumberElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    ReferenceNumberParser rNP = new ReferenceNumberParser(ReferenceNumberParser.MOVEMENT_LIST_REFERENCE_NUMBER);
                    for (TableRow tR : rNP.parseDataSet(xml, stop.getString("id"))) {
                        referenceNumbers.add(tR);
                    }
                }
            });

        } else {
            // Single-movement modes use the MOVEMENT_STOP_NOTES and MOVEMENT_REFERENCE_NUMBER
            // query types and otherwise behave like the list branch.
            stopNoteElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    StopNoteParser sNP = new StopNoteParser(StopNoteParser.MOVEMENT_STOP_NOTES);
                    for (TableRow tR : sNP.parseDataSet(xml, stop.getString("id"))) {
                        stopNotes.add(tR);
                    }
                }
            });

            referenceNumberElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    ReferenceNumberParser rNP = new ReferenceNumberParser(ReferenceNumberParser.MOVEMENT_REFERENCE_NUMBER);
                    for (TableRow tR : rNP.parseDataSet(xml, stop.getString("id"))) {
                        referenceNumbers.add(tR);
                    }
                }
            });
        }


        // Only MOVEMENT_DETAIL installs these listeners. In ORDER_DETAIL the users, driver,
        // tractor, trailer, payee and orders elements get no listeners, and no child rows are
        // written for them.
        if (mQueryType == MOVEMENT_DETAIL) {

            users.setEndElementListener(new EndElementListener() {
                public void end() {
                    // Each detail listener reparses the entire XML string with its own parser and
                    // writes the result only when it is non-empty, so a missing key means the
                    // sub-parser returned nothing.
                    UserParser uP = new UserParser(UserParser.MOVEMENT_DETAIL);
                    List<RowUsers> usersList = uP.parseDataSet(xml);
                    if (usersList.size() > 0)
                        movement.getChildRows().put("users", usersList);
                }
            });

            driver.setEndElementListener(new EndElementListener() {
                public void end() {
                    DriverParser dP = new DriverParser(DriverParser.MOVEMENT_DETAIL, "driver");
                    List<RowDriver> driversList = dP.parseDataSet(xml);
                    if (driversList.size() > 0) {
                        movement.getChildRows().put("drivers", driversList);
                    }
                }
            });

            tractor.setEndElementListener(new EndElementListener() {
                public void end() {
                    TractorParser tP = new TractorParser(TractorParser.MOVEMENT_DETAIL);
                    List tractorList = tP.parseDataSet(xml);
                    if (tractorList.size() > 0) {
                        // Only the first tractor is kept, stored as a single row rather than a
                        // list.
                        movement.getChildRows().put("tractor", tractorList.get(0));
                    }
                }
            });

            trailers.setEndElementListener(new EndElementListener() {
                public void end() {
                    TrailerParser tP = new TrailerParser(TrailerParser.MOVEMENT_DETAIL, "trailer");
                    List<RowTrailer> trailerList = tP.parseDataSet(xml);
                    if (trailerList.size() > 0) {
                        movement.getChildRows().put("trailers", trailerList);
                    }
                }
            });

            payeeElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    PayeeParser pP = new PayeeParser(PayeeParser.MOVEMENT_DETAIL);
                    List payeesList = pP.parseDataSet(xml);
                    if (payeesList.size() > 0) {
                        // The first payee is stored under the key carrier.
                        movement.getChildRows().put("carrier", payeesList.get(0));
                    }
                }
            });

            ordersElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    OrderParser oP = new OrderParser(OrderParser.MOVEMENT_DETAIL);
                    List<RowOrders> orderList = oP.parseDataSet(xml);
                    if (orderList.size() > 0) {
                        movement.getChildRows().put("orders", orderList);
                    }
                }
            });
        }

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the parse, when every stop is known. Example: if stopNotes holds notes a, b,
        // a, b, all with stop_id 7, then stop 7 gets [a, b].
        for (int i = 0; i < allStops.size(); i++) {
            RowStop stopsEl = allStops.get(i);
            List<TableRow> sN = findNotesForStopID(stopNotes, stopsEl.getString("id"));
            if (sN.size() > 0) {
                stopsEl.getChildRows().put("stopNotes", sN);
            }


            List<TableRow> rN = findNumbersForStopID(referenceNumbers, stopsEl.getString("id"));
            if (rN.size() > 0) {
                stopsEl.getChildRows().put("referenceNumbers", rN);
            }
        }
        // Stops with no matching notes or numbers get no stopNotes or referenceNumbers key.
        return movements;
    }

    /**
     * Returns clones of the notes whose stop_id equals id, keeping the first row for each note id
     * in input order.
     */
    private List<TableRow> findNotesForStopID(List<TableRow> notes, String id) {
        List<TableRow> tR = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getString("stop_id").equals(id)) {
                if (isNotYetInList(tR, notes.get(i))) {
                    TableRow item = (TableRow) notes.get(i).clone();
                    tR.add(item);
                }
            }
        }
        return tR;
    }


    /**
     * Works the same way as findNotesForStopID, for reference numbers.
     */
    private List<TableRow> findNumbersForStopID(List<TableRow> numbers, String id) {
        List<TableRow> tR = new ArrayList<>();
        for (int i = 0; i < numbers.size(); i++) {
            if (numbers.get(i).getString("stop_id").equals(id)) {
                if (isNotYetInList(tR, numbers.get(i))) {
                    tR.add((TableRow) numbers.get(i).clone());
                }
            }
        }
        return tR;
    }

    /**
     * Linear scan comparing id values; returns true when no row in items has the id of item. Every
     * call is logged at debug level.
     */
    private boolean isNotYetInList(List<TableRow> items, TableRow item) {
        Log.d(Util.getTag(), "isNotYetInList: items=" + items + ", item=" + item + ", id=" + item.getString("id"));
        boolean found = false;
        for (TableRow i : items) {
            if (i.getString("id").equals(item.getString("id"))) {
                found = true;
                break;
            }
        }
        return !found;
    }

}
