/*
 * Static helpers that product, cart and payment screens share: stock checks on Items, stock badges
 * drawn into TextViews, two-button dialogs, navigation to the cart or a payment screen, and sizing
 * and receipt controls on a product layout. Stock state comes only from an item's subtract flag
 * and its max quantity string. The navigation methods read static item holders on the cart and
 * payment activities, and add3HKPay and addSinglePayment fill two of those holders. receiptePrice,
 * showReceiptDetail and needReceipt all work on the same notification switch inside the product
 * cart layout.
 */
package com.o2o.hkday.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.SinglePaymentActivity;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.ViewAnimationUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.customactivity.CharityPayActivity;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.model.Items;

public class ProductConstantMethod {
    public static boolean canShowTitle = false;


    /**
     * Draws the soldout drawable over the first of two spaces put in front of the title. The icon
     * is three quarters of the line height tall, using integer division, and keeps the bitmap's
     * aspect ratio plus 30 px of width. For example, line height 42 gives 42/4*3 = 30 px tall, and
     * a 2:1 bitmap gives 60+30 = 90 px wide.
     */
    public static void addSoldOut(Context context, TextView temp_text,
                                  String order_title) {
        SpannableStringBuilder strContent = new SpannableStringBuilder("  "
                + order_title);
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.soldout);
        float imageRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
        Drawable drawable = new BitmapDrawable(mBitmap);
        drawable.setBounds(0, 0, (int) (temp_text.getLineHeight() / 4 * 3 * imageRatio) + 30, temp_text.getLineHeight() / 4 * 3);
        ImageSpan cusomspan1 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        strContent.setSpan(cusomspan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        temp_text.setText(strContent, TextView.BufferType.SPANNABLE);
    }

    /**
     * Stock is tracked when subtract is null or "1"; any other subtract value means the item is
     * never sold out. A tracked item is sold out when its max quantity parses below 1; a null
     * quantity gives false. A non-numeric quantity makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static boolean isSoldOut(Items temp) {
        if (temp != null) {
            if (temp.getSubtract() == null) {
                if (temp.get_max_quantity() != null
                        && Integer.valueOf(temp.get_max_quantity()) < 1) {
                    return true;
                }
            } else {
                if (temp.getSubtract().equals("1")) {
                    if (temp.get_max_quantity() != null
                            && Integer.valueOf(temp.get_max_quantity()) < 1) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Uses the same rules as isSoldOut with a threshold of 6, so any tracked quantity from 5 down,
     * including 0 and negatives, counts as low. That means a sold-out item also reports low in
     * stock.
     */
    public static boolean isLowInStock(Items temp) {
        if (temp != null) {
            if (temp.getSubtract() == null) {
                if (temp.get_max_quantity() != null
                        && Integer.valueOf(temp.get_max_quantity()) < 6) {
                    return true;
                }
            } else {
                if (temp.getSubtract().equals("1")) {
                    if (temp.get_max_quantity() != null
                            && Integer.valueOf(temp.get_max_quantity()) < 6) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Returns -1 when stock can't be read: a null item, a subtract value other than null or "1",
     * or a null quantity. Callers should treat -1 as unknown rather than zero.
     */
    public static int getStockQuantity(Items temp) {
        if (temp != null) {
            if (temp.getSubtract() == null) {
                if (temp.get_max_quantity() != null) {
                    return Integer.valueOf(temp.get_max_quantity());
                }
            } else {
                if (temp.getSubtract().equals("1")) {
                    if (temp.get_max_quantity() != null) {
                        return Integer.valueOf(temp.get_max_quantity());
                    }
                }

            }
        }
        return -1;
    }

    /**
     * Unlike addSoldOut, the badge runs from 20% of the line height down to the full line height,
     * so it is 80% tall. Its width is 0.8 times the line height times the aspect ratio, plus 20
     * px. For example, line height 50 gives bounds top 10 and bottom 50.
     */
    public static void addLowInStock(Context context, TextView temp_text,
                                     String order_title) {
        SpannableStringBuilder strContent = new SpannableStringBuilder("  "
                + order_title);
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.low_in_stock);
        float imageRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
        Drawable drawable = new BitmapDrawable(context.getResources(), mBitmap);
        Log.e("lineheight", (int) (temp_text.getLineHeight() * 0.2f) + "," + (int) ((
                temp_text.getLineHeight()) * 0.8f * imageRatio) + "20");
        drawable.setBounds(0, (int) (temp_text.getLineHeight() * 0.2f), (int) (
                temp_text.getLineHeight() * 0.8f * imageRatio) + 20, (int) ((temp_text.getLineHeight())) * 1);
        ImageSpan cusomspan1 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        strContent.setSpan(cusomspan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        temp_text.setText(strContent, TextView.BufferType.SPANNABLE);
    }

    /**
     * Asks whether to check out now. Both buttons close AppApplication.dialog, and only the yes
     * button then goes to the cart.
     */
    public static void checkoutornotDialog(final Context context) {
        View.OnClickListener one = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppApplication.dialog.dismiss();
            }
        };
        View.OnClickListener two = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppApplication.dialog.dismiss();
                gotoCart(context);
            }
        };
        AppApplication.dialogtwoChoose(context, context.getString(R.string.checkoutnow), context.getString(R.string.no),
                context.getString(R.string.yes), one, two);

    }

