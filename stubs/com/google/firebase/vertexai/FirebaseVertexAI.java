/*
 * Stand-in for FirebaseVertexAI of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which
 * Maven Central does not serve. Written for this project from its callers; it holds only what they
 * use. The models it makes answer on the device (see GenerativeModel), without Firebase's servers.
 */
package com.google.firebase.vertexai;

import com.google.firebase.vertexai.type.GenerationConfig;
import com.google.firebase.vertexai.type.SafetySetting;
import com.google.firebase.vertexai.type.Tool;
import com.google.firebase.vertexai.type.ToolConfig;

import java.util.List;

public class FirebaseVertexAI {
    private static final FirebaseVertexAI instance = new FirebaseVertexAI();

    public static FirebaseVertexAI getInstance() {
        return instance;
    }

    public GenerativeModel generativeModel(String modelName, GenerationConfig generationConfig, List<SafetySetting> safetySettings, List<Tool> tools, ToolConfig toolConfig) {
        return new GenerativeModel(modelName, tools, toolConfig);
    }
}
