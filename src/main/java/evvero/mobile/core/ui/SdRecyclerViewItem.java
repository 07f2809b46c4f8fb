/*
 * Base of a recycler row. The row's class is its view type. createViewHolder inflates the layout
 * from getViewId and uses reflection to build the holder named by the subclass's type argument.
 * populateViewHolder passes the holder on to onPopulateViewHolder.
 */
package evvero.mobile.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SdRecyclerViewItem<T extends SdRecyclerViewAdapter.ViewHolder> implements SdRecyclerViewItemInterface<T> {

    @Override
    public int getTypeId() {
        // Every instance of one subclass gives the same id.
        return this.getClass().hashCode();
    }

    @Override
    public T createViewHolder(ViewGroup parent) {

        T viewHolder;

        LayoutInflater vInflater = LayoutInflater.from(parent.getContext());
        View view = vInflater.inflate(getViewId(), parent, false);

        try {

            ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            // A Class prints as "class a.b.Name", so the second word is the holder's class name.
            Class<?> typeParameterClass = Class.forName(actualTypeArguments[0].toString().split("\\s")[1]);
            // The holder needs a public constructor taking this exact item class and a View, as an
            // inner class of the item has.
            Constructor<?> c = typeParameterClass.getConstructor(this.getClass(), View.class);
            c.setAccessible(true);

            viewHolder = (T)c.newInstance(this, view);
        } catch (Exception ex) {
            throw new RuntimeException("please create a viewholder accepting view as arg");
        }

        return viewHolder;
    }

    protected abstract int getViewId();

    protected abstract void onPopulateViewHolder(T holder);

    @Override
    public void populateViewHolder(SdRecyclerViewAdapter.ViewHolder viewHolder) {
        onPopulateViewHolder((T)viewHolder);
    }
}
