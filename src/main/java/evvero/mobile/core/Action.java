package evvero.mobile.core;

/**
 * A piece of work handed to another object to run later, e.g. after a permission result.
 */
public interface Action {
    void execute();
}
