/*
 * An ArrayAdapter over SanListViewItem objects where each item builds its own row view and runs
 * its own action on click. The view type is the index of the item's class in
 * SanListViewItem.typeClasses, so recycled views match their item class. The listener from
 * createOnItemClickListener casts the list's adapter to SanListViewAdapter.
 */
package evvero.mobile.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

public class SanListViewAdapter extends ArrayAdapter<SanListViewItem> {

	List<SanListViewItem> items;
	Context mContext;

	public SanListViewAdapter(Context context, int resourceId,
							  List<SanListViewItem> objects) {
		super(context, resourceId, objects);
		mContext = context;
		items = objects;
	}

	@Override
	public int getViewTypeCount() {
		// Never below 1, as ListView requires at least one view type.
		return Math.max(1, SanListViewItem.typeCount);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the end are clamped to the last item.
		if (position >= items.size())
			position = items.size() - 1;

		SanListViewItem item = items.get(position);

		int typeIndex = 0;
		// An item matching no class gets the length of typeClasses as its type.
		for (Class<?> c : SanListViewItem.typeClasses) {
			if (!c.isInstance(item))
				typeIndex++;
			else
				break;
		}

		return typeIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SanListViewItem item = getItem(position);
		return item.getView(mContext, convertView, parent);
	}
	
	public static AdapterView.OnItemClickListener createOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SanListViewAdapter adapter = (SanListViewAdapter)parent.getAdapter();
				adapter.items.get(position).execute(parent.getContext(), adapter);
			}
		};
	}
}
