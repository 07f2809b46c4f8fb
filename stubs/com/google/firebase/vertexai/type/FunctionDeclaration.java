/*
 * Stand-in for FunctionDeclaration of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import java.util.List;
import java.util.Map;

/** A function the model may call: name, description, parameters, and which of them are optional. */
public class FunctionDeclaration {
    private final String name;
    private final String description;
    private final Map<String, Schema> parameters;
    private final List<String> optionalParameters;

    public FunctionDeclaration(String name, String description, Map<String, Schema> parameters, List<String> optionalParameters) {
        this.name = name;
        this.description = description;
        this.parameters = parameters;
        this.optionalParameters = optionalParameters;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Schema> getParameters() {
        return parameters;
    }

    public List<String> getOptionalParameters() {
        return optionalParameters;
    }
}
