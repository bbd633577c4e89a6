/*
 * Fills the three product-detail tables of a ProductViewHolder with label/value rows taken from
 * one Items product. The constructor classifies the product once as event, free or virtual, and
 * those flags pick labels and drop whole groups of rows. Events swap labels and lose the payment,
 * extra-detail and refund rows, and virtual products lose every shipping row. render clears and
 * rebuilds each table in turn, so calling it again replaces rows instead of appending them. Tables
 * two and three, with their dividers, are hidden when none of their rows was added.
 */
package com.o2o.hkday.product;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.ui.VerticalKVPairView;

class DetailInfoRenderer {

    private final Activity activity;
    /**
     * These flags are set once in the constructor from the product and never recomputed, so every
     * later render uses that first classification.
     */
    private boolean isEventProduct;
    private boolean isFreeProduct;
    private boolean isVirtualProduct;
    private Items product;

    DetailInfoRenderer(Activity activity, Items product) {
        this.activity = activity;
        this.product = product;

        isEventProduct = ProductConstantMethod.isEvent(product);
        isFreeProduct = ProductConstantMethod.isFreeProduct(product);
        isVirtualProduct = ProductConstantMethod.isVirtualProduct(product);
    }

    /**
     * Each step reads the shared product and flags. The holder supplies the target tables and, for
     * the third table, its divider.
     */
    public void render( ProductViewHolder holder) {

        addExtra1(holder.extra1, holder);
        addExtra2(holder.extra2, holder);
        addExtra3(holder.extra3, holder);
    }


    /**
     * Basic info table: model, description, then one row per extra-detail entry, with
     * event-specific labels when the product is an event.
     */
    private void addExtra1(TableLayout layout, ProductViewHolder holder) {
        String name = activity.getString(R.string.productname);
        String model = activity.getString(R.string.model);
        String productdetail = activity.getString(R.string.productdetail);

        if (isEventProduct) {
            name = activity.getString(R.string.text_event_name);
            model = activity.getString(R.string.text_event_type);
            productdetail = activity.getString(R.string.text_event_detail);
        }

        // Keeps the first child and removes the rest, so the table's leading row survives while
        // rows from a previous render are not duplicated.
        layout.removeViews(1, layout.getChildCount() - 1);

        // A value equal to the text "null" is treated the same as a missing or empty one, so no
        // row appears for it.
        if (product.get_model() != null && !product.get_model().equals("null")
                && !product.get_model().isEmpty()) {

            layout.addView(addExtraRow(layout, model, product.get_model()));
        }
        if (product.get_description() != null && !product.get_description().equals("null")
                && !product.get_description().isEmpty()) {
            layout.addView(addExtraRow(layout, productdetail, product.get_description()));
        }

        // Extra details are skipped entirely for events; otherwise each entry becomes its own row,
        // keyed by its name.
        if (product.getExtra_detail() != null && !isEventProduct) {
            if (!product.getExtra_detail().equals("null")
                    && !product.getExtra_detail().isEmpty()) {
                for (int i = 0; i < product.getExtra_detail().size(); i++) {
                    layout.addView(addExtraRow(layout, product.getExtra_detail().get(i).getName(), product.getExtra_detail()
                            .get(i).getText()));
                }
            }

        }

    }

