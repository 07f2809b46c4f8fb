/*
 * Stand-in for FunctionResponsePart of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import kotlinx.serialization.json.JsonObject;

/** The app's answer to a function call, sent back to the model. */
public class FunctionResponsePart implements Part {
    private final String name;
    private final JsonObject response;

    public FunctionResponsePart(String name, JsonObject response) {
        this.name = name;
        this.response = response;
    }

    public String getName() {
        return name;
    }

    public JsonObject getResponse() {
        return response;
    }
}
