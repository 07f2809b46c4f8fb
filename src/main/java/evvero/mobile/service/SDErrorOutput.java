package evvero.mobile.service;

/**
 * The &lt;error&gt; element of a response: its child elements by name in hashData, or its own
 * text under "message".
 */
public class SDErrorOutput extends SDOutput {
    private static final long serialVersionUID = -3029467513508244150L;
}
