/*
 * Stand-in for ChatFutures of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which
 * Maven Central does not serve. Written for this project from its callers; it holds only what they
 * use. It keeps the chat's turns and has the stand-in GenerativeModel answer the latest one.
 */
package com.google.firebase.vertexai.java;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.GenerativeModel;
import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.GenerateContentResponse;

import java.util.ArrayList;
import java.util.List;

public class ChatFutures {
    private final GenerativeModel model;
    private final List<Content> history = new ArrayList<>();

    ChatFutures(GenerativeModel model) {
        this.model = model;
    }

    public ListenableFuture<GenerateContentResponse> sendMessage(Content prompt) {
        return GenerativeModelFutures.later(() -> {
            synchronized (history) {
                history.add(prompt);
                GenerateContentResponse response = model.respond(history);
                history.add(response.getContent());
                return response;
            }
        });
    }
}
