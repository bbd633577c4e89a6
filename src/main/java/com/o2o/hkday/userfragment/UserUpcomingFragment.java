/*
 * Shows the user's current orders. When the view is created, it posts to the product history
 * endpoint and stores the parsed list on the first entry of UserActivity.usermsg. It then splits
 * that list by status id into UserActivity.currentOrderList and historyOrderList, and binds the
 * current list. Tapping an item opens a detail screen for a result, and the returned code decides
 * whether the list is only rebound or fetched again through upcomingUpdateClient. A "Please Login"
 * reply either replays the stored credentials through loginTask, whose success calls
 * upcomingClient again, or sends the user to LoginActivity. All paths share the progress field,
 * and network errors finish the host activity.
 */
package com.o2o.hkday.userfragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.o2o.hkday.CodeOrderDetailActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseLogin;
import com.o2o.hkday.Jsonparse.JsonParseProductHistory;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.OrderDetailActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.Des;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.OrderProductListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Login;
import com.o2o.hkday.model.ProductHistory;
import com.o2o.hkday.service.TownHealthNotiOneService;
import com.o2o.hkday.service.TownHealthNotiTwoService;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserUpcomingFragment extends Fragment {

	/**
	 * Reassigned by each loading path (onCreateView, loginTask.onPreExecute, the update result),
	 * so a later dismiss acts on the most recently shown dialog.
	 */
	private TransparentProgressDialog progress;
	private TextView empty;
	private ListView history_list;
	private OrderProductListAdapter adapter2;
	/**
	 * One listener instance is reused every time an adapter is bound.
	 */
	private itemListener listener = new itemListener();
	/**
	 * Becomes true only at the end of upcomingInitial, so onResume touches the adapter only after
	 * the list has been built once.
	 */
	private boolean page_ok = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.unused_userupcoming_fragment, container,
				false);
		empty = (TextView)rootView.findViewById(R.id.emptybottom);
		// Shown before the request starts and dismissed in either callback of upcomingClient.
		progress = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);
		progress.show();
		// The root view is passed down so the list view can be found in it when the asynchronous
		// response arrives.
		upcomingClient(rootView);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only redraws the existing rows from the shared list; it does not fetch again.
		if(page_ok && adapter2 != null)
			adapter2.notifyDataSetChanged();
	}

	// Initialize Upcoming List
	private void upcomingClient(final View root){
		// The initial request carries platform and version, while upcomingUpdateClient sends no
		// parameters.
		RequestParams param = new RequestParams();
		param.add("APP_PLATFORM", "android");
		param.add("APP_VERSION", AppApplication.VersionName);
		HkdayRestClient.post(Url.getProductHistoryUrl(),param, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	        	AppApplication.dismissProgressDialog(progress);
		    	String res;
		    	try {
					res = new String(response,"UTF-8");
					// An expired session is detected from the body text, not the status code, so a
					// success callback can still mean logged out.
					if(res.contains("Please Login")){
	    				// Local login state is cleared first; the null check that follows guards
	    				// the preference and intent work, which needs an attached activity.
	    				UserActivity.logOutProgress(getActivity());
						if(getActivity()==null)
	    					return;
						SharedPreferences sharedPre = getActivity().getSharedPreferences("config", 0);
						// Both stored values are decrypted with the same DES key and handed to
						// loginTask, which calls upcomingClient again if login succeeds.
						if (sharedPre.contains("username")) {// if already has username & password, login automatically
							String username = Des.deCrypto(sharedPre.getString("username", ""), "DES_KEY_PLACEHOLDER");
							String password = Des.deCrypto(sharedPre.getString("password", ""), "DES_KEY_PLACEHOLDER");
				        	new loginTask(username,password,root).execute();
						} else {// let the user to login
							// Without stored credentials the user logs in manually, and the host
							// activity is finished, so this screen is left behind.
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						}

		    		}
					else{
						// Only element 0 of usermsg is written; if that list is empty, get(0)
						// throws and the catch below runs.
						UserActivity.usermsg.get(0).setProductHistorylist(JsonParseProductHistory.getListShop(res));
						upcomingInitial(root);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					if(getActivity()==null)
						return;
					Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}

	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	        	AppApplication.dismissProgressDialog(progress);
	        	Log.e("error", e.toString());
	        	if(getActivity()==null)
	        		return;
				Toast.makeText(getActivity(), getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				getActivity().finish();
	        }
	    });

	}

	protected void upcomingInitial(View root) {

		// Both shared lists are cleared first, so a repeat call rebuilds them instead of appending
		// duplicates.
		UserActivity.historyOrderList.clear();
		UserActivity.currentOrderList.clear();
		for(int i=0; i<UserActivity.usermsg.get(0).getProductHistorylist().size(); i++){
			// Status ids "5", "7", "22" and "23" send an item to historyOrderList, and every other
			// id counts as current. For example, items with ids "1", "5" and "23" give one current
			// entry and two history entries.
			if(!(((ProductHistory) UserActivity.usermsg.get(0).getProductHistorylist().get(i)).getProduct_status_id().equals("5"))	&&
					!(((ProductHistory) UserActivity.usermsg.get(0).getProductHistorylist().get(i)).getProduct_status_id().equals("7"))&&
					!(((ProductHistory) UserActivity.usermsg.get(0).getProductHistorylist().get(i)).getProduct_status_id().equals("22"))&&
					!(((ProductHistory) UserActivity.usermsg.get(0).getProductHistorylist().get(i)).getProduct_status_id().equals("23")))
				UserActivity.currentOrderList.add(UserActivity.usermsg.get(0).getProductHistorylist().get(i));
			else
				UserActivity.historyOrderList.add(UserActivity.usermsg.get(0).getProductHistorylist().get(i));
		}

		history_list = (ListView)root.findViewById(R.id.reservelist);
		// If the fragment is detached when the response arrives, no adapter is built and the empty
		// label is shown instead.
		if(UserActivity.currentOrderList.size()>0 && getActivity() != null){
			adapter2 = new OrderProductListAdapter(getActivity(), UserActivity.currentOrderList);
			history_list.setAdapter(adapter2);
			history_list.setOnItemClickListener(listener);
		}else{
			empty.setVisibility(View.VISIBLE);
		}
		page_ok = true;

	}
	// Update Upcoming List
	private void upcomingUpdateClient(){
		// Fetches the list again after a detail screen reports an update; unlike upcomingClient it
		// makes no login check and uses GET without parameters.
		HkdayRestClient.get(Url.getProductHistoryUrl(),null, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	        	// The dialog here is the one created in onActivityResult just before this call.
	        	progress.dismiss();
		    	String res;
		    	try {
					res = new String(response,"UTF-8");
					UserActivity.usermsg.get(0).setProductHistorylist(JsonParseProductHistory.getListShop(res));
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					if(getActivity()!=null){
						Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					return;
				}
				// Here the lists come from UserActivity.updateProductHistory rather than from
				// upcomingInitial, and the adapter is rebuilt from currentOrderList afterwards.
				UserActivity.updateProductHistory();
				if(UserActivity.currentOrderList.size()>0){
					adapter2 = new OrderProductListAdapter(getActivity(), UserActivity.currentOrderList);
					history_list.setAdapter(adapter2);
					history_list.setOnItemClickListener(listener);
				}
				else{
					empty.setVisibility(View.VISIBLE);
				}
				
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	        	progress.dismiss();
	        	Log.e("error", e.toString());
	        	if(getActivity()==null)
	        		return;
				Toast.makeText(getActivity(), getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				getActivity().finish();
	        }
	    });

	}

    /**
     * The tapped index is a position in currentOrderList, because that list backs the adapter.
     */
    private class itemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index,
				long id) {
			if(!UserActivity.currentOrderList.isEmpty()){
				// Types "code" and "coupon" open CodeOrderDetailActivity, and a null or any other
				// type opens OrderDetailActivity. Both pass the order product id and position with
				// the same request code, so onActivityResult treats them alike.
				if(UserActivity.currentOrderList.get(index).getType() != null && (UserActivity.currentOrderList.get(index).getType().equals("code") ||
						UserActivity.currentOrderList.get(index).getType().equals("coupon"))){
					int pos = index;
					Intent intent = new Intent(getActivity(), CodeOrderDetailActivity.class);
					intent.putExtra("order_product_id", UserActivity.currentOrderList.get(index).getOrder_product_id());
					intent.putExtra("pos", pos);
					startActivityForResult(intent, Request_ResultCode.FEEDBACK_REQUEST_CODE);
				}else{
					int pos = index;
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("order_product_id", UserActivity.currentOrderList.get(index).getOrder_product_id());
					intent.putExtra("pos", pos);
					startActivityForResult(intent, Request_ResultCode.FEEDBACK_REQUEST_CODE);
				}

		    }

		}
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // This result rebinds the list from currentOrderList as it stands now, without a network
        // call.
        if (requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE && resultCode == Request_ResultCode.FEEDBACK_RESULT_CODE) {
    		if(UserActivity.currentOrderList.size()>0){
    			adapter2 = new OrderProductListAdapter(getActivity(), UserActivity.currentOrderList);
    			history_list.setAdapter(adapter2);
    			history_list.setOnItemClickListener(listener);
    		}
    		else{
    			empty.setVisibility(View.VISIBLE);
    		}
    		
        }else if (requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE && resultCode == Request_ResultCode.UPDATE_RESULT_CODE) {
        	progress = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);
			progress.show();
			upcomingUpdateClient();
        }
    }

	/**
	 * Logs in again in the background with the stored credentials. It returns 200 or 404 only as a
	 * flag that onPostExecute reads.
	 */
	private class loginTask extends AsyncTask<String, String, Integer> {

		private String username, password;
		private View root;

		public loginTask(String username, String password, View root) {
			this.username = username;
			this.password = password;
			this.root = root;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... param) {
        	// A one-element array lets the anonymous handler, which can capture only final locals,
        	// hand the body back.
        	final String[] response = new String[1];

        	// if login using Facebook
	        AccessToken accessToken = AccessToken.getCurrentAccessToken();
	        // A current Facebook token takes priority, and the stored username and password are
	        // not sent in that case.
	        if(accessToken != null){
	        	String fb_token = accessToken.getToken();  //User's access token
	        	Log.i("token", "facebook token present");
	        	MyHttpClient myclient = new MyHttpClient();
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("APP_PLATFORM", "android"));
        		params.add(new BasicNameValuePair("APP_VERSION",AppApplication.VersionName));
        		params.add(new BasicNameValuePair("fb_token",fb_token));
	        	response[0] = myclient.executeRequest(Url.getFacebookLogInUrl(),params);
	        }else{
	        	// if login normally

	    		RequestParams params = new RequestParams();
	            Map<String, String> params_fcm = new HashMap<String, String>();

	            if (username.contains("@")) {
	                params.add("email", username);
	            } else {
	                params.add("username", username);
	            }
	            params.add("password", password);
	            params_fcm.put("type","fcm_android");
	            params_fcm.put("token",AppApplication.regid);
				// The FCM token is nested under "fcm" together with type fcm_android.
				params.put("fcm", params_fcm);

	            Log.i("fcm_User", "login request prepared");
	            // SyncHttpClient runs the request and its callbacks on the calling thread, so
	            // response[0] is set before post returns and the check below can read it. On
	            // failure it stays null, which leads to 404.
	            SyncHttpClient client = new SyncHttpClient();
	            // The known PHP session id, if any, is sent back as a cookie.
	            if (AppApplication.getSESSIONID() != null)
	                client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
	            client.setTimeout(15000);
	            client.post(Url.getLoginUrl(),params, new AsyncHttpResponseHandler() {

	    			@Override
	    	        public void onSuccess(int i, Header[] headers, byte[] bytes) {
	    				try {
							response[0] = new String(bytes, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

	    	        }

	    			@Override
	                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

	                }

	    	    });
	        }

        	// Success is judged only by the "Yes" substring. If the body then fails to parse, the
        	// login still counts as successful and the id is not set.
        	if (response[0] != null && response[0].contains("Yes")) {
            	// log in success
            	try {
					Login login = JsonParseLogin.getListLogin(response[0]);
					AppApplication.setId(login.getID());
				} catch (Exception e) {
					e.printStackTrace();
				}
            	AppApplication.setHasLogin(true);

    			try {
    				MyHttpClient my_client2 = new MyHttpClient();
    				// Account data replaces usermsg; upcomingClient later writes the order history
    				// into element 0 of this new list.
    				UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(my_client2.executeReadRequest(Url.getAccountUrl()));
    				// When agreement is "1", the diary list is refreshed and both notification
    				// services are started. Errors in this block are only logged, and the task
    				// still returns 200.
    				if("1".equals(UserActivity.usermsg.get(0).getAgreement())){
    					AppApplication.updateDiaryList(getActivity());
    					Intent startIntent;
    					startIntent = new Intent(getActivity(), TownHealthNotiOneService.class);
    					getActivity().startService(startIntent);
    					startIntent = new Intent(getActivity(), TownHealthNotiTwoService.class);
    					getActivity().startService(startIntent);

    				}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("usermsg", e.toString());
				}
    			return 200;
            } else {
        		return 404;
            }
			
		}
		@Override
		protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
			// On 200 the list is requested again, and upcomingClient's callbacks dismiss the
			// dialog from onPreExecute. Otherwise the dialog is dismissed here and the user is
			// sent to LoginActivity.
			if (result.intValue() == 200) {
				upcomingClient(root);
        	} else {
				AppApplication.dismissProgressDialog(progress);
        		Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}

	}

}
