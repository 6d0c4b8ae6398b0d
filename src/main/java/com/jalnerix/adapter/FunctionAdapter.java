/*
 * Shows FunctionItem entries as rows of icon and title, with ArrayAdapter holding the list and
 * supplying each item by position.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.entity.FunctionItem;
import com.jalnerix.mobok.R;

import java.util.List;

public class FunctionAdapter extends ArrayAdapter<FunctionItem>{
	public FunctionAdapter(Context context, List<FunctionItem> functionItems) {
		super(context, R.layout.list_function, functionItems);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; its child views are looked up on every call because no
		// holder is cached.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());    
			convertView = inflater.inflate(R.layout.list_function, parent, false);
		}
		
		FunctionItem item = getItem(position);
		
		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView textTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		
		// iconResId is passed to setImageResource, so it must be a drawable resource id.
		imageIcon.setImageResource(item.iconResId);
		textTitle.setText(item.title);
		
		return convertView;
	}
}
