/*
 * Binds a list of street shops to recycled rows showing thumbnail, name, like count, product
 * count, description and a hot badge. getView reuses convertView and its tagged ViewHolder, so
 * every field is set again on each bind rather than once at inflation.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Shop_List;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private Context mContext;

    private List<Street_Shop_List> myshoplist = new ArrayList<Street_Shop_List>();

    private LayoutInflater mInflater;

    public ShopListAdapter(Context c, List<Street_Shop_List> product) {
        this.mContext = c;
        this.myshoplist = product;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return this.myshoplist.size();
    }

    /**
     * Returns the position itself, not the shop element.
     */
    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // First use inflates against parent without attaching to it, finds the views once and tags
        // the holder; recycled rows read it back with getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.street_shop_listitem, parent, false);
            viewHolder.shopname = (TextView) convertView.findViewById(R.id.shop);
            viewHolder.follow = (TextView) convertView.findViewById(R.id.like);
            viewHolder.totalproduct = (TextView) convertView.findViewById(R.id.totalproduct);
            viewHolder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
            viewHolder.hot = (ImageView) convertView.findViewById(R.id.hot);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.productlay = (LinearLayout) convertView.findViewById(R.id.scrollView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String imageurl = Url.getMainUrl() + this.myshoplist.get(position).getThumb();
        AsynImageLoader.showImageAsyn(viewHolder.productimg, imageurl);
        viewHolder.shopname.setText(this.myshoplist.get(position).getName());
        viewHolder.follow.setText(this.myshoplist.get(position).getLike());
        // The count text ends with a space and the productnumber string resource.
        StringBuilder stringBuilder = new StringBuilder(this.myshoplist.get(position).getProductnum()).append(" ").append(
                this.mContext.getString(R.string.productnumber));
        viewHolder.totalproduct.setText(stringBuilder);
        // The hot badge shows only above 20000 likes, e.g. 20001 shows it and 20000 hides it; both
        // branches set visibility because rows are recycled.
        if (Integer.valueOf(this.myshoplist.get(position).getLike()) > 20000) {
            viewHolder.hot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hot.setVisibility(View.GONE);
        }
        viewHolder.description.setText(this.myshoplist.get(position).getDescription());
        // The product strip is hidden in every row of this list.
        viewHolder.productlay.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView shopname;

        private TextView follow;

        private TextView description;

        private TextView totalproduct;

        private ImageView productimg;

        private ImageView hot;

        private LinearLayout productlay;
    }
}
