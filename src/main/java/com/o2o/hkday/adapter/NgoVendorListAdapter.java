/*
 * Shows NgoVendor entries as rows of name plus thumbnail. Row views are recycled through a
 * ViewHolder kept in the view's tag, and both fields are set again on every getView call.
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
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoVendor;

import java.util.ArrayList;

public class NgoVendorListAdapter extends BaseAdapter{

    private ArrayList<NgoVendor> mNgoVendors;
    private LayoutInflater mInflater;

    public NgoVendorListAdapter(Context context, ArrayList<NgoVendor> vendors){
        mNgoVendors = vendors;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mNgoVendors.size();
    }

    @Override
    public Object getItem(int position) {
        return mNgoVendors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.ngo_vendor_item, parent, false);
            holder = new ViewHolder(convertView);
            // ButterKnife.bind in the ViewHolder constructor has already set these two fields.
            // These lookups use the same ids and assign them again.
            holder.mVendorName = (TextView) convertView.findViewById(R.id.vendor_name);
            holder.mVendorImage = (ImageView) convertView.findViewById(R.id.vendor_image);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mVendorName.setText(mNgoVendors.get(position).getName());
        // The thumbnail path is appended to the server base URL and loaded asynchronously into the
        // recycled image view.
        AsynImageLoader.showImageAsyn(holder.mVendorImage, Url.getMainUrl() + mNgoVendors.get(position).getThumb());
        return convertView;
    }
    /**
     * ButterKnife.bind fills the two fields from the annotated ids when a row is first inflated.
     */
    static class ViewHolder {
        @BindView(R.id.vendor_image) ImageView mVendorImage;
        @BindView(R.id.vendor_name) TextView mVendorName;
        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
