package evvero.mobile.core.service;

import org.xml.sax.SAXException;

/**
 * Raised when a response is aborted while it is being parsed.
 */
public class SAXParserAbortException extends SAXException {
    private static final long serialVersionUID = -4417650918826350272L;

    public SAXParserAbortException() {
        super("Parser aborted");
    }
}
