/*
 * Stand-in for LanguageIdentifier of ML Kit language identification
 * (com.google.mlkit:language-id), which Maven Central does not serve. Written for this project from
 * its callers; it holds only what they use. See LanguageIdentification for how it decides.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;

public interface LanguageIdentifier {
    /** The language of the text as a BCP-47 code, or "und" when it can't be told. */
    Task<String> identifyLanguage(String text);
}
