package evvero.mobile.modules.locationdetail.bus.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.HashMap;

import evvero.mobile.service.SDOutput;
import evvero.mobile.service.SDXMLParserHandler;

/**
 * Parser for a bus route, whose stops come grouped by direction:
 * {@code <dataset><route direction="1" from=".." to=".."><data>stop</data>...</route>...</dataset>}.
 * Each stop record also gets the attributes of its route element (a field of the stop itself
 * wins), so one flat list keeps both directions apart.
 */
public abstract class BusRouteXMLParserHandler<T extends SDOutput> extends SDXMLParserHandler<T> {

    private final HashMap<String, String> route = new HashMap<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("route".equals(qName)) {
            route.clear();
            for (int i = 0; i < attributes.getLength(); i++)
                route.put(attributes.getQName(i), attributes.getValue(i));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("route".equals(qName)) route.clear();
    }

    @Override
    protected T newRecord(HashMap<String, String> fields) throws SAXException {
        for (HashMap.Entry<String, String> e : route.entrySet())
            if (!fields.containsKey(e.getKey())) fields.put(e.getKey(), e.getValue());
        return super.newRecord(fields);
    }
}
