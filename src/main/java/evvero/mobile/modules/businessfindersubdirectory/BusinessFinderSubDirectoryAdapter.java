/*
 * Feeds a list with the child entries of a sub-directory service response, one text row per entry.
 * setData swaps in a new response and invalidates the list, and clear empties the current
 * children. getView recycles rows through a holder kept in the view's tag, so each row only has
 * its title set from the entry's name. Item ids come from each entry's categoryID.
 */
package evvero.mobile.modules.businessfindersubdirectory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.modules.businessfindersubdirectory.service.BusinessFinderSubDirectoryServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessFinderSubDirectoryAdapter extends BaseAdapter {
	private Context _context = null;
	/**
	 * Backs every count and lookup until setData replaces it, so getCount reads this default
	 * object's childs list before any data arrives.
	 */
	private SDHttpServiceOutput<BusinessFinderSubDirectoryServiceOutput> _data = new SDHttpServiceOutput<BusinessFinderSubDirectoryServiceOutput>();
    
    public BusinessFinderSubDirectoryAdapter(Context context) {
    	_context = context;
    }
	
	public void setData(SDHttpServiceOutput<BusinessFinderSubDirectoryServiceOutput> data) {
		// A null response is ignored, so the previous data and list stay unchanged.
		if (data != null) {
			_data = data;
			notifyDataSetInvalidated();
		}
	}
	
	public void clear() {
		// Empties the list inside the response object itself, so a response passed earlier to
		// setData is emptied for its caller too.
		_data.childs.clear();
		notifyDataSetInvalidated();		
	}
	
	@Override
	public int getCount() {
		return _data.childs.size();
	}

	@Override
	public BusinessFinderSubDirectoryServiceOutput getItem(int position) {
		return _data.childs.get(position);
	}

	@Override
	public long getItemId(int position) {
		BusinessFinderSubDirectoryServiceOutput businessFinderCat = getItem(position);
		return businessFinderCat.categoryID;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BusinessFinderSubDirectoryCellViewHolder viewHolder;
		
		// With no recycled row, inflate one and cache its title label in a holder stored as the
		// tag; recycled rows reuse that holder instead of looking the label up again.
		if (view == null) {
	        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		   
	        view = inflater.inflate(R.layout.cell_business_finder_sub_directory, parent, false);
	        
	        viewHolder = new BusinessFinderSubDirectoryCellViewHolder();
	        viewHolder.titleLabel = (TextView) view.findViewById(R.id.TitleLabel);
	        
	        view.setTag(viewHolder);
		}
		else {
			viewHolder = (BusinessFinderSubDirectoryCellViewHolder) view.getTag();
		}
		
		BusinessFinderSubDirectoryServiceOutput businessFinderCat = getItem(position);
		viewHolder.titleLabel.setText(businessFinderCat.name);

		return view;
	}

}