    /**
     * The yes button opens web_url in an outside app through ACTION_VIEW.
     */
    public static void webDonationDialog(final String web_url, String message, final Context context) {
        View.OnClickListener one = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppApplication.dialog.dismiss();
            }
        };
        View.OnClickListener two = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppApplication.dialog.dismiss();
                Uri uri = Uri.parse(web_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        };
        AppApplication.dialogtwoChoose(context, message, context.getString(R.string.cancel),
                context.getString(R.string.yes), one, two);

    }

    /**
     * An empty cart shows a toast instead of opening the screen. The cast means context must be an
     * Activity, because the cart opens for a result under LOGINICON_CHANGE_REQUEST_CODE.
     */
    public static void gotoCart(Context context) {
        if (AppApplication.cart_list.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
        } else {
            Intent cart = new Intent(context, CartSimplifyActivity.class);
            ((Activity) context).startActivityForResult(cart, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
        }
    }

    /**
     * Only a null threeHKitem list blocks navigation, so an empty list still opens the pay screen.
     * Like gotoCart, it needs an Activity context.
     */
    public static void goto3HKPay(Context context) {
        if (ThreeHKPayActivity.threeHKitem == null) {
            Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
        } else {
            Intent cart = new Intent(context, ThreeHKPayActivity.class);
            ((Activity) context).startActivityForResult(cart, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
        }
    }

    public static void gotoCharity(Context context) {
        if (CharityPayActivity.charityItem == null) {
            Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
        } else {
            // A plain startActivity, so no result comes back to the caller, and any Context works
            // here.
            Intent cart = new Intent(context, CharityPayActivity.class);
            context.startActivity(cart);
        }
    }

    public static void gotoSinglePayment(Context context,String itemType,String regEmail) {
        if (SinglePaymentActivity.mItem == null) {
            Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
        } else {
            // The pay screen reads the item type and registration email from these extras.
            Intent cart = new Intent(context, SinglePaymentActivity.class);
            cart.putExtra("type", itemType);
            cart.putExtra("regEmail",regEmail);
            context.startActivity(cart);
        }
    }

    /**
     * Only the view is animated and shown; productname is not used.
     */
    public static void showMorePage(final Activity context, View dimpage, String productname) {
        dimpage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slidefromright));
        dimpage.setVisibility(View.VISIBLE);
    }

    public static void dismissMorePage(final Activity context, View dimpage, String productname) {
        dimpage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slidetoright));
        dimpage.setVisibility(View.GONE);
        if (context.getActionBar() != null) {
            if (canShowTitle) {
            }
        }
    }

    /**
     * Maps a payment type code to its localized label by exact, case-sensitive match. Null or any
     * unmatched code falls through to the "others" label. "Paypal" joins two labels, for example
     * "Pay online/Credit card".
     */
    public static String getPaymentWord(String paymentType, Context context) {
        if ("Cash".equals(paymentType)) {
            return context.getString(R.string.cash);
        } else if ("Paypal".equals(paymentType)) {
            return context.getString(R.string.payonline) + "/" + context.getString(R.string.creditcard);
        } else if ("Payease".equals(paymentType)) {
            return context.getString(R.string.payease);
        } else if ("Enquiry".equals(paymentType)) {
            return context.getString(R.string.billpay);
        } else if ("Octopus".equals(paymentType)) {
            return context.getString(R.string.octopus);
        } else if ("Tenpay_deprecated".equals(paymentType)) {
            return context.getString(R.string.tenpay);
        } else if ("Ali-pay".equals(paymentType)) {
            return context.getString(R.string.alipay);
        }
        return context.getString(R.string.others);

    }

    /**
     * True for enquiry items (enquiry flag "1") or 3HK_API items. isVirtualProduct builds on this.
     */
    public static boolean isEnquiryor3HKAPI(Items item) {
        return "1".equals(item.getEnquiry()) || "3HK_API".equals(item.getType());
    }

    public static void changePayIcon(Items product, ImageView pay_icon) {
        if (is3HKAPI(product)) {
            pay_icon.setBackgroundResource(R.drawable.button_pay_icon);
        }
    }

    public static boolean is3HKAPI(Items item) {
        return "3HK_API".equals(item.getType());
    }

    public static boolean isEvent(Items product) {
        return "event".equals(product.getType());
    }

    public static boolean isEDelivery(Items product) {
        return "1".equals(product.getE_delivery());
    }
    /**
     * Event, enquiry and 3HK_API products count as virtual.
     */
    public static boolean isVirtualProduct(Items product){
        return isEvent(product)||ProductConstantMethod.isEnquiryor3HKAPI(product);
    }

    /**
     * Free means the parsed price is exactly 0.
     */
    public static boolean isFreeProduct(Items product) {
        return NumberFormat.convertPriceStringToFloat(product.get_price()) == 0;
    }

    /**
     * Clearing before adding keeps the 3HK pay holder down to the single latest item. The list
     * must already exist.
     */
    public static void add3HKPay(Items temp) {
        ThreeHKPayActivity.threeHKitem.clear();
        ThreeHKPayActivity.threeHKitem.add(temp);
    }

    /**
     * Same single-item rule as add3HKPay, applied to the SinglePaymentActivity holder.
     */
    public static void addSinglePayment(Items temp) {
        SinglePaymentActivity.mItem.clear();
        SinglePaymentActivity.mItem.add(temp);
    }

    public static boolean isCharityProduct(Items product) {
        return "charity".equals(product.getType());
    }

    /**
     * child must be a ViewGroup inside a RelativeLayout. Its new height is the sum of its
     * children's measured heights, capped at two thirds of the screen height. For example, a
     * screen height of 1920 caps the height at 1920/3*2 = 1280. Before layout, the children report
     * 0, so the sum can be 0.
     */
    public static void resizeViewGroup(View child) {
        int height = 0;
        for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
            View temp = ((ViewGroup) child).getChildAt(i);
            height += temp.getHeight();
        }
        Log.e("height", "" + height);
        RelativeLayout.LayoutParams lp;
        if (height < AppApplication.SCREENheight / 3 * 2) {
            lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, AppApplication.SCREENheight / 3 * 2);
        }
        lp.addRule(RelativeLayout.ABOVE, R.id.addtocart2);
        child.setLayoutParams(lp);
    }

    /**
     * A height of 0 is replaced by 700 px. After that, the same two-thirds cap and the same anchor
     * above addtocart2 apply as in resizeViewGroup.
     */
    public static void resizeBackViewGroup(View child, int height) {
        if (height == 0) {
            height = 700;
        }
        RelativeLayout.LayoutParams lp;
        if (height < AppApplication.SCREENheight / 3 * 2) {
            lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, AppApplication.SCREENheight / 3 * 2);
        }
        lp.addRule(RelativeLayout.ABOVE, R.id.addtocart2);
        child.setLayoutParams(lp);
    }

    /**
     * A receipt is allowed only when the price is 100 or more. Below that, the switch is
     * unchecked, disabled and unfocusable, and the label is greyed out. The return value tells the
     * caller which case applied.
     */
    public static boolean receiptePrice(Context context, float priceFloat, final View productcartlay) {
        if (priceFloat >= 100) {
            ((TextView) productcartlay.findViewById(R.id.receipthint)).setText("");
            productcartlay.findViewById(R.id.notification).setEnabled(true);
            productcartlay.findViewById(R.id.notification).setFocusable(true);
            ((TextView) productcartlay.findViewById(R.id.textdonate)).setTextColor(Color.BLACK);
            return true;
        } else {
            ((TextView) productcartlay.findViewById(R.id.receipthint)).setText(context.getString(R.string.receiptonlymorethan100));
            ((CompoundButton) productcartlay.findViewById(R.id.notification)).setChecked(false);
            productcartlay.findViewById(R.id.notification).setEnabled(false);
            productcartlay.findViewById(R.id.notification).setFocusable(false);
            ((TextView) productcartlay.findViewById(R.id.textdonate)).setTextColor(0xff8f8f8f);
            return false;
        }
    }

    /**
     * Wires the notification switch: checking it sets the hint text and expands reciptmsglay, and
     * unchecking it collapses that area.
     */
    public static void showReceiptDetail(final Context context, final View productcartlay) {
        ((CompoundButton) productcartlay.findViewById(R.id.notification)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((TextView) productcartlay.findViewById(R.id.receipthint)).setText(context.getString(R.string.receipthint));
                    ViewAnimationUtil.expand(productcartlay.findViewById(R.id.reciptmsglay), productcartlay);
                } else {
                    ViewAnimationUtil.collapse(productcartlay.findViewById(R.id.reciptmsglay), productcartlay);
                }
            }
        });
    }

    public static boolean needReceipt(View productcartlay) {
        return ((CompoundButton) productcartlay.findViewById(R.id.notification)).isChecked();
    }

    /**
     * Only shows a toast; the caller has to stop the submit itself.
     */
    public static void receiptMsgNotFill(Context context) {
        Toast.makeText(context, context.getString(R.string.pleaseFillReceiptMsg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns the add-to-cart button into a donate button, with new text, a new left icon and a new
     * background.
     */
    public static void changeToCharityStyle(Context context, View parent_view) {
        ((TextView) parent_view.findViewById(R.id.addcartbutton)).setText(context.getString(R.string.donatenow));
        ((TextView) parent_view.findViewById(R.id.addcartbutton)).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.health_insurance), null, null, null);
        parent_view.findViewById(R.id.addtocart).setBackgroundResource(R.drawable.donatewithtext);
    }

    /**
     * Event products open ProductStaticStyledPager; every other type, including null, opens
     * ProductPager.
     */
    public static Class<?> getProductPagerClass(String type) {
        if ("event".equals(type)) {
            return ProductStaticStyledPager.class;
        }
        return ProductPager.class;
    }
}
