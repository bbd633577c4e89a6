/*
 * Shows a horizontal row of streets, each an image with a title, and turns a finished touch on
 * either one into navigation. getView builds each row, loads its picture from a drawable id or a
 * remote path, and attaches one touch listener to both image and title. That listener dims the
 * image on press and, on release, records analytics and then picks a target by the street's
 * agreement and type: the town-health screens, the charity flow, the B2B product list or a plain
 * street page. The hasclick and viewid fields are shared by every row, so only the row pressed
 * first in a gesture can fire on release.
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
import com.o2o.hkday.model.Street;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, since positions start at 0, so no row is drawn selected until
     * setSelectIndex is called.
     */
    private int selectIndex = -1;
    private  List<Street> mystreet=new ArrayList<Street>();
    /**
     * Together with viewid, this is gesture state kept on the adapter rather than per row, so a
     * second finger on another row is ignored while one press is pending.
     */
    private  boolean hasclick = false;
    private  int viewid;
    private boolean isCharity = false;
    public HorizontalListViewAdapter(Activity context,List<Street> street){
        mContext=context;
       mystreet=street;
        mInflater = LayoutInflater.from(mContext);
    }
    public HorizontalListViewAdapter(Activity context,List<Street> street,boolean isCharity){
        mContext=context;
        mystreet=street;
        this.isCharity = isCharity;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return mystreet.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the Street; callers needing the street must index the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and row are made for every call, so the listener below captures this row's
        // own image and position.
        final ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.main_streetitem, null);
        holder.mImage = (ImageView) view.findViewById(R.id.img_list_item);
        holder.mTitle = (TextView) view.findViewById(R.id.text_list_item);
        if(position == selectIndex){
            view.setSelected(true);
        }else{
           view.setSelected(false);
        }
        holder.mTitle.setText(mystreet.get(position).get_name());
        // Names longer than 16 characters drop to 11 sp so they fit; a 17-character name gets 11,
        // a 16-character name keeps the layout size.
        if(mystreet.get(position).get_name().length()>16){
            holder.mTitle.setTextSize(11);
        }

        final String imageurl;
        if(isCharity){
            // charity streets carry a drawable resource id instead of an image url
            int index = Integer.parseInt(mystreet.get(position).get_imageurl());
            holder.mImage.setImageResource(index);
        }else{
            // Null or the literal strings "false" and "null" count as no image and pass an empty
            // url to the loader; anything else is treated as a path on the main server.
            if (mystreet.get(position).get_imageurl() == null || mystreet.get(position).get_imageurl().equals("false")||mystreet.get(position).get_imageurl().equals("null")) {
                imageurl = "";
            } else {
                imageurl = Url.getMainUrl() + mystreet.get(position).get_imageurl();
            }
            AsynImageLoader.showImageAsynWithAllCacheOpen(holder.mImage, imageurl);
        }
        View.OnTouchListener streetOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first press is recorded; the image is darkened by 50 and the
                        // row's position is remembered for the matching release.
                        if(!hasclick){
                            PicUtil.changeLight(holder.mImage, -50);
                            viewid=position;
                            hasclick = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Acts only when the release lands on the same row that took the press.
                        if(viewid==position){
                            hasclick = false;
                            PicUtil.changeLight(holder.mImage,0);
                            AppApplication.pagetracker(mContext, "Android_Street_"+mystreet.get(position).get_id()+"_"+mystreet.get(position).get_name());
                            AppApplication.doPiwikRecordScreen(mContext,
                                    "/Street_"+mystreet.get(position).get_id()+"_"+mystreet.get(position).get_name(),
                                    "/Street_"+mystreet.get(position).get_id()+"_"+mystreet.get(position).get_name());

                            // Branches are checked in order, so a town-health agreement wins over
                            // any type; type is null-checked before the charity and B2B tests.
                            if(mystreet.get(position).getAgreement().contains("townhealth_agreement")){
                                // Short-circuit means usermsg is read only when logged in; a first
                                // entry with agreement "1" opens the town-health screen, otherwise
                                // the intro screen opens.
                                boolean hasTHInfo = AppApplication.isHasLogin() && UserActivity.usermsg.get(0).getAgreement().equals("1");
                                if(hasTHInfo){
                                    Intent th_intent = new Intent(mContext, TownHealthActivity.class);
                                    th_intent.putExtra("streetid",mystreet.get(position).get_id());
                                    th_intent.putExtra("isblog","0");
                                    th_intent.putExtra("streetname",mystreet.get(position).get_name());
                                    mContext.startActivity(th_intent);
                                }else{
                                    Intent intent = new Intent(mContext, TownHealthIntro.class);
                                    intent.putExtra("streetid",mystreet.get(position).get_id());
                                    intent.putExtra("streetname",mystreet.get(position).get_name());
                                    mContext.startActivity(intent);
                                }
                            }else if(mystreet.get(position).getType() !=null && mystreet.get(position).getType().contains("charity")){
                                MainActivity.startCharity(mystreet, position, mContext);
                            }else if(mystreet.get(position).getType() !=null && mystreet.get(position).getType().contains("b2b_")){
                                // The vendor check gets the type with "b2b_" removed, e.g.
                                // "b2b_abc" is checked as "abc".
                                boolean hasB2bAgreement = B2BStreetHelper.isUserB2bVendor(mystreet.get(position).getType().replace("b2b_",""));
                                if(hasB2bAgreement){
                                    Intent intent = new Intent(mContext, SpecificProductActivity.class);
                                    intent.putExtra("streetname",mystreet.get(position).get_name());
                                    intent.putExtra("isB2b", true);
                                    mContext.startActivity(intent);
                                }else{
                                    AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.b2b_fail_title), mContext.getString(R.string.b2b_fail_msg), mContext.getString(R.string.ok));
                                }
                            } else{
                                String streeturl = Url.getMainUrl() + mystreet.get(position).get_url();
                                Intent intent = new Intent(mContext, StreetActivity.class);
                                intent.putExtra("streeturl", streeturl);
                                intent.putExtra("streetid", mystreet.get(position).get_id());
                                intent.putExtra("streetname", mystreet.get(position).get_name());
                                intent.putExtra("street_type", mystreet.get(position).getType());
                                // Started for a result under this request code, so the hosting
                                // activity's onActivityResult receives it.
                                mContext.startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                            }
                        }
                        break;

                    // A cancelled gesture clears the pending press and restores the image
                    // brightness without navigating.
                    case MotionEvent.ACTION_CANCEL:
                        hasclick = false;
                        PicUtil.changeLight(holder.mImage,0);

                        break;
                }
                // Every event is consumed so this listener sees the full down, up and cancel
                // sequence.
                return true;
            }
        };
        holder.mImage.setOnTouchListener(streetOnTouchListener);
        holder.mTitle.setOnTouchListener(streetOnTouchListener);
        return view;
    }

    public void setSelectIndex(int i){
        selectIndex = i;
    }


    private static class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
    }
}
