/*
 * Declares an empty public class with no fields or methods.
 */
package evvero.mobile.core.ui;

public class BottomNavigationViewHelper {
}
