/*
 * Supplies rows for a list of sort options, each showing a sorting type label, with a check icon
 * beside the row whose position matches selectedItem. A caller picks a row with setSelectedItem,
 * then getSortPartUrl turns that choice into the chosen option's sorting field, or an empty string
 * while nothing is picked. appliedItem is stored and returned apart from the selection, so a
 * caller can hold one position as chosen and another as applied.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.model.Sorting;

import java.util.ArrayList;
import java.util.List;

public class SortListAdapter extends BaseAdapter {
	private List<Sorting> sortings = new ArrayList<Sorting>();
	private LayoutInflater mInflater;
	/**
	 * Both positions start at -1, meaning no row; getSortPartUrl treats any negative selection as
	 * none.
	 */
	private int selectedItem = -1;
	private int appliedItem = -1;

	public SortListAdapter(Context context, List<Sorting> sort) {
		this.sortings = sort;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void setSelectedItem(int position){
		this.selectedItem = position;
	}
	
	public int getSelectedItem(){
		return selectedItem;
	}

	@Override
	public int getCount() {
		if (sortings.isEmpty())
			return 0;
		else
			return sortings.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	private static class ViewHolder {
		private TextView sort_name;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_list, null);
			holder.sort_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on both branches because a recycled row may still show the check from
		// its earlier position; INVISIBLE keeps the icon's space so the row layout does not shift.
		if(position == selectedItem){
			convertView.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
		}
		
		holder.sort_name.setText(sortings.get(position).getSorting_type());
		return convertView;
		
	}
	
	public String getSortPartUrl(){
		if(selectedItem >= 0){
			// Reads the list at selectedItem, so the selection must be a valid index into the list
			// passed to the constructor.
			return sortings.get(selectedItem).getSorting_field();
		}else{
			return "";
		}
		
	}

	public int getAppliedItem() {
		return appliedItem;
	}

	public void setAppliedItem(int appliedItem) {
		this.appliedItem = appliedItem;
	}
}
