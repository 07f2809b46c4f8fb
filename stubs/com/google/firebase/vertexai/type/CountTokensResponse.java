/*
 * Stand-in for CountTokensResponse of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which Maven
 * Central does not serve. Written for this project from its callers; it holds only what they use.
 * The model that answers is the stand-in in com.google.firebase.vertexai.GenerativeModel.
 */
package com.google.firebase.vertexai.type;

public class CountTokensResponse {
    private final int totalTokens;
    private final Integer totalBillableCharacters;

    public CountTokensResponse(int totalTokens, Integer totalBillableCharacters) {
        this.totalTokens = totalTokens;
        this.totalBillableCharacters = totalBillableCharacters;
    }

    public int getTotalTokens() {
        return totalTokens;
    }

    public Integer getTotalBillableCharacters() {
        return totalBillableCharacters;
    }
}
