/*
 * Shows NgoEvent items as rows with image, title, date, location and an optional detail icon.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag and sets every field
 * again for the current position, so nothing from the row's previous item stays visible.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoEvent;

import java.util.ArrayList;

public class NgoEventListAdapter extends BaseAdapter{

    private ArrayList<NgoEvent> mNgoEvents;
    private LayoutInflater mLayoutInflater;

    public NgoEventListAdapter(Context context, ArrayList<NgoEvent> events){
        mNgoEvents = events;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mNgoEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return mNgoEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated with parent for layout params but left unattached, and the holder
        // binds the views once and travels in the tag.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.ngo_event_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String dateStr = mNgoEvents.get(position).getDate();
        // An invalid date is blanked rather than skipped, so a recycled row never keeps an earlier
        // item's date.
        if(NumberFormat.isValidDate(dateStr)) {
            viewHolder.mEventDate.setText(NumberFormat.convertDateFormat(dateStr));
        } else{
            viewHolder.mEventDate.setText("");
        }

        viewHolder.mEventAddress.setText(mNgoEvents.get(position).getLocation());
        viewHolder.mEventName.setText(mNgoEvents.get(position).getTitle());

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // event is clickable.
        if(mNgoEvents.get(position).isClickable()){
            viewHolder.mDetail.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mDetail.setVisibility(View.INVISIBLE);
        }

        // The image path is appended to the server base URL and loaded asynchronously into the
        // recycled image view.
        AsynImageLoader.showImageAsyn(viewHolder.mEventImg, Url.getMainUrl() + mNgoEvents.get(position).getImage());
        return convertView;
    }
    /**
     * ButterKnife.bind fills these fields from the annotated ids when a row is first inflated.
     */
    static class ViewHolder {
        @BindView(R.id.event_img) ImageView mEventImg;
        @BindView(R.id.event_name) TextView mEventName;
        @BindView(R.id.event_date) TextView mEventDate;
        @BindView(R.id.event_address) TextView mEventAddress;
        @BindView(R.id.detail) ImageView mDetail;
        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
