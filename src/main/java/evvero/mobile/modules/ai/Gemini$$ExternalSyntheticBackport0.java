/*
 * Declares an empty final class with no fields or methods.
 */
package evvero.mobile.modules.ai;

final public class Gemini$$ExternalSyntheticBackport0 {
}
