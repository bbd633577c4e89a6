/*
 * Shows a month calendar of charity events with a list beneath it, loading events from the server
 * for a date range. initEventTab configures the calendar and its listeners, then loads the current
 * month. Tapping a day loads that day, scrolling to another month loads that month, and the
 * show-all button loads everything from now onward with no end date. Every load goes through
 * retrieveEventList, which on success replaces eventList, marks each event's day on the calendar
 * and rebuilds the list and its click handling. isShowAllEvent tracks show-all mode: the next day
 * tap or month scroll restores the button, and while the flag is set the view scrolls down to the
 * list after loading.
 */
package com.o2o.hkday.charityfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.BaseFragment;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.adapter.NgoEventListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoEvent;
import com.o2o.hkday.ui.MyListView;
import com.o2o.hkday.ui.ObservableScrollView;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

public class EventCalendarFragment extends BaseFragment {

    private CompactCalendarView eventCalendar;
    private TextView month;
    private MyListView eventListView;
    /**
     * Events from the latest successful load; the whole list is replaced each time, and the list
     * click handler reads it by position.
     */
    private ArrayList<NgoEvent> eventList;
    private TextView eventListTitle;
    private Button showAllBtn;
    private ObservableScrollView mObservableScrollView;
    /**
     * True from a show-all click until the next day tap or month scroll; while true the button is
     * grey and unclickable.
     */
    private boolean isShowAllEvent;
    private LinearLayout eventListLayer;
    /**
     * Made visible when the latest load returned no events, hidden otherwise.
     */
    private TextView noEventLayer;
    private WebView web;
    private ProgressBar pb;
    private TransparentProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.charity_fragment_event, container, false);
        eventList = new ArrayList<>();
        mObservableScrollView = (ObservableScrollView) rootView.findViewById(R.id.mainscrollView);
        // The scroll callbacks and the layout listener below are all empty; the scroll view is
        // only moved by refreshEventList.
        mObservableScrollView.setCallbacks(new ObservableScrollView.Callbacks() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Do nothing
            }

            @Override
            public void onDownMotionEvent() {
                // Do nothing
            }

            @Override
            public void onUpOrCancelMotionEvent() {
                // Do nothing
            }
        });
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Do nothing
                    }
                });
        eventCalendar = (CompactCalendarView) rootView.findViewById(R.id.event_calendar);
        month = (TextView) rootView.findViewById(R.id.month);
        eventListView = (MyListView) rootView.findViewById(R.id.event_list);
        eventListView.setFocusable(false);
        eventListTitle = (TextView) rootView.findViewById(R.id.event_list_title);
        showAllBtn = (Button) rootView.findViewById(R.id.show_all_btn);
        eventListLayer = (LinearLayout) rootView.findViewById(R.id.event_list_layer);
        noEventLayer = (TextView) rootView.findViewById(R.id.no_event_layer);

        // Created before initEventTab because that method shows it at once and every load checks
        // it.
        mProgressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);

        initEventTab();

        return rootView;
    }

    private void initEventTab() {
        mProgressDialog.show();
        isShowAllEvent = false;
        Date currentDate = new Date();
        eventCalendar.setCurrentDate(currentDate);
        eventCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        eventCalendar.setCurrentDayBackgroundColor(Color.parseColor("#9f9f95"));
        eventCalendar.setCurrentSelectedDayBackgroundColor(getResources().getColor(R.color.charityColor));
        eventCalendar.shouldDrawIndicatorsBelowSelectedDays(true);
        // The calendar's locale follows the app language string. Only the two Chinese variants
        // switch to three-letter day abbreviations; any other value falls back to English.
        if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")) {
            eventCalendar.setLocale(TimeZone.getDefault(), Locale.SIMPLIFIED_CHINESE);
            eventCalendar.setUseThreeLetterAbbreviation(true);
        } else if (AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
            eventCalendar.setLocale(TimeZone.getDefault(), Locale.TRADITIONAL_CHINESE);
            eventCalendar.setUseThreeLetterAbbreviation(true);
        } else {
            eventCalendar.setLocale(TimeZone.getDefault(), Locale.ENGLISH);
        }

        // The month label and list title start at the current month, matching the initial load at
        // the end of this method.
        String currentYearMonth = NumberFormat.getYearMonthStr(currentDate);
        month.setText(currentYearMonth);
        eventListTitle.setText(getString(R.string.event_calendar_date_event, currentYearMonth));

        eventCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The events read here are only logged; the list is filled by a fresh server load
                // for that single day, with start and end both set to it.
                List<Event> events = eventCalendar.getEvents(dateClicked);
                Log.d("event calendar", "Day was clicked: " + dateClicked + " with events " + events);
                String selectedDateStr = NumberFormat.convertDateFormat(dateClicked);
                eventListTitle.setText(getString(R.string.event_calendar_date_event, selectedDateStr));
                // Leaves show-all mode and re-enables the button before the new, narrower load.
                restoreShowAllBtnStatus();
                retrieveEventList(dateClicked, dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                Log.d("event calendar", "Month was scrolled to: " + firstDayOfNewMonth);
                String selectedYearMonth = NumberFormat.getYearMonthStr(firstDayOfNewMonth);
                month.setText(selectedYearMonth);
                eventListTitle.setText(getString(R.string.event_calendar_date_event, selectedYearMonth));
                restoreShowAllBtnStatus();
                // Last day of the new month: add one month to its first day, then step back one
                // day. The first of a 30-day month becomes the first of the next month and then
                // day 30; Calendar handles 28-, 29- and 31-day months the same way.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(firstDayOfNewMonth);
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                Date lastDayofNewMonth = calendar.getTime();
                retrieveEventList(firstDayOfNewMonth, lastDayofNewMonth);
            }
        });

        showAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the load so that refreshEventList, run on success, scrolls the list
                // into view.
                isShowAllEvent = true;
                showAllBtn.setBackgroundColor(Color.parseColor("#7f7f7f"));
                showAllBtn.setClickable(false);
                eventListTitle.setText(getString(R.string.event_calendar_all_event));
                // A null end date leaves the end parameter off the URL, asking for every event
                // from now onward.
                retrieveEventList(new Date(), null);
            }
        });

        // Computes the current month's range the same way as onMonthScroll. set(year, month, 1)
        // keeps the current time of day, which the yyyy-MM-dd formatting later drops.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.set(currentYear, currentMonth, 1);
        Date startDayOfCurrentMonth = calendar.getTime();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        Date lastDayOfCurrentMonth = calendar.getTime();
        retrieveEventList(startDayOfCurrentMonth, lastDayOfCurrentMonth);

    }

    /**
     * Does nothing unless show-all mode is on; otherwise turns it off and restores the button's
     * white, clickable state.
     */
    private void restoreShowAllBtnStatus() {
        if (isShowAllEvent) {
            isShowAllEvent = false;
            showAllBtn.setBackgroundColor(Color.parseColor("#ffffff"));
            showAllBtn.setClickable(true);
        }
    }

    /**
     * Either bound may be null. The base URL gets the start prefix and date, then the end prefix
     * and date, each only when given, with dates written as yyyy-MM-dd. A single-day load
     * therefore carries both parts with the same date.
     */
    private void retrieveEventList(Date startDate, Date endDate) {
        Log.d("retrieve event", "from " + startDate + " to " + endDate);
        // Checked so that a dialog already shown, as by initEventTab, is not shown a second time.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        String url = Url.getEventCalendarBaseUrl();
        String withStartDatePrefix = null;
        String withEndDatePrefix = null;
        String startDateStr = null;
        String endDateStr = null;
        if (startDate != null) {
            withStartDatePrefix = Url.getEventCalendarWithStartDate();
            startDateStr = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
            url += withStartDatePrefix + startDateStr;
        }
        if (endDate != null) {
            withEndDatePrefix = Url.getEventCalendarWithEndDate();
            endDateStr = new SimpleDateFormat("yyyy-MM-dd").format(endDate);
            url += withEndDatePrefix + endDateStr;
        }
        HkdayRestClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String res = new String(bytes, "UTF-8");
                    Log.d("event list res", res);
                    Gson gson = new Gson();
                    // Replaces eventList with the parsed array. Calendar markers are added before
                    // the list is refreshed, and the dialog is dismissed on success and parse
                    // error alike.
                    eventList = gson.fromJson(res, new TypeToken<ArrayList<NgoEvent>>() {
                    }.getType());
                    addEventToCalendar();
                    refreshEventList();
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure eventList, the calendar markers and the list keep their previous
                // content. The one-button dialog is shown only while attached to an activity.
                throwable.printStackTrace();
                if (getActivity() != null) {
                    AppApplication.dialogoneChoose(getActivity(), getString(R.string.networkfailed), getString(R.string.confirm));
                }
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });


    }

    /**
     * Adds one marker in the charity colour for each event, at local midnight of its parsed date.
     * A marker that contains() finds among that day's events is skipped, so reloading an
     * overlapping range does not stack duplicates. An unparsable date is logged and skipped here,
     * though that event still appears in the list.
     */
    private void addEventToCalendar() {
        for (NgoEvent event : eventList) {
            String eventDateStr = event.getDate();
            try {
                Date eventDate = new SimpleDateFormat("yyyy-MM-dd").parse(eventDateStr);
                Event calendarEvent = new Event(getResources().getColor(R.color.charityColor), eventDate.getTime());
                List<Event> dayEventList = eventCalendar.getEvents(eventDate);
                if (!dayEventList.contains(calendarEvent)) {
                    eventCalendar.addEvent(calendarEvent, false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while attached, since the adapter and the click handler need the activity. A new
     * adapter is built on each load rather than updating the old one.
     */
    private void refreshEventList() {
        if (getActivity() != null) {
            if (eventList.size() == 0) {
                noEventLayer.setVisibility(View.VISIBLE);
            } else {
                noEventLayer.setVisibility(View.GONE);
            }
            NgoEventListAdapter ngoEventListAdapter = new NgoEventListAdapter(getActivity(), eventList);
            eventListView.setAdapter(ngoEventListAdapter);
            eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only events marked clickable react. A "url" event opens its URL. A "product"
                    // event of product type donation_service opens the donation-service URL with
                    // its type id; other products open a product pager, the static styled one for
                    // "event". Any other type does nothing.
                    if (eventList.get(position).isClickable()) {
                        switch (eventList.get(position).getType()) {
                            case "url":
                                AppApplication.goToUrl(eventList.get(position).getUrl(), getActivity());
                                break;
                            case "product":
                                if ("donation_service".equals(eventList.get(position).getProduct_type())) {
                                    AppApplication.goToUrl(Url.getDonationServiceUrl() + eventList.get(position).getType_id(), getActivity());
                                } else {
                                    Class currentClass = ProductPager.class;
                                    if ("event".equals(eventList.get(position).getProduct_type())) {
                                        currentClass = ProductStaticStyledPager.class;
                                    }
                                    Intent intent = new Intent(getActivity(), currentClass);
                                    // The pager receives a one-item detailsurl list built from the
                                    // product URL and the event's type id, plus the street name
                                    // from ShopDetailAcitivity.
                                    ArrayList<String> detailsurl = new ArrayList<>();
                                    detailsurl.add(Url.getProductUrl() + eventList.get(position).getType_id());
                                    intent.putExtra("detailsurl", detailsurl);
                                    intent.putExtra("streetname", ShopDetailAcitivity.getStreetName());
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                }
            });
            if (isShowAllEvent) {
                // Posted so the scroll runs after the new adapter has been laid out and
                // eventListLayer's top is known.
                mObservableScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mObservableScrollView.scrollTo(0, eventListLayer.getTop());
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
