/*
 * Lists the user's reservations, colours each status, and offers a cancel button on rows whose
 * status does not mention cancelling. The button calls dialog, which stores the row in poss and
 * asks for confirmation. Confirming shows the progress dialog and calls cancelClient, which posts
 * the cancellation and reads both poss and progress in its callbacks. Because of that, dialog must
 * run before cancelClient. On a reply containing "Success", the row is removed and
 * ReservationBooking is told to refresh.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.UserReservedlist;
import com.o2o.hkday.townhealth.ReservationBooking;

import java.util.List;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class HasReserveListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<UserReservedlist> items;
	/**
	 * Index of the row being cancelled. Set by dialog, then read by cancelClient and again when
	 * the reply arrives.
	 */
	private int poss;
	/**
	 * Created in the confirm handler and dismissed in every network callback, including the
	 * exception path.
	 */
	ProgressDialog progress;	

	public HasReserveListAdapter(Context context, List<UserReservedlist> it) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The list is stored by reference, so the removal after a successful cancel also changes
		// the caller's list.
		this.items = it;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup par) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.reservationhasitem, null);
			holder = new ViewHolder();

			holder.time = (TextView) convertView.findViewById(R.id.timeslot);
			holder.specialist = (TextView) convertView.findViewById(R.id.specialist);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			// Captures the layout's own status colours once per inflated row, so a recycled row
			// can be reset before any status colour is applied.
			holder.statusColors = holder.status.getTextColors();
			holder.click = (Button) convertView.findViewById(R.id.click);
			holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* 填充数据 */
		holder.specialist.setText(new StringBuilder(items.get(position)
				.getSpecialist_name()).append("  ").append(items.get(position)
				.getDoctor_name()));
		holder.location.setText(items.get(position).getGroup());

		holder.status.setText(items.get(position).getStatus());

		// Resets the colour first, because a recycled view may still carry a colour from another
		// row's status. The checks below run in order, so if several match, the last one decides.
		holder.status.setTextColor(holder.statusColors);
		if (items.get(position).getStatus().contains("預約處理中")||items.get(position).getStatus().equals("Booking Pending")) {
			holder.status.setTextColor(Color.parseColor("#ffb400"));
		}
		if (items.get(position).getStatus().contains("預約成功")||items.get(position).getStatus().equals("Booked")) {
			holder.status.setTextColor(Color.parseColor("#468200"));
		}
		if (items.get(position).getStatus().contains("取消预约中")||items.get(position).getStatus().equals("Cancel Pending")) {
			holder.status.setTextColor(Color.parseColor("#ff0000"));
		}

		
		holder.time.setText(NumberFormat.convertDateFormat(items.get(position).getDate()));
		holder.datetime.setText(items.get(position).getTimestart());

		holder.click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog(position);
			}

		});
		// Any status containing the cancel text, including "Cancel Pending", hides the button.
		// Both branches set visibility and enabled state, since recycled rows keep the previous
		// row's state.
		if (items.get(position).getStatus().contains("取消")|| items.get(position).getStatus().contains("Cancel")) {
			holder.click.setEnabled(false);
			holder.click.setVisibility(View.GONE);
		} else {
			holder.click.setEnabled(true);
			holder.click.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView specialist;
		TextView location;
		TextView status;
		ColorStateList statusColors;
		TextView datetime;
		Button click;
	}

	/**
	 * Builds the message from specialist, vendor, date and start-end time, and saves pos for
	 * cancelClient.
	 */
	protected void dialog(int pos) {
		this.poss = pos;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(items.get(pos).getSpecialist_name() + "-"
				+ items.get(pos).getVendor_name() + ", "
				+ items.get(pos).getDate() + " "
				+ items.get(pos).getTimestart() + "-"
				+ items.get(pos).getTimeend());
		builder.setTitle(mContext.getString(R.string.abortreservation));
		builder.setPositiveButton(mContext.getString(R.string.confirm_submit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown before the request, so the callbacks always
						// have one to dismiss.
						progress = ProgressDialog.show(mContext, mContext.getString(R.string.reservation), mContext.getString(R.string.canceling));
						cancelClient();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(mContext.getString(R.string.quit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void cancelClient() {
		RequestParams params = new RequestParams();
		// The booking is identified by its schedule id.
		params.put("BookingID", items.get(poss).getSchedule_id());
		HkdayRestClient.post(Url.getReservecancel(), params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				progress.dismiss();
				try {
					String info = "";
					info = new String(response, "UTF-8");
					// Success is decided by the body containing "Success" after UTF-8 decoding,
					// not by the HTTP status code.
					if (info.contains("Success")) {
						items.remove(poss);
						AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.reserve_cancel_success),mContext.getString(R.string.confirm));
						// Starts the pull-to-refresh indicator, reloads the list with a
						// RefreshList task, and notifies the screen's static adapter.
						ReservationBooking.scrollView.setRefreshing();
						((ReservationBooking) mContext).new RefreshList().execute();
						ReservationBooking.resAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.cancelfailed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.reserve_cancel_fail), mContext.getString(R.string.confirm));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Network or HTTP errors only dismiss the progress dialog and show a toast; the
				// list is left as it was.
				progress.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
}
