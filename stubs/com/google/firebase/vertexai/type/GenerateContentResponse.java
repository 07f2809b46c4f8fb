/*
 * Stand-in for GenerateContentResponse of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import java.util.ArrayList;
import java.util.List;

/** The model's reply: text, function calls, or both. */
public class GenerateContentResponse {
    private final Content content;

    public GenerateContentResponse(Content content) {
        this.content = content;
    }

    /** The reply's text parts joined, or null when it has none. */
    public String getText() {
        StringBuilder text = null;
        for (Part part : content.getParts()) {
            if (part instanceof TextPart) {
                text = text == null ? new StringBuilder() : text;
                text.append(((TextPart) part).getText());
            }
        }
        return text == null ? null : text.toString();
    }

    public List<FunctionCallPart> getFunctionCalls() {
        List<FunctionCallPart> calls = new ArrayList<>();
        for (Part part : content.getParts()) {
            if (part instanceof FunctionCallPart) calls.add((FunctionCallPart) part);
        }
        return calls;
    }

    public Content getContent() {
        return content;
    }
}
