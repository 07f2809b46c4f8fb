/*
 * Stand-in for FunctionCallPart of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import java.util.Map;

import kotlinx.serialization.json.JsonElement;

/** The model's request to call a declared function with these arguments. */
public class FunctionCallPart implements Part {
    private final String name;
    private final Map<String, JsonElement> args;

    public FunctionCallPart(String name, Map<String, JsonElement> args) {
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Map<String, JsonElement> getArgs() {
        return args;
    }
}
