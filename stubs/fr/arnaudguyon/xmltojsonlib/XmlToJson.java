/*
 * Stand-in for XmlToJson of the xmltojsonlib library (fr.arnaudguyon.xmltojsonlib), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns an XML document into JSON. The root element becomes the one key of the result. An
 * element with neither attributes nor child elements becomes its text as a string ("" when
 * empty). Any other element becomes an object: each attribute a string under its name, each child
 * element under its tag, children sharing a tag gathered in an array in document order, and
 * non-blank text under "content". For example
 * {@code <dataset total="2"><data><v>A</v></data><data><v>B</v></data></dataset>} gives
 * {@code {"dataset":{"total":"2","data":[{"v":"A"},{"v":"B"}]}}}.
 * A document that does not parse gives an empty object.
 */
public class XmlToJson {

    private static final String TAG = "XmlToJson";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class Builder {

        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            JSONObject json = new JSONObject();
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
                json.put(root.getTagName(), convert(root));
            } catch (Exception e) {
                Log.w(TAG, "XML not converted: " + e.getMessage());
            }
            return new XmlToJson(json);
        }
    }

    private static Object convert(Element element) throws JSONException {
        JSONObject object = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            object.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildElements = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                hasChildElements = true;
                String name = child.getNodeName();
                Object value = convert((Element) child);
                Object existing = object.opt(name);
                if (existing == null) {
                    object.put(name, value);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(value);
                } else {
                    object.put(name, new JSONArray().put(existing).put(value));
                }
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        if (object.length() == 0 && !hasChildElements) {
            return text.toString();
        }
        if (text.toString().trim().length() > 0) {
            object.put("content", text.toString());
        }
        return object;
    }
}
