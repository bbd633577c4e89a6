/*
 * Binds similar products to recycled rows with name, thumbnail, shop, like count, price pair,
 * brand and a badge driven by getAddon. getCount reports number rather than the list size, so the
 * second constructor can show only the first number items. Every view is set again on each bind
 * because rows are recycled through their tagged holder.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

public class SimilarProductAdapter extends BaseAdapter {
    private Context mContext;

    private List<Street_Items_List> product_list = new ArrayList<Street_Items_List>();

    private LayoutInflater mInflater;

    private int selectIndex = -1;

    /**
     * Row count reported by getCount; getView indexes product_list directly, so it must not exceed
     * the list size.
     */
    private int number;

    public SimilarProductAdapter(Context c, List<Street_Items_List> product) {
        this.mContext = c;
        this.product_list = product;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The single-list form shows every item.
        this.number = product.size();

    }

    /**
     * Limits the grid to the first number entries, e.g. a list of 10 with number 4 shows positions
     * 0 to 3.
     */
    public SimilarProductAdapter(Context c, List<Street_Items_List> product, int number) {
        this.mContext = c;
        this.product_list = product;
        this.number = number;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return this.number;
    }

    /**
     * Returns the position itself, not the product element.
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.similar_product, parent, false);
            viewHolder.productname = (TextView) convertView.findViewById(R.id.text_list_item);
            viewHolder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
            viewHolder.newprice = (TextView) convertView.findViewById(R.id.newprice);
            viewHolder.shopname = (TextView) convertView.findViewById(R.id.shop);
            viewHolder.like = (TextView) convertView.findViewById(R.id.like);
            viewHolder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
            viewHolder.brandImg = (ImageView) convertView.findViewById(R.id.brandlogo);
            viewHolder.brandname = (TextView) convertView.findViewById(R.id.brand);
            viewHolder.discounticon = (ImageView) convertView.findViewById(R.id.discounticon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == this.selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        // 判斷是不是有免運費
        if (this.product_list.get(position).getAddon() == 1) {
            // An addon value of 1 shows the free300 badge and cuts the name to one line; any other
            // value hides the badge and restores two lines.
            convertView.findViewById(R.id.free300).setVisibility(View.VISIBLE);
            viewHolder.productname.setLines(1);
        } else {
            viewHolder.productname.setLines(2);
            convertView.findViewById(R.id.free300).setVisibility(View.GONE);
        }

        // Size comes from getImageLayoutParams and is applied again on every bind.
        viewHolder.productimg.setLayoutParams(AppApplication.getImageLayoutParams(this.mContext));
        viewHolder.productname.setText(this.product_list.get(position).getName());
        String image_url = Url.getMainUrl() + this.product_list.get(position).getThumb();

        AsynImageLoader.showImageAsyn(viewHolder.productimg, image_url);
        viewHolder.shopname.setText(this.product_list.get(position).getShopname());
        // Equal price and old_price show one unstruck value and hide newprice; otherwise the old
        // price is struck through and newprice is shown, and discounticon stays hidden in both
        // cases.
        if (this.product_list.get(position).getPrice().equals(this.product_list.get(position).getOld_price())) {
            viewHolder.oldprice.getPaint().setFlags(viewHolder.oldprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);// no strike-through
            viewHolder.oldprice.setText(NumberFormat.convertPricetoPrice(this.product_list.get(position).getPrice()));
            viewHolder.newprice.setVisibility(View.GONE);
            viewHolder.discounticon.setVisibility(View.GONE);

        } else {
            viewHolder.oldprice.getPaint().setFlags(viewHolder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// strike through the old price
            viewHolder.oldprice.setText(NumberFormat.convertPricetoPrice(this.product_list.get(position).getOld_price()));
            viewHolder.newprice.setText(NumberFormat.convertPricetoPrice(this.product_list.get(position).getPrice()));
            viewHolder.discounticon.setVisibility(View.GONE);
            viewHolder.newprice.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled row never keeps another product's count.
        viewHolder.like.setText(this.product_list.get(position).getLike());

        // Logo and name show only if the logo path is usable and the brand is non-empty; otherwise
        // the logo is hidden and the name text is cleared, with its visibility left as it was.
        if (AppApplication.usefulStr(this.product_list.get(position).getBrand_logo()) && !this.product_list.get(position).getBrand().equals("")) {
            AsynImageLoader.showImageAsyn(viewHolder.brandImg, Url.getMainUrl() + this.product_list.get(position).getBrand_logo());
            viewHolder.brandname.setText(this.product_list.get(position).getBrand());
            viewHolder.brandImg.setVisibility(View.VISIBLE);
            viewHolder.brandname.setVisibility(View.VISIBLE);
        } else {
            viewHolder.brandImg.setVisibility(View.GONE);
            viewHolder.brandname.setText("");
        }

        return convertView;
    }

    /**
     * Takes effect on the next redraw, when getView compares each position with selectIndex.
     */
    public void setSelectIndex(int i) {
        this.selectIndex = i;
    }

    private static class ViewHolder {
        private TextView productname;

        private TextView oldprice;

        private TextView shopname;

        private TextView newprice;

        private ImageView productimg;

        private TextView like;

        private ImageView brandImg;

        private TextView brandname;

        private ImageView discounticon;
    }
}
