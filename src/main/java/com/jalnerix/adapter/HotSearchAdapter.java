/*
 * Shows a list of hot search keywords, one text view per row, and reuses rows through a holder
 * stored in the view's tag. Counts and items come straight from the list given to the constructor,
 * which is held as is.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerix.mobok.R;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {

	static class HotSearchViewHolder {
		public TextView keywordView;
	}
	
	private Context context;
	private List<String> hotSearches;
	
	public HotSearchAdapter(Context c, List<String> hotsearches) {
		this.context = c;
		this.hotSearches = hotsearches;
	}
	
	@Override
	public int getCount() {
		return (hotSearches != null) ? hotSearches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (hotSearches != null) ? hotSearches.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSearchViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_hot_search, parent, false);
			holder = new HotSearchViewHolder();
			holder.keywordView = (TextView) convertView.findViewById(R.id.tv_hot_search);
			
			convertView.setTag(holder);
		} else {
			holder = (HotSearchViewHolder) convertView.getTag();
			// A reused row is blanked first, so a position past the end of the list shows empty
			// text instead of the previous keyword.
			holder.keywordView.setText("");
		}
		
		if (hotSearches != null && hotSearches.size() > position) {
			holder.keywordView.setText(hotSearches.get(position));
		}
		
		return convertView;
	}

}
