/*
 * Lists search keywords in reverse of list order and turns a tap on a row into a search. getView
 * maps each position onto the list from its end, sizes the text by keyword length and attaches a
 * click listener that calls back into the host activity when it is a NewSearchActivity.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.search.NewSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史界面的listview适配器
 * 
 * 显示搜索历史关键字，展示搜索历史行，点击后执行搜索
 * 
 */
public class SearchHistoryListViewAdapter extends BaseAdapter {
	/**
	 * -1 leaves all rows unselected.
	 */
	private int selectIndex = -1;
	private List<String> searchHistoryList = new ArrayList<String>();
	private Activity mContext;
	private LayoutInflater mInflater;

	public SearchHistoryListViewAdapter(Activity context,
			List<String> searchHistoryList) {
		mContext = context;
		this.searchHistoryList = searchHistoryList;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return searchHistoryList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so text size and listener never carry over from a recycled
		// view.
		View view = mInflater.inflate(R.layout.search_history_grid, null);
		TextView searchTextView = (TextView) view.findViewById(R.id.keyword);

		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		// Reverse mapping: with the list [a, b, c], position 0 shows c and position 2 shows a.
		final String text = searchHistoryList.get(searchHistoryList.size() - 1
				- position);
		searchTextView.setText(text);

		// 根据搜索字段长度，改变textview字体大小
		if (text.length() >= 10 && text.length() < 20) {

			searchTextView.setTextSize(11);

		} else if (text.length() >= 20) {

			searchTextView.setTextSize(9);
		}

		// 点击关键字，调用onClickSearchHistory执行搜索
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hosts other than NewSearchActivity get no reaction to the tap.
				if (mContext instanceof NewSearchActivity) {
					((NewSearchActivity) mContext).onClickSearchHistory(text);
				}
			}
		});
		return view;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
