/*
 * Feeds an order-history list in which each ProductHistory row is one of three kinds, chosen by
 * its type string: a header carrying the order time, a footer with the order totals, or a product
 * line. getView reads the row's type, inflates the matching layout, binds its fields through a
 * ViewHolder and formats money through NumberFormat. The footer's net amount and each product
 * line's total are computed here from price strings rather than read from the model. The caller's
 * list is held directly, and setSelectIndex marks one product row as selected on the next redraw.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ProductHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器
 * <p/>
 * 订单列表商家头部,
 * <p/>
 * 商家底部,
 * <p/>
 * 产品item,
 * 三个模块组成
 *
 */
public class OrderHistoryListAdapter extends BaseAdapter {
    /**
     * Position of the selected product row; -1 matches no position, so nothing starts selected.
     */
    private int selectIndex = -1;
    private List<ProductHistory> myList = new ArrayList<ProductHistory>();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * 适配器构造函数
     *
     * @param context 上下文
     * @param product 订单信息实体数据
     */
    public OrderHistoryListAdapter(Context context, List<ProductHistory> product) {
        this.mContext = context;
        // The caller's list itself is kept, not a copy, so it must not be null for getCount, and
        // later edits to it appear once the list redraws.
        this.myList = product;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row per list entry, headers and footers included.
     */
    public int getCount() {
        return myList.size();
    }

    /**
     * Returns the position itself rather than the ProductHistory at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 私有类ViewHolder
        ViewHolder holder = null;
        // 得到订单类型 （头部，底部，或者调品）
        String rowType = myList.get(position).getType();
        // 按行类型（头部、底部或产品）加载布局，holder实例化并赋值
        if ("checkout_header".equals(rowType)) {
            // A new header view is inflated on each call and the passed convertView is dropped, so
            // a recycled view of another row type never gets the wrong layout.
            convertView = mInflater.inflate(R.layout.history_order_header, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.order_time);
            convertView.setTag(holder);
            // The time view is filled by passing it and the raw date_added value to NumberFormat,
            // not by a setText call here.
            NumberFormat.setDatetimeWithoutSed12hourstext(holder.time, myList.get(position).getDate_added());
        } else if ("checkout_footer".equals(rowType)) {
            convertView = mInflater.inflate(R.layout.history_order_footer, null);
            holder = new ViewHolder();
            holder.pointCashUsed = (TextView) convertView
                    .findViewById(R.id.point_cash_used);
            holder.shipping = (TextView) convertView
                    .findViewById(R.id.order_shipping);
            holder.price = (TextView) convertView
                    .findViewById(R.id.order_total);
            holder.quantity = (TextView) convertView
                    .findViewById(R.id.order_quantity);
            holder.netTotal = (TextView) convertView
                    .findViewById(R.id.order_net_total);
            convertView.setTag(holder);
            // 设置总购买数量，价格，积分现金使用，物流费计算，使用NumberFormat 相关方法处理显示问题
            holder.quantity.setText(myList.get(position).getQuantity());
            holder.price.setText(NumberFormat.convertPricetoPrice(myList
                    .get(position).getTotal()));
            holder.pointCashUsed.setText(myList.get(position)
                    .getPointCashUsed());
            holder.shipping.setText(NumberFormat.convertPricetoPrice(myList
                    .get(position).getTotalShipping()));
            // The footer's net is total plus shipping minus the point-cash amount: if the three
            // strings convert to 100, 20 and 15, the footer shows 105 through convertFloatToPrice.
            // The local named netTotal holds the point-cash deduction, not the net, and
            // pointCashUsed above is shown as text while getPointCashDollar is what gets
            // subtracted.
            float total = NumberFormat.convertPriceStringToFloat(myList.get(position).getTotal());
            float shipping = NumberFormat.convertPriceStringToFloat(myList.get(position).getTotalShipping());
            float netTotal = NumberFormat.convertPriceStringToFloat(myList.get(position).getPointCashDollar());
            float nettolalvalue = total + shipping - netTotal;
            holder.netTotal.setText(NumberFormat.convertFloatToPrice(nettolalvalue));
        } else {
            // Any type other than the two marker strings, null included, is drawn as a product
            // line, since equals on the literal returns false for null.
            convertView = mInflater.inflate(R.layout.history_order_item, null);
            holder = new ViewHolder();
            // 产品名称
            holder.itemName = (TextView) convertView
                    .findViewById(R.id.history_name);
            // 缩略图
            holder.productImg = (ImageView) convertView
                    .findViewById(R.id.img_list_item);
            // 货品价格
            holder.price = (TextView) convertView
                    .findViewById(R.id.history_price);
            // 货物状态
            holder.status = (TextView) convertView
                    .findViewById(R.id.history_status);
            // 购买数量
            holder.quantity = (TextView) convertView
                    .findViewById(R.id.history_quantity);
            holder.netTotal = (TextView) convertView
                    .findViewById(R.id.history_total_price);
            holder.shopName = (TextView) convertView
                    .findViewById(R.id.history_shop_name);
            convertView.setTag(holder);
            // Only product rows react to setSelectIndex; setSelected is not called on header or
            // footer views.
            if (position == selectIndex) {
                convertView.setSelected(true);
            } else {
                convertView.setSelected(false);
            }
            // 货物缩略图url路径
            String imageurl = Url.getMainUrl()
                    + myList.get(position).getThumb();
            // 使用AsynImageLoader，异步加载缩略图
            AsynImageLoader.showImageAsyn(holder.productImg,
                    imageurl);

            // 商品名
            holder.itemName.setText(myList.get(position).getName());
            // 购买产品数量
            holder.quantity.setText(myList.get(position).getQuantity());
            // 货物的商家名
            holder.shopName.setText(myList.get(position).getVendor_name());
            // 货物的价格
            holder.price.setText(NumberFormat.convertPricetoPrice(myList
                    .get(position).getPrice()));
            // 货物的状态
            holder.status.setText(myList.get(position).getStatus());
            // 计算单条产品记录的总额
            float itemPrice = NumberFormat.convertPriceStringToFloat(myList.get(
                            position).getPrice());
            // Quantity is a string too and goes through the same price parser, so a quantity of 3
            // and a price that converts to 12.5 give a line total of 37.5.
            float itemCount = NumberFormat.convertPriceStringToFloat(myList.get(
                            position).getQuantity());
            float total = itemPrice * itemCount;
            holder.netTotal.setText(NumberFormat.convertFloatToPrice(total));
        }

        return convertView;
    }

    /**
     * One holder type serves all three layouts; each branch fills only the fields its layout has,
     * and the rest stay null.
     */
    private static class ViewHolder {
        // 产品名
        private TextView itemName;
        // 产品缩略图
        private ImageView productImg;
        // 产品销售商家
        private TextView shopName;
        // 产品单价
        private TextView price;
        // 产品购买数量
        private TextView quantity;
        // 产品总价
        private TextView netTotal;
        // 产品底部模块使用积分现金价格
        private TextView pointCashUsed;
        // 产品底部物流费价格
        private TextView shipping;
        // 产品的状态
        private TextView status;
        // 产品购买的时间
        private TextView time;
    }

    /**
     * Takes effect only when the list redraws, since getView reads selectIndex at bind time.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

}
