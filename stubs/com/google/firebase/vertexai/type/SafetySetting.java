/*
 * Stand-in for SafetySetting of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

public class SafetySetting {
    private final HarmCategory harmCategory;
    private final HarmBlockThreshold threshold;
    private final HarmBlockMethod method;

    public SafetySetting(HarmCategory harmCategory, HarmBlockThreshold threshold, HarmBlockMethod method) {
        this.harmCategory = harmCategory;
        this.threshold = threshold;
        this.method = method;
    }
}
