/*
 * Stand-in for FunctionCallingConfig of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

/** How the model may use the declared functions; AUTO: it answers with text or a call. */
public class FunctionCallingConfig {
    private final String mode;

    private FunctionCallingConfig(String mode) {
        this.mode = mode;
    }

    public static FunctionCallingConfig auto() {
        return new FunctionCallingConfig("AUTO");
    }

    public String getMode() {
        return mode;
    }
}
