/*
 * Binds a shop's products to recycled rows showing name, thumbnail, a price pair and brand.
 * Because convertView and its tagged holder are reused, every bind sets each view's text,
 * visibility, strike-through and colour again. The price block picks one of three layouts from
 * isProcode_price and from whether price equals oldprice. The brand block picks logo plus name,
 * name only, or nothing.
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
import com.o2o.hkday.model.Shop_Items_List;

import java.util.ArrayList;
import java.util.List;

public class ShopProductListAdapter extends BaseAdapter {
    private Context mContext;

    private List<Shop_Items_List> myproductlist = new ArrayList<Shop_Items_List>();

    private LayoutInflater mInflater;

    /**
     * -1 matches no position, so no row is selected until setSelectIndex is called.
     */
    private int selectIndex = -1;

    public ShopProductListAdapter(Context c, List<Shop_Items_List> product) {
        this.mContext = c;
        this.myproductlist = product;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return this.myproductlist.size();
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
            convertView = this.mInflater.inflate(R.layout.shop_product_item, parent, false);
            viewHolder.productname = (TextView) convertView.findViewById(R.id.text_list_item);
            viewHolder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
            viewHolder.brandImg = (ImageView) convertView.findViewById(R.id.brandlogo);
            viewHolder.brandname = (TextView) convertView.findViewById(R.id.brand);
            // The price colour from the layout is captured once at inflation, so the plain
            // discount case can restore it after a recycled row was tinted for a promo-code price.
            viewHolder.defaultPriceColor = viewHolder.price.getCurrentTextColor();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set selection because a recycled row may still carry the previous state.
        if (position == this.selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        viewHolder.productname.setText(this.myproductlist.get(position).getName());
        String imageurl = Url.getMainUrl() + this.myproductlist.get(position).getThumb();
        // Size comes from getImageLayoutParams and is applied again on every bind.
        viewHolder.productimg.setLayoutParams(AppApplication.getImageLayoutParams(this.mContext));
        AsynImageLoader.showImageAsyn(viewHolder.productimg, imageurl);
        // Three price cases: promo-code price, unchanged price, discounted price. Every case sets
        // or clears strike-through because recycled TextViews keep it.
        if (this.myproductlist.get(position).isProcode_price()) {
            viewHolder.oldprice.getPaint().setFlags(viewHolder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// strike through the old price
            viewHolder.oldprice.setText(NumberFormat.convertPricetoPrice(this.myproductlist.get(position).getOldprice()));
            viewHolder.price.setText(NumberFormat.convertPricetoPrice(this.myproductlist.get(position).getPrice()));
            // Promo-code prices use the corporatediscount colour; the discounted branch below
            // resets the colour to defaultPriceColor.
            viewHolder.price.setTextColor(this.mContext.getResources().getColor(R.color.corporatediscount));
            viewHolder.price.setVisibility(View.VISIBLE);
            // 如果是有发后优惠码的，不显示discounticon 图标
            convertView.findViewById(R.id.discounticon).setVisibility(View.GONE);
        } else {
            // When price equals oldprice, only one value is shown, in the oldprice view, and the
            // price view is hidden.
            if (this.myproductlist.get(position).getPrice().equals(this.myproductlist.get(position).getOldprice())) {
                viewHolder.oldprice.getPaint().setFlags(viewHolder.oldprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);// no strike-through
                viewHolder.oldprice.setText(NumberFormat.convertPricetoPrice(this.myproductlist.get(position).getPrice()));
                viewHolder.price.setVisibility(View.GONE);
                convertView.findViewById(R.id.discounticon).setVisibility(View.GONE);
            } else {
                viewHolder.oldprice.getPaint().setFlags(viewHolder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// strike through the old price
                viewHolder.oldprice.setText(NumberFormat.convertPricetoPrice(this.myproductlist.get(position).getOldprice()));
                viewHolder.price.setText(NumberFormat.convertPricetoPrice(this.myproductlist.get(position).getPrice()));
                viewHolder.price.setTextColor(viewHolder.defaultPriceColor);
                viewHolder.price.setVisibility(View.VISIBLE);
                // As in the other two cases, the discount icon stays hidden.
                convertView.findViewById(R.id.discounticon).setVisibility(View.GONE);
            }
        }

        // With a usable logo, the logo, name and divider line all show; without one, the logo is
        // hidden and the line shows only when the brand name is non-empty.
        if (AppApplication.usefulStr(this.myproductlist.get(position).getBrand_logo())) {
            AsynImageLoader.showImageAsyn(viewHolder.brandImg, Url.getMainUrl() + this.myproductlist.get(position).getBrand_logo());
            viewHolder.brandname.setText(this.myproductlist.get(position).getBrand());
            viewHolder.brandImg.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            viewHolder.brandname.setText(this.myproductlist.get(position).getBrand());
            if (!this.myproductlist.get(position).getBrand().equals("")) {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                viewHolder.brandImg.setVisibility(View.GONE);
            } else {
                viewHolder.brandImg.setVisibility(View.GONE);
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }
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

        private TextView price;

        private ImageView productimg;

        private ImageView brandImg;

        private TextView brandname;

        private int defaultPriceColor;

    }
}
