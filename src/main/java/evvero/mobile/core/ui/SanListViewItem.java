package evvero.mobile.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a SanListViewAdapter list. Each subclass names its layout, builds a holder for it and
 * fills it; tapping the row calls execute.
 */
public abstract class SanListViewItem {

    private static final List<Class<?>> registeredTypes = new ArrayList<>();

    /** Number of item classes created so far; each one is a view type. */
    public static int typeCount = 0;

    /** The item classes in the order they were first created. */
    public static Iterable<Class<?>> typeClasses = registeredTypes;

    public SanListViewItem() {
        synchronized (registeredTypes) {
            if (!registeredTypes.contains(getClass())) {
                registeredTypes.add(getClass());
                typeCount = registeredTypes.size();
            }
        }
    }

    public abstract void execute(Context context, SanListViewAdapter adapter);

    protected abstract int getLayoutId();

    protected abstract Object createViewHolder(View layout);

    protected abstract void populateViewHolder(Object viewHolder);

    /**
     * Reuses convertView when it was built for the same layout, else inflates a new one.
     */
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view = convertView;
        Object holder = null;

        if (view != null && view.getTag() instanceof Tag && ((Tag) view.getTag()).layoutId == getLayoutId())
            holder = ((Tag) view.getTag()).holder;

        if (holder == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(view);
            view.setTag(new Tag(getLayoutId(), holder));
        }

        populateViewHolder(holder);
        return view;
    }

    private static class Tag {
        final int layoutId;
        final Object holder;

        Tag(int layoutId, Object holder) {
            this.layoutId = layoutId;
            this.holder = holder;
        }
    }
}
