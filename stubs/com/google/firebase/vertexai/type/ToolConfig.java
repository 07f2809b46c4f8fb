/*
 * Stand-in for ToolConfig of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

public class ToolConfig {
    private final FunctionCallingConfig functionCallingConfig;

    public ToolConfig(FunctionCallingConfig functionCallingConfig) {
        this.functionCallingConfig = functionCallingConfig;
    }

    public FunctionCallingConfig getFunctionCallingConfig() {
        return functionCallingConfig;
    }
}
