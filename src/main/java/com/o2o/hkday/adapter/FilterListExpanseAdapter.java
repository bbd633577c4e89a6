/*
 * Lists the classifications of one filter, the one at previousSelectedItem, and records at most
 * one choice per filter in fullMap. A tap is expected to call selectItem with the row index, which
 * toggles or replaces that filter's choice, and a redraw then shows the check icon on the chosen
 * row. getFilterUrl and getFilterPartUrl read fullMap across all filters to build a query string.
 * setPreviousSelectedItem switches which filter is listed, while fullMap keeps the choices of
 * every filter.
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
import com.o2o.hkday.Tools.DeepClone;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Classification;
import com.o2o.hkday.model.Filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListExpanseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Filtering> filtering = new ArrayList<>();
    /**
     * Index into filtering of the filter whose classifications are listed; a negative value makes
     * the list empty.
     */
    private int previousSelectedItem = -1;//listview的点击

    private Map<Integer, Map<Integer, String>> fullMap = new HashMap<>();
    /**
     * Unlike fullMap, this stays null until setAppliedMap is called.
     */
    private Map<Integer, Map<Integer, String>> appliedMap;

    public FilterListExpanseAdapter(Context context, List<Filtering> filter, int num) {
        filtering = filter;
        previousSelectedItem = num;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The negative check must come first, since get with a negative index would throw.
        if (previousSelectedItem < 0 || filtering.get(previousSelectedItem).getClassification().isEmpty()) {
            return 0;
        }
        return filtering.get(previousSelectedItem).getClassification().size();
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sort_list, null);
            holder.classification_name = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The check icon is visible for each classification index that is a key in the open
        // filter's map, and hidden otherwise, including when the open filter has no map.
        if (fullMap.get(previousSelectedItem) != null && fullMap.get(previousSelectedItem).containsKey(position)) {
            convertView.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        }
        // Relies on the list asking only for positions below getCount, so position is a valid
        // classification index of the open filter.
        holder.classification_name.setText(((Classification) filtering.get(previousSelectedItem).getClassification().get(position)).getClassification_name());
        return convertView;
    }

    /**
     * Returns true when num ends up selected and false when a tap on the only selected row clears
     * it. Each stored value is the filter's field string followed by the classification's type id,
     * so a field "x" with type id "3" stores "x3".
     */
    public boolean selectItem(int num) {
        Map<Integer, String> mMap = fullMap.get(previousSelectedItem);
        if (mMap != null) {
            // An empty map is filled with num alone.
            if (mMap.size() == 0) {
                mMap.put(num, filtering.get(previousSelectedItem).getFiltering_field() + ((Classification) filtering.get(previousSelectedItem).getClassification().get(num)).getClassification_type_id());
                fullMap.put(previousSelectedItem, mMap);
                return true;
            } else if (mMap.size() == 1) {
                // Tapping the only selected index removes the whole filter entry rather than
                // leaving an empty map, so getView and the URL builders treat the filter as unset.
                if (mMap.containsKey(num)) {
                    fullMap.remove(previousSelectedItem);
                    return false;
                } else {
                    mMap.clear();
                    mMap.put(num, filtering.get(previousSelectedItem).getFiltering_field() + ((Classification) filtering.get(previousSelectedItem).getClassification().get(num)).getClassification_type_id());
                    fullMap.put(previousSelectedItem, mMap);
                    return true;
                }
            } else {
                // selectItem itself never leaves more than one entry, but a map set through
                // setFullMap or changed through getFullMap may hold several; all are replaced by
                // num.
                mMap.clear();
                mMap.put(num, filtering.get(previousSelectedItem).getFiltering_field() + ((Classification) filtering.get(previousSelectedItem).getClassification().get(num)).getClassification_type_id());
                fullMap.put(previousSelectedItem, mMap);
                return true;
            }
        }
        // No map exists yet for this filter, so one is created with num as its only entry.
        mMap = new HashMap<>();
        mMap.put(num, filtering.get(previousSelectedItem).getFiltering_field() + ((Classification) filtering.get(previousSelectedItem).getClassification().get(num)).getClassification_type_id());
        fullMap.put(previousSelectedItem, mMap);
        return true;

    }

    private static class ViewHolder {
        private TextView classification_name;
    }

    /**
     * Appends each stored value after the base URL and id, in filter order and then classification
     * order: with filter 0 holding "x3" and filter 2 holding "y1", the result is base + id +
     * "x3y1".
     */
    public String getFilterUrl(String id) {
        String url = Url.getStreetSortFilterBaseUrl() + id;
        for (int i = 0; i < filtering.size(); i++) {
            if (fullMap.get(i) != null) {
                for (int j = 0; j < filtering.get(i).getClassification().size(); j++) {
                    if (fullMap.get(i).get(j) != null) {
                        url += fullMap.get(i).get(j);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Builds the same concatenation as getFilterUrl without the base URL and id; it is an empty
     * string when no filter has a choice.
     */
    public String getFilterPartUrl() {
        String url = "";
        for (int i = 0; i < filtering.size(); i++) {
            if (fullMap.get(i) != null) {
                for (int j = 0; j < filtering.get(i).getClassification().size(); j++) {
                    if (fullMap.get(i).get(j) != null) {
                        url += fullMap.get(i).get(j);
                    }
                }
            }
        }
        return url;
    }

    public int getPreviousSelectedItem() {
        return previousSelectedItem;
    }

    public void setPreviousSelectedItem(int previousSelectedItem) {
        this.previousSelectedItem = previousSelectedItem;
    }

    public Map<Integer, Map<Integer, String>> getFullMap() {
        return fullMap;
    }

    public void setFullMap(Map<Integer, Map<Integer, String>> fullMap) {
        this.fullMap = DeepClone.deepClone(fullMap);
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
