/*
 * Date form field whose input is a text view that opens a DatePickerDialog when clicked.
 * setupDatePickerLimit stores optional minimum, maximum and initial dates, and the click handler
 * reads them at click time, so they can change after construction. A picked date is written into
 * the input as yyyy-MM-dd and passed to the bound listener. The placeholder text
 * R.string.selectdate is reported as an empty value.
 */
package com.o2o.hkday.ui.forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.o2o.hkday.R;

import java.util.Calendar;
import java.util.Date;

public class OptionViewDate extends OptionView {

    public static final String TYPE = "date";
    private TextView captionView;
    private TextView inputView;
    private TextView hintView;
    private OnValueChangeListener listener;
    private Context context;

    private Date start, end;
    private Date initialDate;


    public OptionViewDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

        // Caption, hint and the required flag come from XML attributes. init must run first
        // because setCaption and setHint write into the views it looks up.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
        try {
            String caption = ta.getString(R.styleable.OptionView_caption);
            String hint = ta.getString(R.styleable.OptionView_hint);
            boolean required = ta.getBoolean(R.styleable.OptionView_required, false);
            setCaption(caption, required);
            setHint(hint);
        } finally {
            ta.recycle();
        }

        initBinding();
    }

    public OptionViewDate(Context context) {
        super(context);
        this.context = context;
        init();

        initBinding();
    }

    public void setupDatePickerLimit(Date start, Date end, Date initialDate) {
        this.start = start;
        this.end = end;
        this.initialDate = initialDate;
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.event_option_view_date, this);
        captionView = (TextView) findViewById(R.id.text_title);
        inputView = (TextView) findViewById(R.id.date1);
        hintView = (TextView) findViewById(R.id.text_hint);
    }

    private void initBinding() {
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null bound becomes 0, which showDatePickerDialog treats as no limit.
                long minTs = start == null ? 0 : start.getTime();
                long maxTs = end == null ? 0 : end.getTime();
                Log.i("OptionViewDate", "maxTs = " + maxTs);
                showDatePickerDialog(inputView, minTs, maxTs, initialDate, null);
            }
        });
    }

    @Override
    public TextView getCaptionView() {
        return captionView;
    }

    @Override
    public TextView getInputView() {
        return inputView;
    }

    @Override
    public TextView getHintView() {
        return hintView;
    }

    @Override
    public void setValue(String value) {
        inputView.setText(value);
    }

    @Override
    public String getValue() {
        // The placeholder prompt is not a value, so the field reports empty until a date is
        // picked.
        if (context.getString(R.string.selectdate).equals(inputView.getText().toString())) {
            return "";
        }
        return inputView.getText().toString();
    }


    @Override
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // Binding is refused once the base class finds a value present; the placeholder text
        // counts as empty through getValue.
        if (!super.isValidEventBindState()) {
            return;
        }
        this.listener = listener;
    }


    private void showDatePickerDialog(final TextView tv, long minTimestamp, long maxTimeStamp, Date initialDate, final OnValueChangeListener middleListener) {
        // create a Calendar
        java.util.Calendar c = java.util.Calendar.getInstance();

        if (initialDate != null) {
            Log.i("EventOptionViewBuilder", "setInitialTime = " + initialDate);
            c.setTime(initialDate);
        }

        // get the initial date
        int mYear = c.get(java.util.Calendar.YEAR);
        // Kept 1-based to match the text format; converted back to 0-based when the dialog is
        // created.
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);


        // A date already in the field takes precedence over initialDate, which takes precedence
        // over today. Any text other than the placeholder with more than one dash-separated part
        // is parsed as year, month and day, with the month 1-based.
        String dateString = tv.getText().toString();
        Log.i("picker", "getstring from field:" + dateString);
        String[] splitDate = dateString.split("-");
        Log.i("picker check", Boolean.toString(dateString.equals(context.getString(R.string.selectdate))));
        if (dateString.equals(context.getString(R.string.selectdate)) == false && splitDate.length > 1) {
            mYear = Integer.parseInt(splitDate[0]);
            mMonth = Integer.parseInt(splitDate[1]);
            mDay = Integer.parseInt(splitDate[2]);
        }

        Log.i("picker", mYear + " " + mMonth + " " + mDay);

        // date picker dialog
        DatePickerDialog dpd;
        dpd = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Log.i("pickindialog", year + "-" + monthOfYear + "-" + dayOfMonth);
                        String month, day;
                        // The dialog month is 0-based, so month index 2 and day 5 become "03" and
                        // "05", giving year-03-05.
                        if (monthOfYear + 1 < 10) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = "" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = "" + dayOfMonth;
                        }
                        String dateSelected = year + "-" + month + "-" + day;
                        Log.i("picker", dateSelected);
                        tv.setText(dateSelected);
                        if (tv.getText().toString().split("-").length > 1) {
                            // A middleListener, when given, takes precedence over the bound
                            // listener; the click handler here always passes null.
                            if (middleListener != null) {
                                middleListener.onValueChanged(dateSelected);
                            } else if (listener != null) {
                                listener.onValueChanged(dateSelected);
                            }
                        }
                    }
                }, mYear, mMonth - 1, mDay);

        // Without a minimum, a fixed fallback lower bound is applied; the maximum is left unset
        // when it is 0.
        if (minTimestamp != 0) {
            dpd.getDatePicker().setMinDate(minTimestamp);
        } else {
            dpd.getDatePicker().setMinDate(-2207520000000l);
        }
        if (maxTimeStamp != 0) {
            dpd.getDatePicker().setMaxDate(maxTimeStamp);
        }

        dpd.show();
    }
}
