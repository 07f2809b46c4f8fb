/*
 * Stand-in for GenerativeModelFutures of Firebase Vertex AI (com.google.firebase:firebase-vertexai),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use. Answers come from the stand-in GenerativeModel on a background thread after a short
 * delay, as a network reply would.
 */
package com.google.firebase.vertexai.java;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.vertexai.GenerativeModel;
import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.CountTokensResponse;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GenerativeModelFutures {
    private static final long REPLY_DELAY_MILLIS = 200;
    private static final ListeningScheduledExecutorService replies = MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "vertexai-stand-in");
        thread.setDaemon(true);
        return thread;
    }));

    private final GenerativeModel model;

    private GenerativeModelFutures(GenerativeModel model) {
        this.model = model;
    }

    public static GenerativeModelFutures from(GenerativeModel model) {
        return new GenerativeModelFutures(model);
    }

    public ChatFutures startChat() {
        return new ChatFutures(model);
    }

    public ListenableFuture<CountTokensResponse> countTokens(Content... prompt) {
        return later(() -> model.countTokens(Arrays.asList(prompt)));
    }

    static <T> ListenableFuture<T> later(Callable<T> work) {
        return replies.schedule(work, REPLY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }
}
