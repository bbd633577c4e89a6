/*
 * Shows one row per Filtering entry with its type name and a summary of the classifications chosen
 * for it. The chosen state lives in fullMap, keyed by filter index and then by classification
 * index; getView reads it to build the summary, and setFullMap replaces it with the result of
 * DeepClone.deepClone. appliedMap and selectedItem are held for callers through their getters and
 * setters, and getView reads neither.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.DeepClone;
import com.o2o.hkday.model.Classification;
import com.o2o.hkday.model.Filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListAdapter extends BaseAdapter {

    private List<Filtering> filtering = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private int selectedItem = -1;//listview的点击

    /**
     * Outer key is a filter's position in the list, inner key a classification index within that
     * filter; getView only checks inner values for null.
     */
    private Map<Integer, Map<Integer, String>> fullMap = new HashMap<>();
    private Map<Integer, Map<Integer, String>> appliedMap = new HashMap<>();

    public FilterListAdapter(Context context, List<Filtering> filter) {
        mContext = context;
        filtering = filter;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Both branches give size(), so an empty list gives 0.
        return filtering.isEmpty() ? 0 : filtering.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_list, null);
            // The ViewHolder constructor binds both fields through ButterKnife, and the next two
            // lines assign the same ids again.
            holder = new ViewHolder(convertView);
            holder.filter_name = (TextView) convertView.findViewById(R.id.text_name);
            holder.select_name = (TextView) convertView.findViewById(R.id.select_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.filter_name.setText(filtering.get(position).getFiltering_type());

        String text = "";
        // Example: with fullMap {1: {0: v, 2: w}}, row 1 shows the names of classifications 0 and
        // 2 joined with no separator, while a row with no key shows the "all" string in dark grey.
        if (fullMap.containsKey(position)) {
            // Inner keys at or above the filter's classification count are never read.
            for (int i = 0; i < filtering.get(position).getClassification().size(); i++) {
                if (fullMap.get(position).get(i) != null) {
                    text += ((Classification) filtering.get(position).getClassification().get(i)).getClassification_name();
                }
            }
            holder.select_name.setText(text);
            holder.select_name.setTextColor(Color.parseColor("#5ec7cd"));
        } else {
            holder.select_name.setText(mContext.getString(R.string.all));
            holder.select_name.setTextColor(mContext.getResources().getColor(R.color.darkgrey));
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.text_name)
        TextView filter_name;
        @BindView(R.id.select_name)
        TextView select_name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Map<Integer, Map<Integer, String>> getFullMap() {
        // Returns the live map, so changes made through it show on the next redraw.
        return fullMap;
    }

    public void setFullMap(Map<Integer, Map<Integer, String>> fullMap) {
        this.fullMap = DeepClone.deepClone(fullMap);
        // A null from deepClone leaves an empty map, so containsKey in getView never runs on null.
        if (this.fullMap == null) {
            this.fullMap = new HashMap<>();
        }
    }

    public Map<Integer, Map<Integer, String>> getAppliedMap() {
        return appliedMap;
    }

    public void setAppliedMap(Map<Integer, Map<Integer, String>> appliedMap) {
        this.appliedMap = DeepClone.deepClone(appliedMap);
        if (this.appliedMap == null) {
            this.appliedMap = new HashMap<>();
        }
    }
}
