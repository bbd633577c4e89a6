/*
 * Shows B2B street vendors as rows of a square icon and a name, and turns a press on an icon into
 * entry to that vendor. A touch listener on each icon dims it on press. On release at the same row
 * it restores the icon and records page-view analytics, then opens the vendor through
 * B2BStreetHelper if the user is logged in, or else starts LoginActivity for a result with request
 * code 2. The press state lives in two adapter fields shared by all rows, so only one icon can be
 * held dimmed at a time.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.B2BStreetHelper;
import com.o2o.hkday.model.B2BStreetVendor;

import java.util.ArrayList;
import java.util.List;

public class B2BStreetVendorAdapter extends BaseAdapter {
    private List<B2BStreetVendor> myStreet = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * True between a press and its release or cancel; shared by every row, it stops a second icon
     * from dimming while one is held.
     */
    private boolean hasClick = false;
    /**
     * Position of the row whose icon was last pressed; the release handler acts only when it
     * matches its own row.
     */
    private int view_id;
    private Activity mContext;

    public B2BStreetVendorAdapter(Activity context, List<B2BStreetVendor> myStreet) {
        this.mContext = context;
        this.myStreet = myStreet;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return myStreet.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the vendor object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View position_view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag; a recycled row reuses
        // them and receives new data below.
        if (position_view == null) {
            holder = new ViewHolder();
            position_view = mInflater.inflate(R.layout.main_streetitem, viewGroup, false);
            holder.mImage = (ImageView) position_view.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) position_view.findViewById(R.id.text_list_item);
            position_view.setTag(holder);
        } else {
            holder = (ViewHolder) position_view.getTag();
        }
        String image_url = Url.getMainUrl() + myStreet.get(position).getImage();
        holder.mTitle.setText(myStreet.get(position).getVendor_name());
        Log.e("imageurl", image_url);
        // Width and height both come from getStreetIconWidth, giving a square icon; the params are
        // RelativeLayout ones, matching a RelativeLayout parent.
        holder.mImage.setLayoutParams(new RelativeLayout.LayoutParams(AppApplication.getStreetIconWidth(mContext), AppApplication.getStreetIconWidth(mContext)));
        AsynImageLoader.showImageAsynWithAllCacheOpen(holder.mImage, image_url);
        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so the captured position is always the row's current one.
        holder.mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!hasClick) {
                            // Darkens the icon by 50 as press feedback; because the listener
                            // returns true, the later UP or CANCEL events also reach it.
                            PicUtil.changeLight((ImageView) v, -50);
                            view_id = position;
                            hasClick = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only the row that started the press reacts to the release.
                        if (view_id == position) {
                            hasClick = false;
                            PicUtil.changeLight((ImageView) v, 0);
                            AppApplication.pagetracker(mContext, "Android_B2BStreet_" + myStreet.get(position).getVendor_id() + "_" + myStreet.get(position).getVendor_name());
                            AppApplication.doPiwikRecordScreen(mContext, "/B2BStreet_" + myStreet.get(position).getVendor_id() + "_" + myStreet.get(position).getVendor_name(), "/B2BStreet_" + myStreet.get(position).getVendor_id() + "_" + myStreet.get(position).getVendor_name());
                            // A logged-out user is sent to login with request code 2, which comes
                            // back to the hosting activity's onActivityResult.
                            if (AppApplication.isHasLogin()) {
                                B2BStreetHelper.tryToEnterB2BVendor(mContext, myStreet.get(position).getVendor_id(), myStreet.get(position).getHref());
                            } else {
                                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivityForResult(loginIntent, 2);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture clears the press and restores brightness without
                        // opening anything.
                        hasClick = false;
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return position_view;
    }

    private static class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
    }
}
