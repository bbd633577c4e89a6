/*
 * Shows a list of blog entries in a fragment, loaded from a URL that depends on extras in the host
 * activity's intent. onCreateView picks the URL, shows a loading dialog and starts blogClient.
 * blogClient sends an asynchronous GET. On success it parses the body and passes the list to
 * blogInitial, which binds an adapter and a click handler. Any error closes the host activity.
 * Tapping a row opens BlogWebActivity with a language-specific blog page URL.
 */
package com.o2o.hkday.streetfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.BlogWebActivity;
import com.o2o.hkday.Jsonparse.JsonParseBlogList;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.BlogListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Blog_List;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BlogFragment extends Fragment {
	private ListView blogls;
	/**
	 * Replaced by the parsed response in onSuccess. It starts as an empty list, so it is never
	 * null before the request returns.
	 */
	List<Street_Blog_List> bloglist = new ArrayList<Street_Blog_List>();
	private TextView emptytop;
	TransparentProgressDialog progress;
	/**
	 * Stays null when the intent has neither a streetid extra nor an isCorporateOffer flag set to
	 * true.
	 */
	private String blogurl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.street_blog_fragment,container, false);
		Intent i = getActivity().getIntent();
		// A streetid extra takes precedence over the corporate flag. Its value is appended as is,
		// so a street id of "7" gives getBlogListUrl()+"7".
		if (i.hasExtra("streetid")) {
			blogurl = Url.getBlogListUrl()+i.getExtras().getString("streetid");
		} else if (i.hasExtra("isCorporateOffer")) {
			if(i.getExtras().getBoolean("isCorporateOffer"))
				blogurl = Url.getCorporateCodeBlogUrl();
		}
		emptytop = (TextView) rootView.findViewById(R.id.emptytop);
		progress = new TransparentProgressDialog(getActivity(),R.drawable.loading_rotation);
		// Shown before the request is sent, and each callback path below dismisses it.
		progress.show();
		blogls = (ListView) rootView.findViewById(R.id.horizon_listview_blog);
		blogClient();
		return rootView;
	}
	private void blogClient() {
		HkdayRestClient.get(blogurl, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String res = new String(response, "UTF-8");
							// Parsing and binding both run inside the try. An exception from
							// either one is reported as a network failure and closes the host
							// activity.
							bloglist = JsonParseBlogList.getListItems(res);
							blogInitial(bloglist);
							
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						}
						progress.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						// The response can arrive after the fragment has been detached, when
						// getActivity() returns null. In that case only the dismiss and the log
						// run.
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.networktimeout),
									Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}

					}

				});

	}
	private void blogInitial(final List<Street_Blog_List> bloglist)
	{
		// An empty list or a detached fragment shows the empty-state label instead of an adapter.
		if(bloglist.size()>0&&getActivity()!=null){
		final BlogListAdapter bloglistAdapter = new BlogListAdapter(getActivity().getApplicationContext(), bloglist);
		blogls.setAdapter(bloglistAdapter);
		blogls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),BlogWebActivity.class);
				switch (AppApplication.getLanguage()){
					case "TRADITIONAL_CHINESE":
						// The row id, cast to int, indexes into the parsed list. For an entry
						// whose getId() is 42, this yields getBlogWebUrl()+"42&language=2"; US
						// uses language=1, and any other language adds no suffix.
						intent.putExtra("BlogUrl", Url.getBlogWebUrl()+bloglist.get((int)id).getId()+"&language=2");
						break;
					case "US":
						intent.putExtra("BlogUrl", Url.getBlogWebUrl()+bloglist.get((int)id).getId()+"&language=1");
						break;
					default:
						intent.putExtra("BlogUrl", Url.getBlogWebUrl()+bloglist.get((int)id).getId());
						break;
				}
				intent.putExtra("streetname", getActivity().getTitle());
				// Started through the host activity, so the result goes to that activity's
				// onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
			}
		});
		}
		else
		{
			emptytop.setVisibility(View.VISIBLE);
		}
	}

}
