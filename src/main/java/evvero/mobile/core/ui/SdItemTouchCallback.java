/*
 * An ItemTouchHelper callback that takes drag and swipe directions from its caller but refuses
 * every move and does nothing on swipe, so items are never reordered by it.
 */
package evvero.mobile.core.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SdItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    public SdItemTouchCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
