/*
 * Loads a street's blog list on a background thread, shows it in a ListView and opens a blog page
 * when a row is tapped. onCreateView builds the request URL from the host activity's "streetid"
 * extra, shows a progress dialog and starts the worker. The worker stores the parsed list in
 * blog_list and sends one message whose obj marks success or failure. MyHandler then fills the
 * list, shows the empty label or a network toast, and dismisses the dialog.
 */
package com.o2o.hkday.townhealthfragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.BlogWebActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseBlogList;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.BlogListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Blog_List;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TownHealthBlogFragment extends Fragment {
	ProgressDialog progress;
	private TextView empty_top;
	private String blog_url;
	private ListView mLvBlog;
	
	Message message;
	List<Street_Blog_List> blog_list=new ArrayList<Street_Blog_List>();
	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * fragment.
	 */
	MyHandler handler=new MyHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shop_blog_fragment,
				container, false);
		Intent intent = getActivity().getIntent();
		// getExtras() must be non-null, or this throws before the view is returned.
		blog_url = Url.getBlogListUrl() + intent.getExtras().getString("streetid");
		empty_top = rootView.findViewById(R.id.emptytop);
		mLvBlog = rootView.findViewById(R.id.horizon_listview_shop);
		progress = ProgressDialog.show(getActivity(),"",getString(R.string.loading));
		new Thread(thread).start();
		return rootView;
	}

	Runnable thread=new Runnable() {
		@Override
		public void run() {
			try {
				MyHttpClient client=new MyHttpClient();
				// Any exception from the request or the parsing is caught and turned into the
				// failure message, so exactly one message is sent per run.
				blog_list= JsonParseBlogList.getListItems(client.executeReadRequest(blog_url));
				message = handler.obtainMessage();
				message.obj="blogfrasuccess";
			} catch (Exception e) {
				Log.e("a", e.toString());
				e.printStackTrace();
				message = handler.obtainMessage();
				message.obj="blogfrafailed";
			}
			handler.sendMessage(message);
		}
	};
	/**
	 * Static and holding only a weak reference, so a pending message does not keep the fragment
	 * alive. A cleared reference makes the message do nothing, including leaving the dialog open.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<TownHealthBlogFragment> activityWeakReference;

		public MyHandler(TownHealthBlogFragment activity) {
			activityWeakReference = new WeakReference<TownHealthBlogFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final TownHealthBlogFragment context = activityWeakReference.get();
			if (context != null) {
				// Compared by identity; it matches because the worker assigns the same string
				// literal, and literals are interned.
				if (msg.obj == "blogfrasuccess") {
					if (context.blog_list.size()>0 && context.getActivity()!=null) {
						BlogListAdapter bloglistAdapter = new BlogListAdapter(
								context.getActivity().getApplicationContext(), context.blog_list);
						context.mLvBlog.setAdapter(bloglistAdapter);

						context.mLvBlog
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent = new Intent(context.getActivity(),
												BlogWebActivity.class);
										// The row id, cast to int, is used as the index into
										// blog_list. The activity starts it, so the result goes to
										// the activity's onActivityResult rather than to this
										// fragment's.
										intent.putExtra("BlogUrl",
												Url.getBlogWebUrl()
														+ context.blog_list.get((int) id).getId());
										intent.putExtra("streetname", context.getActivity().getTitle());
										context.getActivity().startActivityForResult(intent,
												Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
									}
								});

					}else{
						// Reached both when the list is empty and when the fragment is no longer
						// attached.
						context.empty_top.setVisibility(View.VISIBLE);
					}
				}else {
					if (context.getActivity()!=null) {
						Toast.makeText(context.getActivity(),context.getString(R.string.networkfailed),Toast.LENGTH_SHORT).show();
					}
				}
				AppApplication.dismissProgressDialog(context.progress);
			}
		}
	}
}