    /**
     * Rows are added in a fixed order: payment, shipping method, shipping remark, free-shipping
     * threshold, pickup branches, arrival estimate.
     */
    private void addExtra2(TableLayout layout, ProductViewHolder holder) {// 运送
        String text = null;
        boolean flagNoItem = true;// 标记是否有不为空的条目,以便设置是否显示其分割线和标题

        layout.removeAllViews();

        if (!isEventProduct) {
            // getPayment rebuilds its joined string on every call, up to three times here; an
            // empty payment array yields "" and no row.
            if (getPayment(holder) != null && !TextUtils.isEmpty(getPayment(holder))) {
                text = activity.getString(R.string.paymentmethod);
                layout.addView(addExtraRow(layout, text, getPayment(holder)));
                flagNoItem = false;
            }
        }
        if (!isVirtualProduct) {


            // getShipment reads three product flags directly; any exception from it is printed,
            // only the shipping-method row is dropped, and the rows after it still render.
            try {
                if (!getShipment(holder).isEmpty()) {
                    text = activity.getString(R.string.shippingmethod);
                    layout.addView(addExtraRow(layout, text, getShipment(holder)));

                    flagNoItem = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (product.getShipping_remark() != null
                    && !product.getShipping_remark().equals("null")
                    && !product.getShipping_remark().isEmpty()) {

                flagNoItem = false;
                text = activity.getString(R.string.shippingremark);
                layout.addView(addExtraRow(layout, text, product.getShipping_remark()));
            }
            // The threshold row appears only when the price text parses to a nonzero value, so a
            // threshold of zero shows nothing.
            if (product.getMax_cost() != null
                    && !product.getMax_cost().equals("null")
                    && NumberFormat.convertPriceStringToFloat(product.getMax_cost()) != 0) {

                text = activity.getString(R.string.maxcostnoneedpay);
                layout.addView(addExtraRow(layout, text,
                        NumberFormat.convertPricetoPrice(product.getMax_cost())));

                flagNoItem = false;
            }
            // An empty branch list gives "" from addBranch, which TextUtils.isEmpty rejects, so no
            // pickup row is shown.
            if (addBranch(holder) != null && !TextUtils.isEmpty(addBranch(holder))) {
                text = activity.getString(R.string.selfpickinfor);
                layout.addView(addExtraRow(layout, text, addBranch(holder)));
                flagNoItem = false;
            }
            if (product.getArrival_days() != null && !product.getArrival_days().equals("null") && !product.getArrival_days().isEmpty()) {
                text = activity.getString(R.string.estimatearrivetime);
                layout.addView(addExtraRow(layout, text, product.getArrival_days()));
                flagNoItem = false;
            }
        }

        // 没有有效条目时,隐藏
        if (flagNoItem) {
            // The divider here is looked up through the activity, while addExtra3 hides its
            // divider through the holder field.
            activity.findViewById(R.id.devided6).setVisibility(View.GONE);
            holder.extra2.setVisibility(View.GONE);
        }

    }

    /**
     * Refund and conditions table: product link, condition text with an event label when needed,
     * and refund detail for non-events.
     */
    private void addExtra3(TableLayout layout, ProductViewHolder holder) {// 退款
        String text = null;
        boolean flagNoItem = true;// 标记是否有不为空的条目,以便设置是否显示其分割线和标题

        String condition = activity.getString(R.string.condition);
        if (isEventProduct) {
            condition = activity.getString(R.string.event_condition);
        }

        layout.removeAllViews();


        // The product link is the only row built with the clickable variant and is set as plain
        // text, not parsed as HTML.
        if (product.getProduct_url() != null && !product.getProduct_url().equals("null")
                && !product.getProduct_url().isEmpty()) {
            text = activity.getString(R.string.relativeurl);

            flagNoItem = false;
            // 更新内容有效的标志值
            layout.addView(addExtraRowCanClick(layout, text, product.getProduct_url()));
        }

        if (product.getCondition() != null && !product.getCondition().equals("null")
                && !product.getCondition().isEmpty()) {


            flagNoItem = false;
            layout.addView(addExtraRow(layout, condition, product.getCondition()));
        }

        if (product.getRefund_detail() != null && !isEventProduct) {  // event do not show refund detail
            if (!product.getRefund_detail().equals("null")) {
                if (!product.getRefund_detail().isEmpty()) {
                    text = activity.getString(R.string.refunddetail);
                    flagNoItem = false;
                    layout.addView(addExtraRow(layout, text, product.getRefund_detail()));
                }

            }

        }


        if (flagNoItem) { //没有发现有效条目,隐藏条目的分隔线和条目共两行
            holder.devided7.setVisibility(View.GONE);
            holder.extra3.setVisibility(View.GONE);
        }


    }

    /**
     * 添加行内容
     *
     * @param key   键
     * @param value 值
     * @return 条目的视图
     */
    private View addExtraRow(ViewGroup group, String key, String value) {
        // Inflated without attaching, so the caller alone adds the row to the table.
        View tr = activity.getLayoutInflater().inflate(R.layout.productextrarow_vertical, group, false);
        TextView v1 = (TextView) tr.findViewById(R.id.key);
        TextView v2 = (TextView) tr.findViewById(R.id.value);
        v1.setTextColor(Color.parseColor("#797979"));
        v2.setTextColor(Color.parseColor("#484848"));
        v1.setText(key);
        // Newlines become <br> because Html.fromHtml treats raw newlines as whitespace; "Shop
        // A\nRoad 1" then shows on two lines.
        value = value.replace("\n", "<br>");
        v2.setText(Html.fromHtml(value), TextView.BufferType.SPANNABLE);

        return tr;
    }

    /**
     * Builds a VerticalKVPairView from the activity directly; the group argument is not used.
     */
    private View addExtraRow(ViewGroup group, String key, SpannableString value) {
        return new VerticalKVPairView(activity, key, value);
    }

    /**
     * Takes a LinearLayout, which a TableLayout is, so the refund table can pass itself in.
     */
    private View addExtraRowCanClick(LinearLayout group, String key, String value) {
        View tr = activity.getLayoutInflater().inflate(R.layout.productextrarow, group, false);
        TextView v1 = (TextView) tr.findViewById(R.id.key);
        TextView v2 = (TextView) tr.findViewById(R.id.value);
        v1.setTextColor(Color.parseColor("#797979"));
        v2.setTextColor(Color.parseColor("#484848"));

        AppApplication.clickTextView(v2);
        v1.setText(key);
        v2.setText(value);

        return tr;
    }


    /**
     * Builds the stores' info text, one name and address per store
     */
    private String addBranch(ProductViewHolder holder) {
        if (product.getBranch() != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < product.getBranch().size(); i++) {
                if (i < product.getBranch().size() - 1) {
                    sb.append(product.getBranch().get(i).getBranch_name());
                    sb.append("\n");
                    sb.append(product.getBranch().get(i).getBranch_address());
                    sb.append("\n");
                } else {
                    sb.append(product.getBranch().get(i).getBranch_name());
                    sb.append("\n");
                    sb.append(product.getBranch().get(i).getBranch_address());
                }
            }
            return sb.toString();
        } else
            return null;
    }

    /**
     * Joins the display word of each payment code with "/", e.g. three codes give "W1/W2/W3".
     */
    private String getPayment(ProductViewHolder holder) {
        if (product.getPayments() != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < product.getPayments().length; i++) {
                if (i != product.getPayments().length - 1) {
                    sb.append(ProductConstantMethod.getPaymentWord(product.getPayments()[i], activity));
                    sb.append("/");
                } else
                    sb.append(ProductConstantMethod.getPaymentWord(product.getPayments()[i], activity));
            }
            return sb.toString();
        } else
            return null;
    }


    // 寄運方式
    private String getShipment(ProductViewHolder holder) throws Exception {
        // Each enabled flag adds "/" plus its word; with pickup off and shipping and enquiry on,
        // "/ship/inquire" becomes "ship/inquire" after the leading slash is removed. No flags
        // gives "".
        StringBuilder shipping = new StringBuilder();
        if (product.getSelf_take().equals("1")) {
            shipping.append(activity.getString(R.string.selfpick));
        }
        if (product.getIsShipping().equals("1")) {
            shipping.append("/");
            shipping.append(activity.getString(R.string.ship));
        }

        if (product.getEnquiry().equals("1")) {
            shipping.append("/");
            shipping.append(activity.getString(R.string.inquire));
        }

        // shipping is never null here, so only the length check matters before looking at the
        // first character.
        if (shipping != null && shipping.length() > 0) {
            String temp = shipping.substring(0, 1);
            if (temp.equals("/")) {
                shipping.delete(0, 1);
            }

        }

        return shipping.toString();
    }

}
