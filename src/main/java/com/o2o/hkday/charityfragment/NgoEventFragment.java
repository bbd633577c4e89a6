/*
 * Lists the events of the vendor held in ShopDetailAcitivity.shopdetail. onCreateView binds the
 * ListView, shows a progress dialog and requests the vendor's event array by id. Gson parses the
 * response into an ArrayList of NgoEvent, and initialLayout hands that list to the adapter.
 * Tapping a clickable item is routed by the item's type. A "url" item opens its URL. A "product"
 * item opens either the donation service URL or a product pager activity. Binding and unbinding
 * follow the same lifecycle as the about fragment.
 */
package com.o2o.hkday.charityfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.adapter.NgoEventListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoEvent;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

public class NgoEventFragment extends Fragment {
    @BindView(R.id.ngo_event_list)
    ListView mNgoEventList;
    /**
     * The adapter and the item click handler share this list, so a click position indexes the same
     * event the row shows.
     */
    private ArrayList<NgoEvent> mNgoEvents;
    private TransparentProgressDialog mProgressDialog;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.ngo_event_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootview);

        if (ShopDetailAcitivity.shopdetail != null) {
            mProgressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation, true);
            mProgressDialog.show();
            // The numbered log messages trace how far the load got: 1 is request sent, 2 is
            // response received, 3 is parsing done.
            Log.d("ngoeventfragment", "1");
            ngoEventClient();
        }
        return rootview;
    }

    private void ngoEventClient() {
        // The URL is the base event URL with the vendor id appended, and no query parameters are
        // sent.
        HkdayRestClient.get(Url.getNgoVendorEventUrl() + ShopDetailAcitivity.shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                Log.d("ngoeventfragment", "2");
                // The dialog is dismissed before parsing, so it closes even if parsing or
                // initialLayout throws into the catch below.
                AppApplication.dismissProgressDialog(mProgressDialog);
                try {
                    String res = new String(responseBody, "UTF-8");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the ArrayList<NgoEvent> element type,
                    // which a plain class literal would lose to erasure.
                    mNgoEvents = gson.fromJson(res, new TypeToken<ArrayList<NgoEvent>>() {
                    }.getType());
                    Log.d("ngoeventfragment", "3");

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
                if (getActivity() != null) {
                    AppApplication.dialogoneChoose(getActivity(), getString(R.string.networkfailed), getString(R.string.confirm));
                }
            }
        });
    }

    private void initialLayout() {
        // The adapter needs a context, so the list is filled only while the fragment is still
        // attached to an activity.
        if (getActivity() != null) {
            NgoEventListAdapter adapter = new NgoEventListAdapter(getActivity(), mNgoEvents);
            mNgoEventList.setAdapter(adapter);
            mNgoEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on events that are not clickable are ignored, as are types other than
                    // "url" and "product", since the switch has no default.
                    if (mNgoEvents.get(position).isClickable()) {
                        switch (mNgoEvents.get(position).getType()) {
                            case "url":
                                AppApplication.goToUrl(mNgoEvents.get(position).getUrl(), getActivity());
                                break;
                            case "product":
                                // Putting the literal first means a null product_type compares as
                                // not equal instead of throwing.
                                if ("donation_service".equals(mNgoEvents.get(position).getProduct_type())) {
                                    // The donation service URL gets the event's type_id appended,
                                    // so a type_id of 7 opens the base followed by "7".
                                    AppApplication.goToUrl(Url.getDonationServiceUrl() + mNgoEvents.get(position).getType_id(), getActivity());
                                } else {
                                    // ProductPager is the default; ProductStaticStyledPager is
                                    // used only when product_type is "event".
                                    Class<?> productCls = ProductPager.class;
                                    if ("event".equals(mNgoEvents.get(position).getProduct_type())) {
                                        productCls = ProductStaticStyledPager.class;
                                    }
                                    Intent intent = new Intent(getActivity(), productCls);
                                    // The pager receives the type_id as a one-element "detailsurl"
                                    // list, along with the street name under "streetname".
                                    ArrayList<String> detailsurl = new ArrayList<>();
                                    detailsurl.add(mNgoEvents.get(position).getType_id());
                                    intent.putExtra("detailsurl", detailsurl);
                                    intent.putExtra("streetname", ShopDetailAcitivity.getStreetName());
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field makes a second onDestroyView skip unbind, which would otherwise throw.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
