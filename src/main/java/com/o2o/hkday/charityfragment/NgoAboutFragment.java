/*
 * Shows the about page of the vendor held in ShopDetailAcitivity.shopdetail. onCreateView binds
 * the views, shows a progress dialog and requests that vendor's info by id. onSuccess decodes the
 * body as UTF-8 and has Gson parse it into NgoInfo, then initialLayout fills the text views. When
 * the info's show flag is set, initialLayout also reveals a donation section whose button opens
 * the donation link. The views stay bound from onCreateView until onDestroyView, and initialLayout
 * writes to them when the response arrives. If shopdetail is null, no request is sent and the
 * views keep their layout defaults.
 */
package com.o2o.hkday.charityfragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoInfo;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.apache.http.Header;

public class NgoAboutFragment extends Fragment {
    @BindView(R.id.shop_website)
    TextView mShopWebsite;
    @BindView(R.id.shop_detail)
    TextView mShopDetail;
    @BindView(R.id.shop_address)
    TextView mShopAddress;
    @BindView(R.id.shop_tel)
    TextView mShopTel;
    @BindView(R.id.shop_email)
    TextView mShopEmail;
    @BindView(R.id.text_donation)
    TextView mTextDonation;
    @BindView(R.id.btn_donation)
    Button mBtnDonation;
    @BindView(R.id.donation_layout)
    LinearLayout mDonationLayout;

    /**
     * Created only when a request is started, and dismissed by whichever callback answers that
     * request.
     */
    private TransparentProgressDialog mProgressDialog;
    /**
     * Replaced by each successful parse; the donation button reads it at tap time, so a tap uses
     * the latest response.
     */
    private NgoInfo mNgoInfo;
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.ngo_about_fragment, container, false);
        // Binding has to come before aboutClient, because the response callback writes into these
        // fields through initialLayout.
        mUnbinder = ButterKnife.bind(this, rootview);

        // aboutClient reads the vendor id from shopdetail, so it is only called when shopdetail is
        // set.
        if (ShopDetailAcitivity.shopdetail != null) {
            mProgressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation, true);
            mProgressDialog.show();
            aboutClient();
        }
        return rootview;
    }

    private void aboutClient() {

        // The URL is the base info URL with the vendor id appended, so a vendor id of 42 gives the
        // base followed by "42"; no query parameters are sent.
        HkdayRestClient.get(Url.getNgoVendorInfoUrl() + ShopDetailAcitivity.shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                AppApplication.dismissProgressDialog(mProgressDialog);
                // The dialog is already dismissed at this point, so a failure in decoding, parsing
                // or initialLayout is caught and printed, and the page is left unfilled rather
                // than crashing.
                try {
                    String res = new String(responseBody, "UTF-8");
                    Gson gson = new Gson();
                    mNgoInfo = gson.fromJson(res, NgoInfo.class);

                    initialLayout();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                AppApplication.dismissProgressDialog(mProgressDialog);
                error.printStackTrace();
                // getString and the dialog both need an attached activity; if the fragment has
                // been detached by the time the failure arrives, only the stack trace is printed.
                if (getActivity() != null) {
                    AppApplication.dialogoneChoose(getActivity(), getString(R.string.networkfailed), getString(R.string.confirm));
                }
            }
        });
    }

    private void initialLayout() {
        mShopDetail.setText(mNgoInfo.getDescription());
        mShopAddress.setText(mNgoInfo.getAddress_1());

        AppApplication.clickTextView(mShopTel);
        mShopTel.setText(mNgoInfo.getTel());

        AppApplication.clickTextView(mShopEmail);
        mShopEmail.setText(mNgoInfo.getEmail());

        AppApplication.clickTextView(mShopWebsite);
        mShopWebsite.setText(mNgoInfo.getStore_url());

        // If the show flag is false, the donation section keeps whatever visibility the layout
        // gives it and no click listener is set.
        if (mNgoInfo.isShow()){
            mDonationLayout.setVisibility(View.VISIBLE);
            // The label joins the donate_to string with the vendor name taken from shopdetail, not
            // from the parsed NgoInfo.
            String d_text = getString(R.string.donate_to) + ShopDetailAcitivity.shopdetail.getVendor_name();
            mTextDonation.setText(d_text);
            mBtnDonation.setOnClickListener(new View.OnClickListener() { //btn_donation add donation link
                @Override
                public void onClick(View v) {
                    // Uri.parse on a null link, or startActivity when no app handles the URI,
                    // would throw; catching it makes a tap do nothing instead of crashing.
                    try {
                        Uri d_uri = Uri.parse(mNgoInfo.getDonation_link());
                        Intent older_intent = new Intent(Intent.ACTION_VIEW, d_uri);
                        startActivity(older_intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference after unbinding means a repeated onDestroyView skips unbind,
        // which throws if it runs twice.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
