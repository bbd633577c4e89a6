/*
 * Shows one shop's products in a grid, with a sort bar above it and a sort dialog. On creation it
 * reads the shop id from the host activity's intent, builds producturl, and starts two
 * asynchronous requests: one for the sort and filter options and one for the first page of
 * products. A full product load replaces list, and productInitial then either shows the grid or an
 * empty-state text. While the grid scrolls, AutoLoadListener's callback appends further pages
 * through grabDataTask, using the shared fields page, hasmore and more_products. Confirming a sort
 * rebuilds producturl and does a full load from page 1. Tapping an item opens a screen chosen by
 * the item's type.
 */
package com.o2o.hkday.shopfragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseShopItemList;
import com.o2o.hkday.Jsonparse.JsonParseSortFilter;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.ProductDetail;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.FilterListAdapter;
import com.o2o.hkday.adapter.FilterListExpanseAdapter;
import com.o2o.hkday.adapter.ShopProductListAdapter;
import com.o2o.hkday.adapter.SortListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.listener.ProductItemClickListener;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Shop_Items_List;
import com.o2o.hkday.model.SortAndFilter;
import com.o2o.hkday.model.Sorting;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.AutoLoadListener;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopProductFragment extends Fragment
{

	private LinearLayout sortlayout;
	/**
	 * Replaced with a new instance on every full load. The adapter and the click listener read
	 * whatever instance the field holds, and grabDataTask only appends to the instance it started
	 * with.
	 */
	private List<Shop_Items_List> list = new ArrayList<Shop_Items_List>();

	/**
	 * Null until sortClient parses a response, which is why the sort button checks it before
	 * opening the dialog.
	 */
	private SortAndFilter sort_filter;
	/**
	 * Fetches one further page of producturl (with the sort applied) in the background and appends
	 * it to list on the UI thread.
	 */
	public class grabDataTask extends AsyncTask<Integer, String, Integer>
	{
		// A full load replaces list, so a page that answers after one belongs to the old list.
		private final List<Shop_Items_List> startList = list;

		@Override
		protected Integer doInBackground(Integer... params)
		{
			try
			{
				MyHttpClient myHttpClient = new MyHttpClient();
				// Runs on the worker thread and writes the shared field. onPostExecute reads that
				// field on the UI thread once this call returns. The value 200 or 404 is this
				// task's own result code, not an HTTP status.
				more_products = JsonParseShopItemList.getListItems(myHttpClient
						.executeReadRequest(producturl + "&page=" + params[0]));

				return 200;
			}
			catch (Exception e)
			{
				Log.e("shopproducterror", e.toString());
				return 404;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result == 200 && list != null && list == startList)
			{

				// An empty page clears hasmore, so the scroll callback stops asking for further
				// pages.
				if (more_products == null || more_products.size() == 0)
				{
					hasmore = false;
				}
				list.addAll(more_products);
				// Cleared after copying so the next page starts from an empty buffer.
				more_products.clear();
				adapter.notifyDataSetChanged();
			}
			else if (result != 200 && list == startList)
			{
				// The page that did not load is asked for again on the next auto-load.
				page--;
			}
		}

	}

	GridView shop_product_list;
	ShopProductListAdapter adapter;
	/**
	 * Number of the last page asked for. A full load starts at 1, and each auto-load increments it
	 * before the request.
	 */
	private int page = 1;
	/**
	 * A full load sets this from the size of its first page. An empty extra page clears it.
	 */
	private boolean hasmore = true;
	/**
	 * Codes from AutoLoadListener: 0 asks for the next page, 1 hides the sort bar and 2 shows it
	 * again.
	 */
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack()
	{

		@Override
		public void execute(int s)
		{
			switch (s)
			{
			case 0:
				if (hasmore)
				{
					// The increment comes before the request, so with page at 1 the task fetches
					// "&page=2".
					new grabDataTask().execute(++page);
				}
				break;
			case 1:
				sortlayout.setVisibility(View.GONE);
				break;
			case 2:
				sortlayout.setVisibility(ListView.VISIBLE);
				break;
			}
		}
	};
	private TextView empty;
	private Button filter, sort;
	private String sort_title;
	private Dialog sort_dialog;
	private SortListAdapter sort_adapter;
	private ListView sort_list;
	private FilterListAdapter filter_adapter;
	private FilterListExpanseAdapter filter_expanse_adapter;
	
	private String shopid;
	private String producturl;
	TransparentProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		
		View rootView = inflater.inflate(R.layout.shop_product_fragment, container, false);
		sortlayout = (LinearLayout) rootView.findViewById(R.id.sortlay);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,
				(int) ((double) AppApplication.SCREENwidth / 12.8));
		//align top with the street layout
				param.addRule(RelativeLayout.ALIGN_TOP, R.id.horizon_listview_street);
				sortlayout.setLayoutParams(param);
				sort = (Button) rootView.findViewById(R.id.sort);
				sort.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (sort_filter != null && sort_filter.getSorting() != null
								&& sort_filter.getSorting().size() > 0)
							sortDialog();
					}
				});
				filter = (Button) rootView.findViewById(R.id.filter);
				filter.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

					}
				});
				shop_product_list = (GridView) rootView.findViewById(R.id.horizon_listview_shop);
				shop_product_list.setPadding(0, (int) ((double) AppApplication.SCREENwidth / 12.8), 0, 0);
				shop_product_list.setClipToPadding(false);
				AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
				shop_product_list.setOnScrollListener(autoLoadListener);
				// Kept invisible until productInitial finds at least one item.
				shop_product_list.setVisibility(View.INVISIBLE);
				empty = (TextView) rootView.findViewById(R.id.emptytop);
				
				progressDialog = new TransparentProgressDialog(ShopProductFragment.this.getActivity(),
						R.drawable.loading_rotation, true);
				Intent intent=ShopProductFragment.this.getActivity().getIntent();
				// The host activity must start this fragment's screen with a "shopid" string
				// extra.
				shopid=intent.getExtras().getString("shopid");
				footer_view = getActivity().getLayoutInflater().inflate(R.layout.foottext, null);
				// The first load has no sort part. The sort dialog's confirm replaces this URL
				// later.
				producturl=Url.getShopProductUrl()+shopid;
				// Both requests dismiss this shared dialog when they finish, so the first response
				// to arrive hides it.
				progressDialog.show();
				if (isAdded())
				{
					try
					{
						// Both calls only start asynchronous requests, so their responses can
						// arrive in either order.
						sortClient();
						productClient();
					}
					catch (Exception e)
					{
						MainActivity.restartApplication(getActivity());
						e.printStackTrace();
					}

				}
			return rootView;
	}
	
	/**
	 * Builds a new dialog on each opening. A row tap only changes the adapter's selected item.
	 * Confirm copies the selection into the applied item and reloads, while cancel leaves the
	 * applied sort as it was.
	 */
	private void sortDialog()
	{
		sort_dialog = new Dialog(ShopProductFragment.this.getActivity());
		sort_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(ShopProductFragment.this.getActivity(), R.layout.sort_layout, null);
		sort_dialog.setContentView(detail_layout);
		sort_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		LinearLayout clear_layout = (LinearLayout) detail_layout.findViewById(R.id.clear_layout);
		clear_layout.setVisibility(View.GONE);
		// Runs after both cancel and confirm, because each of them ends by dismissing the dialog.
		sort_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				sortButton();
			}
		});
		TextView custom = (TextView) detail_layout.findViewById(R.id.custom);
		custom.setText(sort_title);
		TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sort_dialog.dismiss();
			}
		});
		TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A negative selection leaves the title and applied item unchanged, but the URL
				// below is still rebuilt from the adapter's sort part.
				if (sort_adapter.getSelectedItem() >= 0)
				{
					sort_adapter.setAppliedItem(sort_adapter.getSelectedItem());
					sort_title = sort_filter.getSorting().get(sort_adapter.getSelectedItem()).getSorting_type();
				}
				if (filter_expanse_adapter != null )
				{
					// The URL is the sort/filter base URL, then shopid, then the sort part, then
					// the filter part when the filter adapter exists. Later auto-load pages append
					// "&page=N" to this sorted URL.
					producturl = Url.getShopSortFilterBaseUrl()
							+ shopid + sort_adapter.getSortPartUrl() + filter_expanse_adapter.getFilterPartUrl();
				}
				else
				{
					producturl = Url.getShopSortFilterBaseUrl()
							+ shopid + sort_adapter.getSortPartUrl();
				}
				sort_dialog.dismiss();
				// Resetting page makes the next auto-load ask for page 2 of the new URL. The full
				// load replaces list, so grabDataTask drops any page still in flight for the old
				// list.
				page = 1;
				progressDialog.show();
				try
				{
					productClient();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		sort_list = (ListView) detail_layout.findViewById(R.id.sort_list);
		sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				sort_adapter.setSelectedItem(position);

				// Setting the adapter again redraws the rows so the new selection shows.
				sort_list.setAdapter(sort_adapter);
				sort_adapter.notifyDataSetChanged();
			}
		});
		// Each opening starts from the applied sort, so a choice that was never confirmed is
		// discarded.
		sort_adapter.setSelectedItem(sort_adapter.getAppliedItem());
		sort_list.setAdapter(sort_adapter);

		sort_dialog.show();
	}
	
	
	private void productClient() throws Exception
	{
		HkdayRestClient.get(producturl, null, new AsyncHttpResponseHandler()
		{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response)
				{
					try
					{
						String res = new String(response, "UTF-8");
						
						list = JsonParseShopItemList.getListItems(res);
						
							
						// Anything under 10 items is treated as the only page. For example, 7
						// items leave hasmore false, so scrolling never fetches page 2.
						hasmore = list.size() >= 10;

						// A parse or adapter failure falls into the catch, which shows a toast and
						// closes the host activity.
						productInitial();

				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error", e.toString());
					if (ShopProductFragment.this.getActivity() != null)
					{
						Toast.makeText(ShopProductFragment.this.getActivity(), getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						ShopProductFragment.this.getActivity().finish();
					}

				}
				finally
				{
					AppApplication.dismissProgressDialog(progressDialog);
				}

			}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e)
				{
					AppApplication.dismissProgressDialog(progressDialog);
					Log.e("error", e.toString());
					if (ShopProductFragment.this.getActivity() != null)
					{
						Toast.makeText(ShopProductFragment.this.getActivity(), getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						ShopProductFragment.this.getActivity().finish();
					}
				}
		});
	}

	/**
	 * Loads the sort and filter options. It preselects and applies the first sorting whose type id
	 * is "2" and keeps its title for the dialog. Any failure disables both the sort and filter
	 * buttons.
	 */
	private void sortClient()
	{
		HkdayRestClient.get(Url.getShopSortFilterUrl()+ shopid, null, new AsyncHttpResponseHandler()
		{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response)
				{

					try
					{
						String res = new String(response, "UTF-8");
						sort_filter = JsonParseSortFilter.getListFromString(res);
						sort_adapter = new SortListAdapter(ShopProductFragment.this.getActivity(),
								sort_filter.getSorting());
						filter_adapter = new FilterListAdapter(ShopProductFragment.this.getActivity(),
								sort_filter.getFiltering());
						if (sort_filter.getSorting() != null)
						{
							for (int i = 0; i < sort_filter.getSorting().size(); i++)
							{
								// If no option has id "2", the adapter keeps its own default
								// selection and sort_title stays null.
								if (sort_filter.getSorting().get(i).getSorting_type_id().equals("2"))
								{
									sort_adapter.setSelectedItem(i);
									sort_adapter.setAppliedItem(i);
									sort_title = sort_filter.getSorting().get(i).getSorting_type();
									break;
								}
							}
						}
						// The filter button stays enabled only when at least one filter option
						// exists.
						if (sort_filter.getFiltering() == null || sort_filter.getFiltering().size() == 0)
							filter.setEnabled(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("error", e.toString());
						if (isAdded())
							Toast.makeText(ShopProductFragment.this.getActivity(), getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
						sort.setEnabled(false);
						filter.setEnabled(false);
					}
					finally
					{
						AppApplication.dismissProgressDialog(progressDialog);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e)
				{
					AppApplication.dismissProgressDialog(progressDialog);
					Log.e("error", e.toString());
					if (isAdded())
						Toast.makeText(ShopProductFragment.this.getActivity(), getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
					sort.setEnabled(false);
					filter.setEnabled(false);

				}
		});
	}
	/**
	 * Runs on every dismissal of the sort dialog. It logs producturl, and every branch sets the
	 * sort button background to R.drawable.sort_button.
	 */
	private void sortButton()
	{
		Log.e("producturl", producturl);
		if (!producturl.contains("&sort"))
		{
			sort.setBackgroundResource(R.drawable.sort_button);
		}
		else
		{
			if (producturl.contains("&sort") && producturl.contains("Z-A"))
			{
				sort.setBackgroundResource(R.drawable.sort_button);
			}
			else
			{
				sort.setBackgroundResource(R.drawable.sort_button);
			}
		}
	}

	/**
	 * Wraps the current list in a new adapter each time, because a full load always supplies a new
	 * list instance. An empty list instead shows the empty text and hides the grid.
	 */
	protected void productInitial()
	{
		if (list.size() > 0 &&  ShopProductFragment.this.getActivity() != null)
		{

			adapter = new ShopProductListAdapter(ShopProductFragment.this.getActivity(),
					list);
			shop_product_list.setAdapter(adapter);
			shop_product_list.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			shop_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						// The row id arg3 is used as the list index, while the position arg2 goes
						// to the pager. An unknown type shows a one-button dialog.
						if (AppApplication.isValidProduct(list.get((int) arg3).getType()))
						{

							if (list.get((int) arg3).getType().equals(AppApplication.RESERVATION))
							{

								if (AppApplication.isHasLogin())
								{
									final Intent intent = new Intent(ShopProductFragment.this.getActivity()
											.getApplicationContext(), ReservationBooking.class);
									ShopProductFragment.this.startActivity(intent);
								}
								else
								{
									final Intent intent = new Intent(ShopProductFragment.this.getActivity()
											.getApplicationContext(), LoginActivity.class);
									// Login is started on the host activity for a result, so the
									// login result goes to the activity and not to this fragment.
									ShopProductFragment.this.getActivity()
											.startActivityForResult(
													intent,
													Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
								}
							}
							else if (list.get((int) arg3).getType().contains("charity_url_"))
							{
								// The progress dialog is stored on AppApplication, where the
								// charity donation client can reach it.
								AppApplication.progress = new TransparentProgressDialog(ShopProductFragment.this.getActivity(),
										R.drawable.loading_rotation);
								AppApplication.progress.show();
								String type = list.get((int) arg3).getType();
								// Only types containing "charity_url_0" get the product id added,
								// for example as "&product_id=" followed by the item's id.
								if (list.get((int) arg3).getType().contains("charity_url_0"))
									type = type + "&product_id=" + list.get((int) arg3).getProduct_id();

								
								
								AppApplication.charityWebDonationClient(type, ShopProductFragment.this.getActivity());
							}
							else if (list.get((int) arg3).getType().contains("donation_service"))
							{
								AppApplication.goToUrl(Url.getDonationServiceUrl()
									+ list.get((int) arg3).getProduct_id(), ShopProductFragment.this.getActivity());
							}
							else
							{
								startNewProductPager(arg2,list.get((int) arg3).getType());
							}
						}
						else
						{
							AppApplication.dialogoneChoose(ShopProductFragment.this.getActivity(),
									getString(R.string.nosuchproducttype), getString(R.string.ok));
						}
					}
					catch (Exception e)
					{
						// Any failure while routing the tap is only printed, and the tap does
						// nothing more.
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			empty.setVisibility(View.VISIBLE);
			shop_product_list.setVisibility(View.INVISIBLE);
		}
	}
	private void startNewProductPager(int arg2,String type)
{
		Class<?> productCls=ProductPager.class;
		// Items of type "event" open the static styled pager; every other pager type opens
		// ProductPager.
		if("event".equals(type))productCls=ProductStaticStyledPager.class;
		Intent intent=new Intent(ShopProductFragment.this.getActivity()
				.getApplicationContext(), productCls);
		// The items of the current list that the pager can show go along so it can swipe between
		// them, starting at "index", the count of such items before arg2.
		intent.putStringArrayListExtra("detailsurl", getUrlList(list));
		intent.putExtra("streetname", ShopProductFragment.this.getActivity().getTitle());
		// Example: with arg2 = 4 and one non-pager item among positions 0 to 3, the sublist holds
		// 3 pager items, so the pager opens at index 3.
		intent.putExtra("index", getUrlList(list.subList(0, arg2)).size());
		ShopProductFragment.this.getActivity().startActivityForResult(intent,
				Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
	}
	private View footer_view;

	/**
	 * Opens ProductDetail for the item at arg2, with the URL made from the product URL followed by
	 * that item's product id.
	 */
	private void startProductDetail(int arg2)
	{
		String productdetailurl = Url.getProductUrl()
				+ list.get(arg2).getProduct_id();
				Intent intent = new Intent(ShopProductFragment.this.getActivity()
				.getApplicationContext(), ProductDetail.class);
		intent.putExtra("detailsurl", productdetailurl);
		intent.putExtra("streetname", ShopProductFragment.this.getActivity().getTitle());
		ShopProductFragment.this.getActivity().startActivityForResult(intent,
				Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
	}

	/**
	 * Despite its name, this returns product ids, one per item that the pager can show, in list
	 * order, which the pager receives as "detailsurl".
	 */
	private ArrayList<String> getUrlList(List<Shop_Items_List> productlist)
	{
		ArrayList<String> pids = new ArrayList<String>();
		for (Shop_Items_List item : productlist)
		{
			if (ProductItemClickListener.isPagerType(item.getType()))
				pids.add(item.getProduct_id());
		}
		return pids;
	}
	/**
	 * Buffer for one extra page. The background thread fills it, and onPostExecute empties it into
	 * list.
	 */
	private List<Shop_Items_List> more_products;
}
