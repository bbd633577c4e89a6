package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.Jsonparse.JsonParseShops;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Shop_List;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows followed shops as favourshop_list rows, each with a thumbnail, the shop name, its like
 * count and its product count. getView records the position it last built in the shared field
 * index. updateHeart then posts to the follow-vendor URL with that position's vendor_id on a new
 * thread. It logs the response body and stores the result of JsonParseShops.getFollowCheck in
 * check. Which vendor gets posted therefore depends on which row getView built most recently.
 */
public class FollowAdapter extends BaseAdapter {
	Bitmap iconBitmap;
	private LayoutInflater mInflater;// transfer xml to view

	private Context mContext;
	private int selectIndex = -1;
	private List<Street_Shop_List> myshoplist = new ArrayList<Street_Shop_List>();
	/**
	 * Written by the background thread in updateHeart, with no synchronization against the UI
	 * thread.
	 */
	private List<String> check;
	private HttpResponse checkResponse;
	private String checkResponseStr;
	/**
	 * Overwritten on every getView call and read later by updateHeart's thread.
	 */
	private int index;

	public FollowAdapter(Context context, List<Street_Shop_List> product) {
		mContext = context;
		myshoplist = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myshoplist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Records this row as the latest one built, which is the position updateHeart will use.
		index = position;
		ViewHolder holder = new ViewHolder();

		View view = mInflater.inflate(R.layout.favourshop_list, null);
		holder.followstatus = (ImageView) view.findViewById(R.id.followstatus);
		holder.shopname = (TextView) view.findViewById(R.id.shop);
		holder.follow = (TextView) view.findViewById(R.id.like);
		holder.totalproduct = (TextView) view.findViewById(R.id.totalproduct);
		holder.productimg = (ImageView) view.findViewById(R.id.img_list_item);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}

		// The image address is the main URL followed by the shop's relative thumbnail path.
		String imageurl = Url.getMainUrl() + myshoplist.get(position).getThumb();
		new AsynImageLoader();
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		holder.shopname.setText(myshoplist.get(position).getName());
		holder.follow.setText(myshoplist.get(position).getLike());
		holder.totalproduct.setText(myshoplist.get(position).getProductnum());

		return view;
	}

	private void updateHeart() {
		// The HTTP call runs on a separate thread because Android rejects network access on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpClient myclient2 = new DefaultHttpClient();
				// vendor_id is appended as an extra query parameter after the follow-vendor URL.
				HttpPost post = new HttpPost(
						Url.getFollowVender()
								+ "&vendor_id="
								+ myshoplist.get(index).getVendor_id());
				Log.i("follow", myshoplist.get(index).getVendor_id());
				try {
					checkResponse = myclient2.execute(post);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				HttpEntity entity = checkResponse.getEntity();
				String ret = null;
				try {
					// Reads the whole body as text, using the entity's charset or, when none is
					// given, EntityUtils' default ISO-8859-1.
					ret = EntityUtils.toString(entity);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("mlistnew ", ret);
				try {
					check = JsonParseShops.getFollowCheck(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Holds the row position it was created for.
	 */
	class Listener implements View.OnClickListener {
		private int position;

		public Listener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
		}
	}

	/**
	 * -1, the initial value, means no row shows as selected.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder {
		private ImageView followstatus;
		private ImageView productimg;
		private TextView shopname;
		private TextView follow;
		private TextView totalproduct;
	}
}
