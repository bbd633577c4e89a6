/*
 * Shows one of four order lists for the signed-in user (current or history, product orders or
 * event sign-ups), chosen by the listStatusType and listTabType arguments. onCreateView shows a
 * progress dialog and calls loginCheck, which posts to the product-history endpoint. A good reply
 * is parsed into UserActivity's first user record, and buildLayout then wires the tab radio group,
 * whose check change picks a list and its matching click listener. A reply asking for login starts
 * a re-login and repeats the same request. Row clicks open detail screens for a result, and
 * onActivityResult then clicks a view, redraws the product list, or fetches again.
 */
package com.o2o.hkday.userfragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.CodeOrderDetailActivity;
import com.o2o.hkday.EventDetailActivity;
import com.o2o.hkday.HistoryDetailActivity;
import com.o2o.hkday.Jsonparse.JsonParseProductHistory;
import com.o2o.hkday.OrderDetailActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.EventListAdapter;
import com.o2o.hkday.adapter.OrderHistoryListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ProductHistory;
import com.o2o.hkday.ui.TransparentProgressDialog;
import com.o2o.hkday.utility.AsynLoginTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderListFragment extends Fragment {

	ListView orderList;
	TextView emptyText;
	Context mContext;
	/**
	 * A value of 1 selects the history lists; any other value, including the default 0, selects
	 * the current lists.
	 */
	int listStatusType = 0; // current or history (product or event)
	/**
	 * A value of 1 starts on the event tab; any other value starts on the product tab.
	 */
	int listTabType = 0; // product or event

	RadioGroup radioGroup;
	RadioButton radioBtnProduct;
	RadioButton radioBtnEvent;
	View productLine, eventLine;

	/**
	 * Holds whichever of the four listeners below was last attached by updateProductList or
	 * updateEventList.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	AdapterView.OnItemClickListener historyProductItemClickListener;
	AdapterView.OnItemClickListener historyEventItemClickListener;
	AdapterView.OnItemClickListener currentProductItemClickListener;
	AdapterView.OnItemClickListener currentEventItemClickListener;
	
	/**
	 * Shown on create and again before each refetch from onActivityResult, so the user sees
	 * loading while the request runs.
	 */
	private TransparentProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.userfragment_orderlist_base, container, false);
		mContext = container.getContext();

		// The fragment must be created with an arguments bundle; missing keys fall back to 0,
		// which means the current list on the product tab.
		Bundle bundle = getArguments();
		listStatusType = bundle.getInt("listStatusType", 0);
		listTabType = bundle.getInt("listTabType", 0);

		orderList = (ListView) rootView.findViewById(R.id.order_list);
		emptyText = (TextView) rootView.findViewById(R.id.empty_text);

		radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
		radioBtnProduct = (RadioButton) rootView
				.findViewById(R.id.radio_product);
		radioBtnEvent = (RadioButton) rootView.findViewById(R.id.radio_event);
		productLine = rootView.findViewById(R.id.product_line);
		eventLine = rootView.findViewById(R.id.event_line);

		progress = new TransparentProgressDialog(getActivity(),
				R.drawable.loading_rotation);
		progress.show();

		loginCheck();

		return rootView;
	}

	/**
	 * Sends the platform and app version as form fields, and works out from the reply body whether
	 * the session is still valid.
	 */
	public void loginCheck() {
		RequestParams params = new RequestParams();
		params.add("APP_PLATFORM", "android");
		params.add("APP_VERSION", AppApplication.VersionName);
		HkdayRestClient.post(Url.getProductHistoryUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] response) {
						// Dismissed before the reply is examined, so the dialog is gone on every
						// path, including the re-login path.
						AppApplication.dismissProgressDialog(progress);

						try {
							String res = new String(response, "UTF-8");
							Log.d("res", res);
							// The check is a plain substring test on the whole body, so any reply
							// containing that text counts as logged out.
							if (res.contains("Please Login")) {
								// session expired: log in again, then retry
								AsynLoginTask asynLoginTask = new AsynLoginTask(
										getActivity(),
										new AsynLoginTask.AsyncResponse() {
											@Override
											public void processFinish(String output) {
												// Only an output of exactly "true" repeats the
												// request; any other output stops here, with the
												// dialog already closed and no list drawn.
												if ("true".equals(output))
													loginCheck();
											}
										});
								asynLoginTask.reLogin();
							} else {
								// The parsed history is stored on the shared user record before
								// buildLayout runs, because the tabs read their lists from
								// UserActivity rather than from this reply.
								UserActivity.usermsg.get(0).setProductHistorylist(
										JsonParseProductHistory.getListShop(res));
								buildLayout();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							// The request can finish after the fragment has been detached, so the
							// toast and finish only run while an activity is still attached.
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] errorResponse, Throwable e) {
						AppApplication.dismissProgressDialog(progress);

						Log.e("error", e.toString());
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									getString(R.string.networktimeout),
									Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				});
	}

	/**
	 * The click listeners are built first because the tab change below attaches them to the list.
	 */
	public void buildLayout() {
		setItemListeners();

		if (progress.isShowing()) {
			progress.dismiss();
		}

		// Called before any tab is checked, since checking a tab is what reads UserActivity's
		// order and sign-up lists.
		UserActivity.updateProductHistory();

		// The listener is registered before setChecked below, so the initial check fires it and
		// draws the first list.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (R.id.radio_product == checkedId) {
							radioBtnProduct.setTextColor(mContext
									.getResources().getColor(
											R.color.productServiceColor));
							radioBtnEvent.setTextColor(mContext.getResources()
									.getColor(R.color.black));

							productLine.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.productServiceColor));
							// The inactive tab's underline is set to a fixed light grey, while the
							// active one takes the tab's resource color.
							eventLine.setBackgroundColor(Color
									.parseColor("#F0F0F0"));
							updateProductList();
						} else if (R.id.radio_event == checkedId) {
							radioBtnEvent.setTextColor(mContext.getResources()
									.getColor(R.color.charityColor));
							radioBtnProduct.setTextColor(mContext
									.getResources().getColor(R.color.black));

							productLine.setBackgroundColor(Color
									.parseColor("#F0F0F0"));
							eventLine.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.charityColor));
							updateEventList();
						}
					}
				});

		if (listTabType == 1) {
			radioBtnEvent.setChecked(true);
		} else {
			radioBtnProduct.setChecked(true);
		}
	}

	private void updateProductList() {
		List<ProductHistory> productList = new ArrayList<ProductHistory>();
		// The new ArrayList is only a placeholder; both branches replace it with a shared list
		// owned by UserActivity. The listener is picked from the same branch so that click
		// positions index the list the adapter shows.
		if (listStatusType == 1) {
			productList = UserActivity.historyOrderList;
			itemClickListener = historyProductItemClickListener;
		} else {
			productList = UserActivity.currentOrderList;
			itemClickListener = currentProductItemClickListener;
		}

		// An empty list hides the ListView and shows the empty text instead, and leaves the
		// previous adapter and listener in place.
		if (productList.isEmpty()) {
			orderList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			orderList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			OrderHistoryListAdapter adapter = new OrderHistoryListAdapter(
					getActivity().getApplicationContext(), productList);
			orderList.setAdapter(adapter);
			orderList.setOnItemClickListener(itemClickListener);
		}
	}

	private void updateEventList() {
		List<ProductHistory> eventList = new ArrayList<ProductHistory>();
		// Mirrors updateProductList, but uses the event sign-up lists and EventListAdapter.
		if (listStatusType == 1) {
			eventList = UserActivity.historyEventSignUpList;
			itemClickListener = historyEventItemClickListener;
		} else {
			eventList = UserActivity.currentEventSignUpList;
			itemClickListener = currentEventItemClickListener;
		}

		if (eventList.isEmpty()) {
			orderList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			orderList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			EventListAdapter eventAdapter = new EventListAdapter(getActivity()
					.getApplicationContext(), eventList);
			orderList.setAdapter(eventAdapter);
			orderList.setOnItemClickListener(itemClickListener);
		}
	}

	private void setItemListeners() {
		historyProductItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The position indexes straight into UserActivity.historyOrderList, so that list
				// must be the one the adapter was built from when the row was drawn.
				if (!UserActivity.historyOrderList.isEmpty()) {
					// Code and coupon items open the code detail screen, and the extra history
					// flag of 1 marks it as opened from the history list. Header and footer rows
					// do nothing. Every other type opens the history detail screen, including a
					// null type, since the null check fails and "checkout_header".equals(null) is
					// false.
					if (UserActivity.historyOrderList.get(position).getType() != null
							&& (UserActivity.historyOrderList.get(position)
							.getType().equals("code")
							|| UserActivity.historyOrderList.get(position)
							.getType().equals("coupon"))) {
						Intent intent = new Intent(getActivity(),
								CodeOrderDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.historyOrderList.get(position)
										.getOrder_product_id());
						intent.putExtra("pos", position);
						intent.putExtra("history", 1);
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					} else if ("checkout_header".equals(UserActivity.historyOrderList
							.get(position).getType())
							|| "checkout_footer".equals(UserActivity.historyOrderList
							.get(position).getType())) {
						// do nothing
					} else {
						Intent intent = new Intent(getActivity(),
								HistoryDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.historyOrderList.get(position)
										.getOrder_product_id());
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					}
				}
			}
		};

		historyEventItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				if (!UserActivity.historyEventSignUpList.isEmpty()) {
					// Only rows whose type is "event" open a detail screen; rows of any other
					// type, or with no type, ignore the click.
					if (UserActivity.historyEventSignUpList.get(position)
							.getType() != null
							&& UserActivity.historyEventSignUpList.get(position)
							.getType().equals("event")) {
						Intent intent = new Intent(getActivity(),
								EventDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.historyEventSignUpList.get(position)
										.getOrder_product_id());
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					}
				}
			}
		};

		currentProductItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				if (!UserActivity.currentOrderList.isEmpty()) {
					final int pos = position;
					// Same routing as the history product listener, except that no history flag is
					// sent and the ordinary detail screen also gets the row position as "pos".
					if (UserActivity.currentOrderList.get(position).getType() != null
							&& (UserActivity.currentOrderList.get(position)
							.getType().equals("code")
							|| UserActivity.currentOrderList.get(position)
							.getType().equals("coupon"))) {
						Intent intent = new Intent(getActivity(),
								CodeOrderDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.currentOrderList.get(position)
										.getOrder_product_id());
						intent.putExtra("pos", position);
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					} else if ("checkout_header".equals(UserActivity.currentOrderList
							.get(position).getType())
							|| "checkout_footer".equals(UserActivity.currentOrderList
							.get(position).getType())) {
						// do nothing
					} else {
						Intent intent = new Intent(getActivity(),
								OrderDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.currentOrderList.get(position)
										.getOrder_product_id());
						intent.putExtra("pos", pos);
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					}
				}
			}
		};

		currentEventItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				if (!UserActivity.currentEventSignUpList.isEmpty()) {
					final int pos = position;
					// Like the history event listener, but it also passes the row position as
					// "pos" to the event detail screen.
					if (UserActivity.currentEventSignUpList.get(position)
							.getType() != null
							&& UserActivity.currentEventSignUpList.get(position)
							.getType().equals("event")) {
						Intent intent = new Intent(getActivity(),
								EventDetailActivity.class);
						intent.putExtra("order_product_id",
								UserActivity.currentEventSignUpList.get(position)
										.getOrder_product_id());
						intent.putExtra("pos", pos);
						startActivityForResult(intent,
								Request_ResultCode.FEEDBACK_REQUEST_CODE);
					}
				}
			}
		};
	}

	/**
	 * A successful return from a detail screen started here may click a view; a detail screen that
	 * moved its order to the history answers FEEDBACK_RESULT_CODE and the list is drawn again; one
	 * that changed its order on the server (a complaint, a batch redeem) answers UPDATE_RESULT_CODE
	 * and the list is fetched again.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
								 Intent data) {
		if(requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// A payload of 0 means no view to click, so the click is only attempted for a nonzero
			// id.
			if(data != null && Request_ResultCode.getChangeSelectedEventPayload(data) != 0) {
				Log.i("OrderListFragment", String.format("requestCode: %d, resultCode: %d, data.changeSelected: %d", requestCode, resultCode, Request_ResultCode.getChangeSelectedEventPayload(data)));
				Log.i("OrderListFragment", getActivity().getClass().getName());
				// the payload is the id of a view in the activity to click
				View v = this.getActivity().findViewById(Request_ResultCode.getChangeSelectedEventPayload(data));
				if (v != null) {
					v.performClick();
				}
			}
		} else if (requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE && resultCode == Request_ResultCode.FEEDBACK_RESULT_CODE) {
			// Redraws the product list from the shared lists without a new request.
			updateProductList();
		} else if (requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE && resultCode == Request_ResultCode.UPDATE_RESULT_CODE) {
			// Unchecked first, so that the fetch's buildLayout checks the tab again and redraws its list.
			radioGroup.clearCheck();
			// The dialog is shown again because loginCheck dismisses it when the reply arrives.
			progress.show();
			loginCheck();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
