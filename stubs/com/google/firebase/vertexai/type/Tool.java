/*
 * Stand-in for Tool of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import java.util.ArrayList;
import java.util.List;

public class Tool {
    private final List<FunctionDeclaration> functionDeclarations;

    private Tool(List<FunctionDeclaration> functionDeclarations) {
        this.functionDeclarations = new ArrayList<>(functionDeclarations);
    }

    public static Tool functionDeclarations(List<FunctionDeclaration> functionDeclarations) {
        return new Tool(functionDeclarations);
    }

    public List<FunctionDeclaration> getFunctionDeclarations() {
        return functionDeclarations;
    }
}
