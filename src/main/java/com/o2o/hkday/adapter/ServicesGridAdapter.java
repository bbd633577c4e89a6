/*
 * Feeds a grid of service tiles, each showing a name and a square thumbnail loaded from the main
 * URL plus the item's thumb path. There are no click listeners: each tile image gets a touch
 * listener instead. It dims the image on press, and on release it logs the visit to two analytics
 * calls and opens a screen chosen from the item's agreement and type. The hasclick flag and viewid
 * position are shared by all tiles, so the grid tracks one press at a time. setSelectIndex marks
 * one tile as selected on the next redraw.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o2o.hkday.MainActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.SpecificProductActivity;
import com.o2o.hkday.StreetActivity;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.B2BStreetHelper;
import com.o2o.hkday.model.Services;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;

import java.util.ArrayList;
import java.util.List;

public class ServicesGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Position drawn as selected; -1 matches no position, so nothing is selected until
     * setSelectIndex is called.
     */
    private int selectIndex = -1;

    private Activity mContext;

    private List<Services> service = new ArrayList<Services>();

    /**
     * Position of the tile whose press is in progress; a release only navigates when it matches
     * the released tile's position.
     */
    private int viewid;

    /**
     * True from a press on some tile until its release or cancel; while it is set, a press on
     * another tile neither dims it nor changes viewid.
     */
    private boolean hasclick = false;

    public ServicesGridAdapter(Activity mContext, List<Services> service) {
        this.mContext = mContext;
        this.service = service;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return this.service.size();
    }

    /**
     * Returns the position itself, not the Services element.
     */
    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so each tile gets its own
     * listener bound to its position; the holder is local and never stored as a tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = this.mInflater.inflate(R.layout.main_streetitem, null);
        holder.mImage = (ImageView) view.findViewById(R.id.img_list_item);
        holder.mTitle = (TextView) view.findViewById(R.id.text_list_item);
        if (position == this.selectIndex) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }

        holder.mTitle.setText(this.service.get(position).getName());
        String imageurl = Url.getMainUrl() + this.service.get(position).getThumb();

        // Width and height both come from getStreetIconWidth, so the thumbnail is square.
        holder.mImage.setLayoutParams(new RelativeLayout.LayoutParams(AppApplication.getStreetIconWidth(this.mContext), AppApplication.getStreetIconWidth(this.mContext)));
        AsynImageLoader.showImageAsynWithAllCacheOpen(holder.mImage, imageurl);

        holder.mImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener returns true for every event, so these three actions are the tile's
                // whole tap handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!ServicesGridAdapter.this.hasclick) {
                            // Darkens the image by -50 as press feedback; passing 0 on release or
                            // cancel restores it.
                            PicUtil.changeLight((ImageView) v, -50);
                            ServicesGridAdapter.this.viewid = position;
                            ServicesGridAdapter.this.hasclick = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Navigation happens only if this tile is the one recorded when the press
                        // began.
                        if (ServicesGridAdapter.this.viewid == position) {
                            ServicesGridAdapter.this.hasclick = false;
                            PicUtil.changeLight((ImageView) v, 0);
                            // The visit is logged before navigating: pagetracker gets
                            // "Android_Street_<id>_<name>", and the Piwik call gets
                            // "/Street_<id>_<name>" for both arguments after the context.
                            AppApplication.pagetracker(ServicesGridAdapter.this.mContext,
                                    "Android_Street_" + ServicesGridAdapter.this.service.get(position).getId() + "_" + ServicesGridAdapter.this.service.get(position).getName());
                            AppApplication.doPiwikRecordScreen(ServicesGridAdapter.this.mContext, "/Street_" + ServicesGridAdapter.this.service.get(position).getId()
                                    + "_" + ServicesGridAdapter.this.service.get(position).getName(), "/Street_" + ServicesGridAdapter.this.service.get(position)
                                    .getId() + "_" + ServicesGridAdapter.this.service.get(position).getName());
                            // Routing order: a townhealth agreement wins over any type, then a
                            // type containing "charity", then one containing "b2b_", and anything
                            // else goes to the plain street screen.
                            if (ServicesGridAdapter.this.service.get(position).getAgreement().contains("townhealth_agreement")) {
                                // The town-health screen opens directly only for a logged-in user
                                // whose first usermsg entry has agreement "1"; anyone else is sent
                                // to the intro screen with the street's URL, id, name and
                                // background.
                                if (AppApplication.isHasLogin() && UserActivity.usermsg != null && UserActivity.usermsg.get(0).getAgreement().equals("1")) {
                                    Intent th_intent = new Intent(ServicesGridAdapter.this.mContext, TownHealthActivity.class);
                                    th_intent.putExtra("streetid", ServicesGridAdapter.this.service.get(position).getId());
                                    th_intent.putExtra("isblog", "0");
                                    th_intent.putExtra("streetname", ServicesGridAdapter.this.service.get(position).getName());

                                    ServicesGridAdapter.this.mContext.startActivity(th_intent);
                                } else {
                                    // 没有阅读agreement
                                    Intent intent = new Intent(ServicesGridAdapter.this.mContext, TownHealthIntro.class);
                                    intent.putExtra("streeturl", Url.getMainUrl() + ServicesGridAdapter.this.service.get(position).getHref());
                                    intent.putExtra("streetid", ServicesGridAdapter.this.service.get(position).getId());
                                    intent.putExtra("streetname", ServicesGridAdapter.this.service.get(position).getName());
                                    intent.putExtra("streetbg", ServicesGridAdapter.this.service.get(position).getBg());

                                    ServicesGridAdapter.this.mContext.startActivity(intent);

                                }

                            } else if (ServicesGridAdapter.this.service.get(position).getType() != null
                                    && ServicesGridAdapter.this.service.get(position).getType().contains("charity")) {
                                // Hands over the grid position rather than the item id.
                                MainActivity.startCharityFromService(position, ServicesGridAdapter.this.mContext);

                            } else if (ServicesGridAdapter.this.service.get(position).getType() != null
                                    && ServicesGridAdapter.this.service.get(position).getType().contains("b2b_")) {
                                // b2b street
                                if (B2BStreetHelper.isUserB2bVendor(ServicesGridAdapter.this.service.get(position).getType().replace("b2b_", ""))) {
                                    // Reached only when the vendor check passed on the type with
                                    // "b2b_" removed, e.g. "b2b_x1" is checked as "x1"; the
                                    // product screen gets only the name and the isB2b flag, no
                                    // street id.
                                    Intent intent = new Intent(ServicesGridAdapter.this.mContext, SpecificProductActivity.class);
                                    intent.putExtra("streetname", ServicesGridAdapter.this.service.get(position).getName());
                                    intent.putExtra("isB2b", true);
                                    ServicesGridAdapter.this.mContext.startActivity(intent);
                                } else {
                                    // show dialog: b2b not vendor
                                    AppApplication.dialogoneChoose(ServicesGridAdapter.this.mContext, ServicesGridAdapter.this.mContext
                                            .getString(R.string.b2b_fail_title), ServicesGridAdapter.this.mContext.getString(R.string.b2b_fail_msg),
                                            ServicesGridAdapter.this.mContext.getString(R.string.ok));
                                }
                            } else {
                                String streeturl = Url.getMainUrl() + ServicesGridAdapter.this.service.get(position).getHref();
                                Intent intent = new Intent(ServicesGridAdapter.this.mContext, StreetActivity.class);
                                intent.putExtra("streeturl", streeturl);
                                intent.putExtra("streetid", ServicesGridAdapter.this.service.get(position).getId());
                                intent.putExtra("streetname", ServicesGridAdapter.this.service.get(position).getName());
                                intent.putExtra("street_type", ServicesGridAdapter.this.service.get(position).getType());
                                // Started for a result with LOGINICON_CHANGE_REQUEST_CODE, so the
                                // hosting activity's onActivityResult sees the return from this
                                // screen; the other branches use plain startActivity.
                                ServicesGridAdapter.this.mContext.startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture clears the shared flag and restores brightness
                        // without navigating, so the next press on any tile is accepted.
                        ServicesGridAdapter.this.hasclick = false;
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                }

                return true;
            }
        });

        return view;
    }

    /**
     * Takes effect only when the grid redraws, because getView reads selectIndex while building
     * each tile.
     */
    public void setSelectIndex(int i) {
        this.selectIndex = i;
    }

    private static class ViewHolder {

        private ImageView mImage;
        private TextView mTitle;
    }
}
