/*
 * Runs a live product search screen. Every edit of the keyword box starts a background request
 * that fetches products matching the URL-encoded keyword and fills the result grid. A heading
 * above the grid shows a prompt, a no-result message or a result count. Search history is copied
 * from the application-wide list into a local list, with duplicates dropped, when the screen is
 * created. The local list is updated when the keyboard's done action fires or a history entry is
 * chosen, and it is written back to the application when the screen is destroyed. The static
 * keyword and lists are shared between the activity callbacks and the search task.
 */
package com.o2o.hkday.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.Jsonparse.JsonParseSearchProductList;
import com.o2o.hkday.MainBaseActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.SearchHistoryListViewAdapter;
import com.o2o.hkday.adapter.SimilarProductAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.ProductListItemClickListener;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.MyGridView;
import com.o2o.hkday.ui.ObservableScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewSearchActivity extends MainBaseActivity implements
		ObservableScrollView.Callbacks {

	/**
	 * Static so SearchAsync can read it. Each search replaces it, and onPostExecute reads the
	 * result of its own search.
	 */
	static List<Street_Items_List> list = new ArrayList<Street_Items_List>();

	EditText searchKeyWord;

	MyGridView searchHistoryGrid;

	MyGridView searchResultGrid;

	ImageView clearButton;

	TextView cancel;

	/**
	 * Keyword of the latest search. The text watcher, the clear button and history taps write it,
	 * and SearchAsync reads it both to encode the request and to choose the heading.
	 */
	private static String search_name;

	TextView searchGridHeading;

	/**
	 * Local history with the oldest entry at index 0; onCreate replaces it with a fresh list built
	 * from the global one.
	 */
	static List<String> searchHistoryList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchview);

		cancel = (TextView) findViewById(R.id.cancel);
		searchKeyWord = (EditText) findViewById(R.id.search_keyword);
		clearButton = (ImageView) findViewById(R.id.clearBtn);

		searchHistoryGrid = (MyGridView) findViewById(R.id.searchHistoryGrid);
		searchResultGrid = (MyGridView) findViewById(R.id.searchResultGrid);
		searchGridHeading = (TextView) findViewById(R.id.searchGridHeading);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Resets the keyword to empty before starting a search, so the task sees the cleared text.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyWord.setText("");
				search_name = "";
				new SearchAsync(NewSearchActivity.this).execute();
			}
		});
		// Hidden at start; the text watcher shows it only while the box holds text.
		clearButton.setVisibility(View.GONE);

		searchKeyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("searchHistoryTextGlobal", AppApplication.searchHistoryList.toString());
				Log.d("searchHistoryTextChange", searchHistoryList.toString());
				// Every edit, including clearing, launches its own SearchAsync, so typing three
				// characters starts three searches.
				search_name = searchKeyWord.getText().toString();
				if (!search_name.isEmpty()) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				new SearchAsync(NewSearchActivity.this).execute();
			}
		});

		searchKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
			                              KeyEvent event) {
				// Only the done action records the keyword. Returning false leaves the action
				// unconsumed, so the editor still applies its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.d("searchaction", "done");
					updateLocalSearchHistory(searchKeyWord.getText().toString());
					Log.d("searchHistoryKeyDown", searchHistoryList.toString());
				}
				return false;
			}
		});
		// Keeps the first occurrence of each keyword and the original order, e.g. [a, b, a]
		// becomes [a, b].
		searchHistoryList = new ArrayList<>();
		for (String searchHistory: AppApplication.searchHistoryList){
			if (!searchHistoryList.contains(searchHistory)){
				searchHistoryList.add(searchHistory);
			} else {
				Log.d("localsearch", searchHistoryList.toString());
				Log.d("globalsearch", AppApplication.searchHistoryList.toString());
			}
		}
		// The grid adapter is given the global history list, not the deduplicated local copy.
		SearchHistoryListViewAdapter adapter = new SearchHistoryListViewAdapter(this, AppApplication.searchHistoryList);
		searchHistoryGrid.setAdapter(adapter);
		Log.d("searchhistory", AppApplication.searchHistoryList.toString());
	}

	/**
	 * Scroll and touch callbacks required by ObservableScrollView.Callbacks are empty, so
	 * scrolling triggers nothing here.
	 */
	@Override
	public void onScrollChanged(int deltaY) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}


	/**
	 * Fetches products for the current search_name off the UI thread, then renders them.
	 * doInBackground returns 200 on success and 403 on any exception, and onPostExecute uses that
	 * code to choose between filling the grid and showing an error toast.
	 */
	public class SearchAsync extends AsyncTask<String, String, Integer> {
		private Activity mActivity;

		private List<Street_Items_List> results;

		public SearchAsync(Activity mActivity) {
			this.mActivity = mActivity;
		}

		protected Integer doInBackground(String... args) {
			try {
				// UTF-8 encoding keeps spaces and non-ASCII keywords valid in the query string,
				// e.g. 'a b' is appended as 'a+b'.
				String encoding_name = URLEncoder.encode(search_name, "UTF-8");
				Log.d("search encode", encoding_name);
				results = JsonParseSearchProductList.getSearchListItems(Url.getSearchUrl() + encoding_name);
				// Also publishes the result to the static list shared with the activity.
				list = results;

				return 200;
			} catch (Exception e) {
				e.printStackTrace();
				return 403;
			}
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 200) {
				// Reads this task's own results field and shadows the static list, so a later
				// search cannot change what this task renders.
				List<Street_Items_List> list = results;
				// The initial prompt appears only when the result is empty and the keyword is
				// empty; an empty result for a non-empty keyword shows the no-result message
				// instead.
				if (list.size() == 0 &&
						"".equals(search_name)){
					searchGridHeading.setText(getString(R.string.searchInitial));
				}
				else if (list.size() == 0) {
					searchGridHeading.setText(getString(R.string.noSearchResult));
				}
				else {
					String result_head = getString(R.string.searchResultHeading);
					// Shows the heading followed by the count in a coloured span, e.g. 12 items
					// gives '<heading> (12)'.
					Spanned res_text = Html.fromHtml(result_head + " <font color='#5ac3cd'>(" + list.size() + ")</font>");
					searchGridHeading.setText(res_text);
					searchResultGrid.setOnItemClickListener(
							new ProductListItemClickListener(mActivity, list, mActivity.getTitle().toString(), search_name, true));
				}
				// The adapter is set in every successful case, so an empty result clears the grid,
				// while item clicks are wired only when there are results.
				SimilarProductAdapter similarProductAdapter = new SimilarProductAdapter(mActivity, list);
				searchResultGrid.setAdapter(similarProductAdapter);
				Log.d("searchHistoryHandler", searchHistoryList.toString());
			} else {
				Toast toast = Toast.makeText(mActivity, getString(R.string.searchError),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 200 for request code 1 opens the reservation booking screen, again under
		// request code 1. The options menu panel is invalidated after any result.
		if (resultCode == 200 && requestCode == 1) {
			Intent intent = new Intent(this, ReservationBooking.class);
			startActivityForResult(intent, 1);
		}
		if (resultCode == 200 && requestCode == 2) {
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Moves the name to the end of the history as the newest entry, removing an existing copy
	 * first so it never appears twice; blank or whitespace-only names are ignored. Example: [a, b,
	 * c, d] plus b gives [a, c, d, b]; [a, b, c, d] plus e gives [a, b, c, d, e], then a is
	 * dropped.
	 */
	public static void updateLocalSearchHistory(String name){
		if (!"".equals(name.trim())) {
			Log.d("searchHistoryLocalBegin", searchHistoryList.toString());
			if (searchHistoryList.contains(name)){
				Log.d("search contains", "true");
				searchHistoryList.remove(name);
			} 
			Log.d("searchHistoryLocalInter", searchHistoryList.toString());
			searchHistoryList.add(name);
			// keep only the four most recent entries
			if (searchHistoryList.size() > 4){
				searchHistoryList.remove(0);
			}
		}
		Log.d("searchHistoryLocal", searchHistoryList.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Local history edits reach the application-wide list only here, when the screen closes.
		AppApplication.updateSearchHistoryList(searchHistoryList, this);
	}

	/**
	 * Handles a tapped history entry. Setting the text fires the watcher, which runs the search,
	 * and the entry becomes the newest in the history.
	 */
	public void onClickSearchHistory(String name) {
		searchKeyWord.setText(name);
		search_name = name;
		updateLocalSearchHistory(name);
	}
}
