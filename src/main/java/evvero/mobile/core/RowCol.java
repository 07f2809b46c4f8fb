package evvero.mobile.core;

/**
 * A map tile position.
 */
public class RowCol {
    public int row;
    public int col;
}
