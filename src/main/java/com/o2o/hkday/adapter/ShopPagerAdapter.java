/*
 * Serves pre-built page views to a ViewPager and loads each page's product image from the main URL
 * plus the matching proimg path. Each page's view object is its own key, which is why
 * isViewFromObject compares by identity.
 */
package com.o2o.hkday.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;

import java.util.List;

public class ShopPagerAdapter extends PagerAdapter {

    private String[] proimg;
    private int viewCount;
    private List<View> viewList;

    /**
     * count is kept apart from viewList: getCount uses the list size, while instantiateItem uses
     * count.
     */
    public ShopPagerAdapter(int count, List<View> viewList, String[] proimg) {
        this.viewCount = count;
        this.viewList = viewList;
        this.proimg = proimg;
    }

    @Override
    public int getCount() {
        return this.viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup contain, int position, Object object) {
        contain.removeView(this.viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Only positions below viewCount are attached, and each is inserted at index 0 of the
        // container.
        if (position < this.viewCount) {
            container.addView(this.viewList.get(position % this.viewCount), 0);
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView) container.findViewById(R.id.productimg);
        // proimg is indexed by the raw position, so it needs an entry for every page position.
        String imageurl = Url.getMainUrl() + this.proimg[position];
        AsynImageLoader.showImageAsyn(viewHolder.mImage, imageurl);
        return this.viewList.get(position % this.viewCount);
    }

    class ViewHolder {
        private ImageView mImage;
    }
}
