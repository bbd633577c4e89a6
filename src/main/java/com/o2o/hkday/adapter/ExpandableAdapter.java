/*
 * Feeds an expandable list from two parallel lists: groups holds one date string per group, and
 * children.get(i) holds the HealthDiary entries under groups.get(i), so both lists need the same
 * length. Group rows use the platform's one-line expandable item with the date passed through
 * NumberFormat.convertDateFormat. Child rows use the two-line item with the title and
 * NumberFormat.transDate of the start time. Ids are plain positions, and hasStableIds returns
 * false to match.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.model.HealthDiary;

import java.util.List;

/**
 * The health diary by day: a group is a start date (yyyy-MM-dd), its children the entries of that
 * day with title and start time.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<String> groups;
	private List<List<HealthDiary>> children;

	public ExpandableAdapter(Context context, List<String> groups, List<List<HealthDiary>> children) {
		this.groups = groups;
		this.children = children;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This throws when children has fewer lists than groups. An empty inner list gives a group
		// with no children.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because only the child position is used.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group row has a single TextView, so no holder is kept and the view is looked up
			// on each bind.
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(NumberFormat.convertDateFormat(groups.get(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.time = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HealthDiary diary = children.get(groupPosition).get(childPosition);
		holder.title.setText(diary.getTitle());
		holder.time.setText(NumberFormat.transDate(diary.getStarttime()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets a tap on a diary entry reach the list's child click handling.
		return true;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView time;
	}
}
