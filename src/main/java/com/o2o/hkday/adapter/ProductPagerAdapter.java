/*
 * Supplies product image pages to a ViewPager from a list of prebuilt views, loading each page's
 * popup image by position and opening a full-size viewer on tap. instantiateItem attaches the page
 * view, finds its image, starts an async load and returns the view itself, which isViewFromObject
 * then matches by identity. seeBigImage gathers one URL per product image, preferring the original
 * over the popup, and hands the list and the tapped index to AppApplication.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Product_Images;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品图片切换适配器
 */
public class ProductPagerAdapter extends PagerAdapter {

	/**
	 * Number of real pages; used as the modulus when picking a view and as the bound for adding
	 * it.
	 */
	private int viewCount;
	private List<View> viewList;
	private List<Product_Images> proimg;

    private Context mContext;

	public ProductPagerAdapter(int viewCount, List<View> viewList,List<Product_Images> proimage, Context mContext) {
		this.viewCount = viewCount;
		this.viewList = viewList;
		this.proimg = proimage;

        this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Page count comes from viewList, and proimg needs at least this many entries, since
		// instantiateItem reads proimg.get(position).
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page View itself as the key, so an identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes this position's view from the pager container; instantiateItem adds it back when
		// the page is needed again.
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		if (position < viewCount) {
			// Inserted at child index 0 so that the findViewById below, which searches children in
			// order, reaches this page's productimg first.
			container.addView(viewList.get(position % viewCount), 0);
		}
		ViewHolder holder = new ViewHolder();
		holder.mImage = (ImageView) container.findViewById(R.id.productimg);
		// The pager shows the popup URL; the original is used only by the full-size viewer.
		String imageurl = Url.getMainUrl() + proimg.get(position).get_popup();
        AsynImageLoader.showImageAsyn(holder.mImage, imageurl);
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so each page opens the viewer at its own image.
                seeBigImage(position);
            }
        });
		return viewList.get(position % viewCount);
	}


    /**
     * 预览大图
     *
     * @param index
     */
    protected void seeBigImage(int index) {
        // URLs are built in proimg order, so index still points at the tapped image.
        ArrayList<String> imageUrls = new ArrayList<String>();
        //循环图片数组
        for (int i = 0; i < proimg.size(); i++) {
            //判断图片原图链接是否存在
            if (proimg.get(i).get_original() == null){
                //如果原图链接不存在，则只能获取到pop图
                imageUrls.add(proimg.get(i).get_popup());
            }else {
                //如果原图链接存在，则优先使用原图
                imageUrls.add(proimg.get(i).get_original());
            }
        }
        // These are the raw paths from the model, without the Url.getMainUrl prefix used for the
        // pager images.
        AppApplication.seeBiggerImage(imageUrls, index,mContext);
    }

	class ViewHolder {
		private ImageView mImage;
	}
}
