/*
 * Lists the user's past orders from the static UserActivity.historyOrderList and opens a detail
 * screen for a tapped order. onCreateView chooses between the list and an empty-state text once,
 * when the view is inflated. It attaches the adapter and click listener only when orders exist.
 * The click listener picks the screen from the order's type and starts it for the feedback request
 * code.
 */
package com.o2o.hkday.userfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.o2o.hkday.CodeOrderDetailActivity;
import com.o2o.hkday.HistoryDetailActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.HistoryProductListAdapter;
import com.o2o.hkday.constant.Request_ResultCode;

/**
 * @ClassName: UserHasBuyFragment
 * @Description:个人中心已购买（弃用）
 */
public class UserHasBuyFragment extends Fragment {

    /**
     * A single listener instance, attached to the order list only when the list is non-empty.
     */
    private itemListener listener = new itemListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.unused_userhasbuy_fragment, container, false);
        ListView has_buy_list = (ListView) rootView.findViewById(R.id.hasbuylist2);
        TextView empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        // historyOrderList is checked only here. Orders added later do not switch from the empty
        // text to the list until the view is created again.
        if (UserActivity.historyOrderList.isEmpty()) {
            has_buy_list.setVisibility(View.GONE);
            empty_text.setVisibility(View.VISIBLE);
        } else {
            has_buy_list.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.GONE);
            // The adapter gets the application context rather than the activity context.
            HistoryProductListAdapter adapter = new HistoryProductListAdapter(getActivity().getApplicationContext(), UserActivity.historyOrderList);
            has_buy_list.setAdapter(adapter);
            has_buy_list.setOnItemClickListener(listener);
        }

        return rootView;
    }

    private class itemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes historyOrderList directly, relying on the adapter showing the
            // orders in list order.
            if (!UserActivity.historyOrderList.isEmpty()) {

                // A null type skips the comparisons and goes to HistoryDetailActivity. For
                // example, type "coupon" opens CodeOrderDetailActivity with the position and
                // history flag 1, while type "goods" opens HistoryDetailActivity.
                if (UserActivity.historyOrderList.get(position).getType() != null &&
                        (UserActivity.historyOrderList.get(position).getType().equals("code")
                        || UserActivity.historyOrderList.get(position).getType().equals("coupon"))) {
                    Intent intent = new Intent(getActivity(), CodeOrderDetailActivity.class);
                    intent.putExtra("order_product_id", UserActivity.historyOrderList.get(position).getOrder_product_id());
                    intent.putExtra("pos", position);
                    intent.putExtra("history", 1);
                    // Started through the fragment, so the result returns to this fragment's
                    // onActivityResult with FEEDBACK_REQUEST_CODE.
                    UserHasBuyFragment.this.startActivityForResult(intent, Request_ResultCode.FEEDBACK_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
                    intent.putExtra("order_product_id", UserActivity.historyOrderList.get(position).getOrder_product_id());
                    UserHasBuyFragment.this.startActivityForResult(intent, Request_ResultCode.FEEDBACK_REQUEST_CODE);
                }
            }
        }

    }
}
