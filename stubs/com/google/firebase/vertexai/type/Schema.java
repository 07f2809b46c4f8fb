/*
 * Stand-in for Schema of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

/** A function parameter's type and description. */
public class Schema {
    private final String type;
    private final String description;

    private Schema(String type, String description) {
        this.type = type;
        this.description = description;
    }

    public static Schema str(String description) {
        return new Schema("STRING", description);
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
