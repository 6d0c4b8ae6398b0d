/*
 * Backs a grid of categories: each cell shows the category's name and its icon, which Picasso
 * loads from IconURL with a placeholder shown meanwhile. When IconURL is null or empty, the cell
 * shows the placeholder alone.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.entity.Category;
import com.jalnerix.mobok.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells for categories: icon and name.
 */
public class CategoryGridAdapter extends ArrayAdapter<Category> {
	public CategoryGridAdapter(Context context, ArrayList<Category> categories) {
		super(context, R.layout.grid_category, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it comes. Every branch below sets both the title and the
		// icon, so no cell keeps the previous item's content.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_category, parent, false);
		}

		Category category = getItem(position);

		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView textTitle = (TextView) convertView.findViewById(R.id.tvTitle);

		textTitle.setText(category.Category);
		if(category.IconURL != null && !category.IconURL.isEmpty())
			Picasso.with(getContext()).load(category.IconURL).placeholder(R.drawable.default_placeholder).into(imageIcon);
		else
			imageIcon.setImageResource(R.drawable.default_placeholder);

		return convertView;
	}
}
