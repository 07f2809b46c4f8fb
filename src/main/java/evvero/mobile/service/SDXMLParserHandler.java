package evvero.mobile.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.core.service.SAXParserAbortException;

/**
 * SAX handler for the response of an SDHttpService, shaped
 * {@code <dataset total="N"><data><key>text</key>...</data>...</dataset>}. The total attribute,
 * when present, goes to onReceiveTotal; each data element becomes one T whose hashData holds the
 * text of its leaf elements by name, then populateData runs and the record goes to
 * onReceiveData and into the output; the end of the document gives onSuccess. An error element
 * goes to onReceiveError instead, and no onSuccess follows. Subclasses supply the callbacks and
 * may override the element handling for other shapes, passing records to receive. listener is
 * the listener of the service running the parse.
 */
public abstract class SDXMLParserHandler<T extends SDOutput> extends DefaultHandler {
    protected HttpServiceListener<SDHttpServiceOutput<T>> listener;
    protected Class<T> outputClass;
    protected SDHttpServiceOutput<T> output;
    protected boolean errorFound;
    protected volatile boolean aborted;

    private final StringBuilder text = new StringBuilder();
    private HashMap<String, String> record;
    private SDErrorOutput error;
    private boolean leaf;

    public abstract void onReceiveTotal(long total);

    public abstract void onReceiveData(T data);

    public abstract void onReceiveError(SDErrorOutput error);

    public abstract void onSuccess(SDHttpServiceOutput<T> output);

    public abstract void onFailed(Exception exception);

    /** Prepares for a new document. */
    void begin(Class<T> outputClass, HttpServiceListener<SDHttpServiceOutput<T>> listener) {
        this.outputClass = outputClass;
        this.listener = listener;
        output = new SDHttpServiceOutput<>();
        errorFound = false;
        aborted = false;
        record = null;
        error = null;
    }

    /** Makes the next parser event end the parse with SAXParserAbortException. */
    void abort() {
        aborted = true;
    }

    /** Builds one record from its fields. */
    protected T newRecord(HashMap<String, String> fields) throws SAXException {
        try {
            T item = outputClass.getDeclaredConstructor().newInstance();
            item.hashData = fields;
            item.populateData();
            return item;
        } catch (ReflectiveOperationException e) {
            throw new SAXException(e);
        }
    }

    /** Adds a record to the output and reports it. */
    protected void receive(T item) {
        output.childs.add(item);
        onReceiveData(item);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (aborted) throw new SAXParserAbortException();
        text.setLength(0);
        leaf = true;
        if ("dataset".equals(qName)) {
            String total = attributes.getValue("total");
            if (total != null && total.trim().length() > 0) onReceiveTotal(Long.parseLong(total.trim()));
        } else if ("error".equals(qName)) {
            error = new SDErrorOutput();
        } else if ("data".equals(qName) && error == null && record == null) {
            record = new HashMap<>();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (aborted) throw new SAXParserAbortException();
        if (error != null) {
            if ("error".equals(qName)) {
                if (leaf) error.hashData.put("message", text.toString().trim());
                SDErrorOutput found = error;
                error = null;
                errorFound = true;
                onReceiveError(found);
            } else if (leaf) {
                error.hashData.put(qName, text.toString());
            }
        } else if (record != null) {
            if ("data".equals(qName)) {
                T item = newRecord(record);
                record = null;
                receive(item);
            } else if (leaf) {
                record.put(qName, text.toString());
            }
        }
        leaf = false;
    }

    @Override
    public void endDocument() {
        if (!errorFound) onSuccess(output);
    }
}
