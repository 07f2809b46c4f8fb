/*
 * Stand-in for Content of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

import java.util.ArrayList;
import java.util.List;

/** One turn of a chat: its role ("user", "model" or "function") and its parts. */
public class Content {
    private final String role;
    private final List<Part> parts;

    public Content(String role, List<? extends Part> parts) {
        this.role = role;
        this.parts = new ArrayList<>(parts);
    }

    public String getRole() {
        return role;
    }

    public List<Part> getParts() {
        return parts;
    }
}
