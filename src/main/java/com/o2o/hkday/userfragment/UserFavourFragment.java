/*
 * Shows the signed-in user's liked products and followed shops under two radio tabs. Both lists
 * come from the first entry of UserActivity.usermsg. onCreateView builds one adapter per list and
 * wires a checked-change listener that swaps which list is visible and restyles the tabs. It then
 * checks the first tab, so the product grid is what shows first. A single item listener tells the
 * two lists apart by view id and opens either the product pager or the shop detail screen for the
 * tapped row.
 */
package com.o2o.hkday.userfragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.o2o.hkday.ProductPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.FavourAdapter;
import com.o2o.hkday.adapter.ShopListAdapter;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.model.Street_Shop_List;

import java.util.ArrayList;

/**
 * @ClassName: UserFavourFragment
 * @Description:个人中心
 */
public class UserFavourFragment extends Fragment {

    private RadioButton radio_button1, radio_button2;
    private View line1, line2;
    private GridView favour_lv;
    private ListView follow_lv;
    private RelativeLayout favor_lay;
    /**
     * One listener instance serves both the grid and the list; onItemClick chooses its branch from
     * the parent's view id, so each list must keep the id that the switch expects.
     */
    productItemListener mProductItemListener = new productItemListener();
    private FavourAdapter mFavorAdapter;
    private ShopListAdapter mShopListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.userfragment_favour, container, false);
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radio_button1 = (RadioButton) rootView.findViewById(R.id.radio1);
        radio_button2 = (RadioButton) rootView.findViewById(R.id.radio2);
        line1 = rootView.findViewById(R.id.line1);
        line2 = rootView.findViewById(R.id.line2);
        favor_lay = (RelativeLayout) rootView.findViewById(R.id.favor_lay);
        favour_lv = (GridView) rootView.findViewById(R.id.horizon_listview_street1);
        follow_lv = (ListView) rootView.findViewById(R.id.horizon_listview_street2);
        // Both adapters are built once per view from usermsg.get(0), so usermsg must hold at least
        // one entry before this view is created, or get(0) throws.
        mShopListAdapter = new ShopListAdapter(rootView.getContext(), UserActivity.usermsg.get(0).getFollow());
        mFavorAdapter = new FavourAdapter(rootView.getContext(), UserActivity.usermsg.get(0).getLike());
        // Registered before radio_button1 is checked at the end of onCreateView, so that initial
        // check already runs showproduct and applies the tab styling.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selected tab gets the accent text colour and its underline. The other tab
                // turns black and its underline is hidden but still takes up space.
                if (R.id.radio1 == checkedId) {
                    showproduct();
                    radio_button1.setTextColor(Color.parseColor("#5ec7cd"));
                    radio_button2.setTextColor(Color.parseColor("#000000"));
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                } else if (R.id.radio2 == checkedId) {
                    showshop();
                    radio_button2.setTextColor(Color.parseColor("#5ec7cd"));
                    radio_button1.setTextColor(Color.parseColor("#000000"));
                    line2.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.INVISIBLE);
                }
            }

            // Shows the followed-shop list when getFollow() has entries. A null or empty list
            // takes the else branch, which shows the emptytop view and hides the product grid.
            private void showshop() {
                if (UserActivity.usermsg.get(0).getFollow() != null &&
                        !UserActivity.usermsg.get(0).getFollow().isEmpty() &&
                        UserActivity.usermsg.get(0).getFollow().size() > 0) {
                    // The adapter and click listener are set again each time this tab is chosen,
                    // not once at creation.
                    follow_lv.setAdapter(mShopListAdapter);
                    follow_lv.setOnItemClickListener(mProductItemListener);
                    favour_lv.setVisibility(View.GONE);
                    follow_lv.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.emptytop).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.emptytop).setVisibility(View.VISIBLE);
                    favour_lv.setVisibility(View.GONE);
                }
            }

            // Mirror of showshop for the liked-product grid. A null or empty getLike() shows
            // emptytop and hides the shop list instead.
            private void showproduct() {
                if (UserActivity.usermsg.get(0).getLike() != null &&
                        !UserActivity.usermsg.get(0).getLike().isEmpty() &&
                        UserActivity.usermsg.get(0).getLike().size() > 0) {
                    favour_lv.setAdapter(mFavorAdapter);
                    favour_lv.setOnItemClickListener(mProductItemListener);
                    favour_lv.setVisibility(View.VISIBLE);
                    follow_lv.setVisibility(View.GONE);
                    rootView.findViewById(R.id.emptytop).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.emptytop).setVisibility(View.VISIBLE);
                    follow_lv.setVisibility(View.GONE);
                }
            }
        });
        // Checking the first tab fires the listener above, so the liked-products grid, or the
        // empty view, is what first appears.
        radio_button1.setChecked(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks both adapters to redraw from their data when the fragment comes back to the
        // foreground.
        mFavorAdapter.notifyDataSetChanged();
        mShopListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears favor_lay's background drawable when the fragment is destroyed, then requests a
        // garbage collection.
        favor_lay.setBackgroundResource(0);
        System.gc();
    }

    private class productItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                                int index, long id) {

            switch (parent.getId()) {
                case R.id.horizon_listview_street1:
                    // Appends the liked item's product id to Url.getProductUrl(). index is the
                    // tapped grid position, which is used directly as an index into getLike(), the
                    // list the grid's adapter was built from.
                    String producturl = Url.getProductUrl()
                            + ((Street_Items_List) UserActivity.usermsg.get(0).getLike().get(index)).getProduct_id();
                    // ProductPager takes a list of URLs under "detailsurl"; here the list holds
                    // only the tapped product.
                    ArrayList<String> detailsurl = new ArrayList<String>();
                    detailsurl.add(producturl);

                    Intent intent = new Intent(view.getContext(), ProductPager.class);
                    // NO_HISTORY keeps the pager out of the back stack once the user navigates
                    // away from it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("detailsurl", detailsurl);
                    startActivityForResult(intent, 1);
                    break;

                case R.id.horizon_listview_street2:
                    // The shop URL is Url.getShopUrl() followed by the followed shop's vendor id,
                    // taken at the tapped position in getFollow().
                    String followurl = Url.getShopUrl() + ((Street_Shop_List) UserActivity.usermsg.get(0).getFollow().get(index)).getVendor_id();

                    Intent startIntent = new Intent(view.getContext(), ShopDetailAcitivity.class);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.putExtra("shopdetailsurl", followurl);
                    // The vendor id is also passed on its own as "shopid", alongside the full URL.
                    startIntent.putExtra("shopid", ((Street_Shop_List) UserActivity.usermsg.get(0).getFollow().get(index)).getVendor_id());

                    startActivity(startIntent);
                    break;
            }

        }

    }
}
