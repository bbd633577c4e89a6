/*
 * Pages through prebuilt views for a zoomable image viewer, loading into each page the server
 * image whose path sits at the same index in the url list. instantiateItem adds the page view,
 * finds its zoom view and starts the async load; destroyItem removes it, and the returned view
 * doubles as the page key.
 */
package com.o2o.hkday.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<View> mListViews;
    private List<String> url=new ArrayList<String>();

    public ImagePagerAdapter(List<View> view,List<String> url){
        this.url=url;
        mListViews=view;
    }
    @Override
    public int getCount()
    {
        return mListViews.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity compare works because instantiateItem returns the page view itself.
        return view==object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mListViews.get(position));
    }
    @Override
    public void finishUpdate(ViewGroup container) {}
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Below url.size() the modulo leaves the index unchanged, e.g. 2 % 5 = 2.
        if(position<url.size()){
            // Adding at index 0 makes the new page the first child, so the findViewById search
            // below meets its zoom view before those of other attached pages.
            container.addView(mListViews.get(position % url.size()), 0);
        }
        final ViewHolder holder=new ViewHolder();
        holder.mImage = (ImageViewTouch) container.findViewById(R.id.zoom_image_view);
        holder.mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Tags the view by page, e.g. "image#2", so it can be found by position later.
        holder.mImage.setTag("image#" + position);
        String imageurl=Url.getMainUrl()+url.get(position);
        AsynImageLoader.showImageAsyn(holder.mImage, imageurl);
        return mListViews.get(position % url.size());
    }
    private static class ViewHolder {
        private ImageViewTouch mImage;
    }
}
