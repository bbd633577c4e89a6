/*
 * Opens the destination for a tapped street banner. The constructor keeps the highlight list and
 * the tapped index, and onClick reads only that one StreetHighlight. Types that
 * AppApplication.isValidProduct rejects get a notice; valid ones are logged to both analytics
 * trackers and then dispatched on the item's type string. Most branches build an intent whose URL
 * is Url.getMainUrl() plus the item's relative product URL, with the street name passed along.
 * External links, charity donation, corporate code and reservation each take their own path, and
 * any exception during a click is logged and swallowed.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.OfferActivity;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.CorporateCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.StreetHighlight;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class StreetBannerClickListener extends BaseClickListener {
    /**
     * Shared list from the caller; each click reads only the entry at the inherited position, so
     * that index must still exist when the tap arrives.
     */
    private List<StreetHighlight> highlight;

    /**
     * Fills the context, selection model and position fields inherited from BaseClickListener,
     * then keeps the list for lookups at click time.
     */
    public StreetBannerClickListener(Context context, List<StreetHighlight> list, String MODEL, int mPostion) {
        super();
        this.mContext = context;
        this.highlight = list;
        this.SELECTMODEL = MODEL;
        this.position = mPostion;
    }

    @Override
    public void onClick(View v) {
        try {
            if(AppApplication.isValidProduct(highlight.get(position).getType())) {
                // Both trackers take an Activity, so mContext must be one; otherwise the cast
                // throws and the outer catch ends the click with nothing opened.
                AppApplication.pagetracker((Activity) mContext, "Android_" + highlight.get(position).getGa_tag());
                AppApplication.doPiwikRecordEvent((Activity) mContext, "Banner", "Banner", highlight.get(position).getGa_tag());
                // Reservation needs a signed-in user; without one the login screen opens in its
                // place.
                if (highlight.get(position).getType().equals("reservation"))  {
                    if (AppApplication.isHasLogin()){
                        Intent intent = new Intent(mContext.getApplicationContext(), ReservationBooking.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } else if ("facebook".equals(highlight.get(position).getType())) {
                    // Fixed external page that does not depend on the item's data, opened by
                    // whichever app handles ACTION_VIEW for it.
                    Uri uri = Uri.parse("https://www.facebook.com/examplestore");
                    Intent intent =
                        new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if ("banner".equals(highlight.get(position).getType())) {

                    // Has its own catch, so a link that no installed app can open is only logged
                    // here instead of reaching the outer catch.
                    try {
                        // Here the product URL is used as a complete link and is not joined to the
                        // main URL.
                        Uri uri = Uri.parse(highlight.get(position).getProducturl());
                        Intent intent =
                            new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("Banner link error", e.toString());
                    }
                } else if ("street_offer".equals(highlight.get(position).getType()) || "offer".equals(highlight.get(position).getType())) {
                    // Relative path joined to the site root: a path p becomes Url.getMainUrl() +
                    // p, and the same joining is used by the vendor, product, shop_about and event
                    // branches.
                    String shopdetailurl = Url.getMainUrl() + highlight.get(position).getProducturl();
                    Intent intent = new Intent(mContext, OfferActivity.class);
                    intent.putExtra("offerurl", shopdetailurl);
                    intent.putExtra("streetname", highlight.get(position).getItemStreet());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                } else if ("vendor".equals(highlight.get(position).getType())) {
                    // Same URL joining as offers, but the vendor id is sent as the shopid extra
                    // next to the page URL.
                    String shopdetailurl = Url.getMainUrl() + highlight.get(position).getProducturl();
                    Intent intent = new Intent(mContext, ShopDetailAcitivity.class);
                    intent.putExtra("shopdetailsurl", shopdetailurl);
                    intent.putExtra("streetname", highlight.get(position).getItemStreet());
                    intent.putExtra("shopid", highlight.get(position).getVendor_id());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if ("product".equals(highlight.get(position).getType())) {
                    // Donation-service products skip the product pager and open the donation page
                    // keyed by product id.
                    if (("donation_service").equals(highlight.get(position).getProduct_type())) {
                        AppApplication.goToUrl(Url.getDonationServiceUrl() + highlight.get(position).getProduct_id(), mContext);
                    } else {

                    String productdetailurl = Url.getMainUrl() + highlight.get(position).getProducturl();
                    Intent intent = new Intent(mContext, ProductPager.class);
                    // ProductPager takes a list of detail URLs, and a banner supplies exactly one.
                    ArrayList<String> urls = new ArrayList<String>();

                    urls.add(productdetailurl);

                    intent.putStringArrayListExtra("detailsurl", urls);
                    intent.putExtra("streetname", highlight.get(position).getItemStreet());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    }
                } else if (highlight.get(position).getType().contains("charity_url_")) {
                    // The dialog is stored in the shared static AppApplication.progress and shown
                    // before the donation request starts.
                    AppApplication.progress =
                        new TransparentProgressDialog(mContext,
                            R.drawable.loading_rotation);
                    AppApplication.progress.show();
                    String charityurl = highlight.get(position).getType();
                    // Only charity_url_0 types get the product id appended, so a type T becomes T
                    // + "&product_id=" + id; other charity types are sent unchanged.
                    if (highlight.get(position).getType().contains("charity_url_0")) {
                        charityurl += "&product_id=" + highlight.get(position).getProduct_id();
                    }
                    AppApplication.charityWebDonationClient(charityurl, mContext);
                } else if (("procode").equals(highlight.get(position).getType())) {
                    // The corporate-code flow runs through the CorporateCode instance obtained for
                    // this context.
                    CorporateCode.getInstance(mContext).startCorporateCode();
                } else if ("shop_about".equals(highlight.get(position).getType())) {
                    Intent intent = new Intent(mContext, ShopDetailAcitivity.class);
                    intent.putExtra("shopdetailsurl", Url.getMainUrl() + highlight.get(position).getProducturl());
                    intent.putExtra("streetname", highlight.get(position).getItemStreet());
                    intent.putExtra("shopid", highlight.get(position).getVendor_id());
                    // Same intent as the vendor branch, plus the extra tag set to 4.
                    intent.putExtra("tag", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if ("event".equals(highlight.get(position).getType())) {
                    String productdetailurl = Url.getMainUrl() + highlight.get(position).getProducturl();
                    // Event pages use the static-styled pager with the same single-URL list as
                    // products.
                    Intent intent = new Intent(mContext, ProductStaticStyledPager.class);
                    ArrayList<String> urls = new ArrayList<String>();

                    urls.add(productdetailurl);

                    intent.putStringArrayListExtra("detailsurl", urls);
                    intent.putExtra("streetname", highlight.get(position).getItemStreet());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else {
                // Types that fail validation show a one-button notice; nothing is tracked or
                // opened.
                AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.nosuchproducttype), mContext.getString(R.string.ok));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("itemclick", e.toString());
        }

    }


    /**
     * Collects each highlight's product URL in list order; a null URL is added as null.
     */
    private ArrayList<String> getUrlList(List<StreetHighlight> productlist) {
        ArrayList<String> pids = new ArrayList<String>();

        for (StreetHighlight item : productlist) {
            pids.add(item.getProducturl());
        }

        return pids;
    }
}
