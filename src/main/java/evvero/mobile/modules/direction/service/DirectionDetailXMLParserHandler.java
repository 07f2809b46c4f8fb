/*
 * Turns a streamed SAX route-detail answer into one DirectionDetailServiceOutput for each data
 * element and passes each to receive when its data element closes. Elements outside data go to
 * SDXMLParserHandler. Inside data, route opens fresh per-route ERP and step lists and an empty
 * title, a group element opens a field map, and leaf elements fill the open map or, with no group
 * open, the record's own hashData. Closing a group makes addGroup build the matching object;
 * closing a route appends its ERP list, step list and title together. newRecord must return a
 * DirectionDetailServiceOutput, since the record is cast to it.
 */
package evvero.mobile.modules.direction.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.core.service.SAXParserAbortException;
import evvero.mobile.modules.direction.Carpark;
import evvero.mobile.modules.direction.JourneyERPInfo;
import evvero.mobile.modules.direction.JourneyFare;
import evvero.mobile.modules.direction.JourneyPointDetail;
import evvero.mobile.modules.direction.JourneySummary;
import evvero.mobile.modules.direction.JourneyTaxiSummary;
import evvero.mobile.service.SDOutput;
import evvero.mobile.service.SDXMLParserHandler;

/**
 * Reads a route-detail answer into DirectionDetailServiceOutput records (T must be that class):
 * <pre>
 * &lt;dataset&gt;&lt;data&gt;
 *   &lt;start&gt;&lt;title/&gt;&lt;desc/&gt;&lt;x/&gt;&lt;y/&gt;&lt;/start&gt; &lt;end&gt;...&lt;/end&gt;
 *   &lt;route&gt;                                      (one per route)
 *     &lt;summary&gt;title, total_length, total_time, std_time, weight, total_walk, total_fare&lt;/summary&gt;
 *     &lt;erp&gt;v, price&lt;/erp&gt;...                      (gantries passed)
 *     &lt;step&gt;title, desc, x, y, direction, bus_no&lt;/step&gt;...
 *   &lt;/route&gt;
 *   &lt;taxi_summary&gt;total_time&lt;/taxi_summary&gt; &lt;fare&gt;unit, value&lt;/fare&gt;... (taxi only)
 *   &lt;carpark&gt;v, x, y&lt;/carpark&gt;...
 * &lt;/data&gt;&lt;/dataset&gt;
 * </pre>
 * The dataset total and an error element are handled as in SDXMLParserHandler.
 */
public abstract class DirectionDetailXMLParserHandler<T extends SDOutput> extends SDXMLParserHandler<T> {
    /**
     * Text of the element being read; cleared at each start tag inside data so a leaf holds only
     * its own text.
     */
    private final StringBuilder value = new StringBuilder();
    /**
     * record and current are the same object, typed as T for receive and as the output class for
     * filling; current is null whenever the parser is outside data.
     */
    private T record;
    private DirectionDetailServiceOutput current;
    /**
     * Field map and tag of the open group; only one group is open at a time.
     */
    private HashMap<String, String> group;
    private String groupName;
    /**
     * Per-route accumulators, null outside a route, so ERP and step groups found there are dropped
     * by addGroup.
     */
    private ArrayList<JourneyERPInfo> routeERP;
    private ArrayList<JourneyPointDetail> routeSteps;
    private String routeTitle;

    /**
     * Tags whose child elements are gathered into one map and turned into an object when the tag
     * closes.
     */
    private static boolean isGroup(String name) {
        switch (name) {
            case "start": case "end": case "summary": case "erp": case "step":
            case "taxi_summary": case "fare": case "carpark":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Before data opens, elements such as the dataset total and an error element are left to
        // the base handler.
        if (current == null && !"data".equals(qName)) {
            super.startElement(uri, localName, qName, attributes);
            return;
        }
        // Once aborted is set, the next element stops the parse by throwing
        // SAXParserAbortException.
        if (aborted) throw new SAXParserAbortException();
        value.setLength(0);
        if ("data".equals(qName)) {
            // The cast on the next line throws ClassCastException unless the subclass's newRecord
            // builds a DirectionDetailServiceOutput.
            record = newRecord(new HashMap<String, String>());
            current = (DirectionDetailServiceOutput) record;
        } else if ("route".equals(qName)) {
            routeERP = new ArrayList<>();
            routeSteps = new ArrayList<>();
            // Empty, not null, so a route whose summary has no title still adds an entry to
            // arrayOfRoutes.
            routeTitle = "";
        } else if (isGroup(qName)) {
            group = new HashMap<>();
            groupName = qName;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in several chunks for one element, so it is appended; the base handler
        // gets every chunk too.
        value.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Outside data the base handler deals with the end tag.
        if (current == null) {
            super.endElement(uri, localName, qName);
            return;
        }
        if (aborted) throw new SAXParserAbortException();
        if ("data".equals(qName)) {
            // State is reset before receive, so the next data element starts fresh.
            T item = record;
            record = null;
            current = null;
            receive(item);
        } else if ("route".equals(qName)) {
            // The three are appended together, so index i refers to the same route in each list.
            current.arrayOfArrayOfERPInfo.add(routeERP);
            current.arrayOfArrayOfPointDetail.add(routeSteps);
            current.arrayOfRoutes.add(routeTitle);
            routeERP = null;
            routeSteps = null;
        } else if (group != null && qName.equals(groupName)) {
            addGroup(groupName, group);
            group = null;
            groupName = null;
        } else if (group != null) {
            // A child of the open group is stored under its tag name, e.g. a title element inside
            // a step becomes the step's "title" field.
            group.put(qName, value.toString());
        } else {
            // A leaf directly under data or route, outside any group, goes into the record's own
            // hashData.
            current.hashData.put(qName, value.toString());
        }
    }

    private void addGroup(String name, HashMap<String, String> fields) {
        switch (name) {
            case "start":
                current.start = point(fields);
                break;
            case "end":
                current.end = point(fields);
                break;
            case "summary": {
                // Summaries are built as plain JourneySummary whatever the mode, one appended each
                // time a summary closes.
                JourneySummary summary = new JourneySummary(fields);
                summary.populateData();
                current.arrayOfSummary.add(summary);
                // A summary with a title names its route; otherwise the route keeps the empty
                // title set when it opened.
                if (fields.get("title") != null) routeTitle = fields.get("title");
                break;
            }
            case "erp":
                // ERP and step groups outside a route are skipped because the lists are null
                // there.
                if (routeERP != null) routeERP.add(new JourneyERPInfo(fields));
                break;
            case "step":
                // Steps are built as plain JourneyPointDetail, so direction and bus_no are kept
                // only in the point's hashData.
                if (routeSteps != null) routeSteps.add(point(fields));
                break;
            case "taxi_summary":
                current.taxiSummary = new JourneyTaxiSummary(fields);
                current.taxiSummary.populateData();
                break;
            case "fare":
                // Fares are appended in document order, which sets their meaning by position.
                current.arrayOfTaxiFare.add(new JourneyFare(fields));
                break;
            case "carpark":
                current.arrayOfCarpark.add(new Carpark(fields));
                break;
        }
    }

    /**
     * Fills title, desc and the position from x and y, which default to 0.0 when missing or not
     * numbers.
     */
    private static JourneyPointDetail point(HashMap<String, String> fields) {
        JourneyPointDetail point = new JourneyPointDetail(fields);
        point.populateData();
        return point;
    }
}
