/*
 * Shows the message centre as a single ListView and hands all data work to MessagePresenter, which
 * calls back through the IView methods here. onCreate builds the view, creates the presenter and
 * starts the first fetch. The presenter then answers with the list, the unread badge, one
 * message's detail, an error or a request to log in. Taps and long presses on rows go back to the
 * presenter by message id, and onDestroy disposes of the presenter last.
 */
package com.o2o.hkday.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.model.MessageDetail;
import com.o2o.hkday.model.MessageSummary;

import java.util.List;

/**
 * The message centre: the user's messages (unread ones in bold) with the unread count in the
 * title. A tap shows a message and marks it read; a long press offers to delete it. A logged-out
 * user is sent to LoginActivity.
 */
public class MessageActivity extends BaseActivity implements MessagePresenter.IView {

	private MessagePresenter presenter;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		restoreActionBar(getString(R.string.text_message_center));
		presenter = new MessagePresenter(this);
		// Starts the fetch only if the activity is not already finishing, so a screen closed
		// during creation sends no request.
		if (!isFinishing()) {
			presenter.doFetchMessageList();
		}
	}

	@Override
	public void updateBadge(int badge) {
		// Appends the count only when it is positive: a badge of 3 shows the title followed by "
		// (3)", while 0 shows the bare title.
		restoreActionBar(getString(R.string.text_message_center) + (badge > 0 ? " (" + badge + ")" : ""));
	}

	@Override
	public void updateMessageList(final List<MessageSummary> messageSummaryList) {
		listView.setAdapter(new ArrayAdapter<MessageSummary>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				messageSummaryList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The superclass inflates or reuses the row and fills text1 from the item's
				// toString; the next lines overwrite it with the title.
				View view = super.getView(position, convertView, parent);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				title.setText(getItem(position).getTitle());
				// Sets the style on every call because rows are reused, and a recycled bold row
				// would otherwise stay bold for a read message.
				title.setTypeface(null, getItem(position).getIs_read() ? Typeface.NORMAL : Typeface.BOLD);
				((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getDate_added());
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter shows, since no header rows are
				// added to this ListView.
				presenter.doReadMessage(messageSummaryList.get(position).getMessage_id());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(MessageActivity.this).setTitle(messageSummaryList.get(position).getTitle())
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								presenter.doDeleteMessage(messageSummaryList.get(position).getMessage_id());
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning true consumes the long press, so the ordinary click that opens the
				// message and marks it read does not also fire.
				return true;
			}
		});
	}

	@Override
	public void showMessageDetail(MessageDetail messageDetail) {
		new AlertDialog.Builder(this).setTitle(messageDetail.getTitle()).setMessage(messageDetail.getContent())
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void showError(Throwable throwable) {
		// The presenter reports a successful delete through here too.
		if (MessagePresenter.ERR_DELETE_SUCCESS.equals(throwable.getMessage())) {
			return;
		}
		// Every other failure shows the same network toast, whatever its cause.
		Toast.makeText(this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void jumpToLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps this screen off the back stack, so pressing back on the login screen
		// does not land here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.dispose();
	}
}
