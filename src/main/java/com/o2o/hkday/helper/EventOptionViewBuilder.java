/*
 * Builds one form row for an event option and reports what the user enters as strings. A static
 * map ties each option type name to a layout resource. An instance comes from create(), and then
 * one row method (text, select, date, datetime, time or dateRange) inflates optionRow and wires
 * its widgets. caption, hint, captionAndHint and onChange decorate that row, so a row method must
 * run first, and onChange should come before defaultVal. build() hands the row back and
 * buildAndAppend() attaches it to root; the dialogs and spinners share the listener and the
 * selected_hour/selected_min fields.
 */
package com.o2o.hkday.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.ui.forms.OptionView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventOptionViewBuilder {
    /**
     * Maps each option type name to the layout inflated for it. The static block fills it once
     * with five keys, and "date" and "datetime" share one layout id.
     */
    private static Map<String, Integer> typeIdMapping = new HashMap<>();

    private static final int LAYOUT_TEXT = R.layout.event_option_view_text;
    private static final int LAYOUT_SELECT = R.layout.event_option_view_spinner;
    private static final int LAYOUT_DATE = R.layout.event_option_view_date;
    /**
     * Same resource as LAYOUT_DATE, because datetime() also shows a single clickable date field
     * and opens its own dialog for the time part.
     */
    private static final int LAYOUT_DATE_TIME = R.layout.event_option_view_date;
    private static final int LAYOUT_TIME = R.layout.event_option_view_time;

    static {
        typeIdMapping.put("text", LAYOUT_TEXT);
        typeIdMapping.put("select", LAYOUT_SELECT);
        typeIdMapping.put("date", LAYOUT_DATE);
        typeIdMapping.put("datetime", LAYOUT_DATE_TIME);
        typeIdMapping.put("time", LAYOUT_TIME);
    }

    /**
     * Counts keys, not distinct layouts: the result is five although only four layout ids differ.
     */
    public static int getTypeCount() {
        return typeIdMapping.size();
    }

    /**
     * Unboxes the mapped id, so a type name missing from the map makes get return null and the
     * unboxing throw NullPointerException.
     */
    public static int getTypeId(String type) {
        return typeIdMapping.get(type);
    }

    private LayoutInflater inflater;
    private Context context;
    private ViewGroup root;

    /**
     * Set only by text() and select(); defaultVal() switches on it and getType() returns it.
     */
    private String type;
    /**
     * Holds either the select-date placeholder string or a yyyy-MM-dd date. calendarDialog's date
     * listener writes it and its confirm button reads it.
     */
    private String date_select;
    /**
     * Two-digit hour and minute strings. The spinners in time() and in calendarTimeDialog write
     * them, and both join them as "HH:mm" when reporting.
     */
    private String selected_hour;
    private String selected_min;


    /**
     * The whole inflated row that build() returns. optionField is set only by text() and points at
     * the editable field inside it.
     */
    private View optionRow;
    private View optionField;

    /**
     * Receives each value change as a string, where null means no value. While it is null, changes
     * only update the views.
     */
    private OptionView.OnValueChangeListener listener;


    public View getOptionField() {
        return optionField;
    }

    /**
     * Instances come only from create(), which fills in inflater, root and context before any row
     * method needs them.
     */
    private EventOptionViewBuilder() {
    }

    /**
     * Keeps root so that rows can be inflated with its layout parameters and later appended by
     * buildAndAppend().
     */
    public static EventOptionViewBuilder create(Context context, ViewGroup root) {
        EventOptionViewBuilder instance = new EventOptionViewBuilder();
        instance.inflater = LayoutInflater.from(context);
        instance.root = root;
        instance.context = context;

        return instance;
    }

    /**
     * Inflates the text row and reports the full text after every edit. Text set by code also
     * passes through afterTextChanged, which is how defaultVal() reaches the listener. With
     * enabled false the field is shown but cannot be edited.
     */
    public EventOptionViewBuilder text(boolean enabled) {
        type = "text";
        optionRow = inflater.inflate(LAYOUT_TEXT, root, false);
        EditText editText = optionRow.findViewById(R.id.text_edit);
        optionField = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(listener != null) {
                    listener.onValueChanged(editable.toString());
                }
            }
        });
        editText.setEnabled(enabled);

        return this;
    }

    /**
     * Acts only on text rows: setText fires the watcher added in text(), so the value reaches the
     * listener only if onChange() ran earlier. A null value leaves the field as it is, and for any
     * other type the value is ignored.
     */
    public EventOptionViewBuilder defaultVal(String initVal) {
        if(listener == null) {
            Log.w("EventOptionViewBuilder",
                    "NOTICE: Better to call defaultVal() after calling onChange(), " +
                            "otherwise the initial value change cannot be triggered.");
        }
        if(initVal == null) {
            return this;
        }

        switch (type) {
            case "text":
                ((EditText) optionField).setText(initVal);
                break;

            default:
                break;
        }

        return this;
    }

    /**
     * Fills a spinner with optionList and treats entry 0 as a hint. Each selection is reported as
     * the entry's text.
     */
    public EventOptionViewBuilder select(final String[] optionList) {
        type = "select";
        optionRow = inflater.inflate(LAYOUT_SELECT, root, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, optionList) {
            @Override
            public boolean isEnabled(int position) {
                // Entry 0 cannot be picked from the open dropdown, but it can still be the
                // spinner's current selection, for example before the user chooses.
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                final View spinnerView = super.getDropDownView(position, convertView, parent);
                // The cast holds because the root of simple_spinner_dropdown_item is a TextView.
                final TextView itemTextView = (TextView) spinnerView;
                itemTextView.post(new Runnable() { // let long dropdown items wrap onto several lines
                    @Override
                    public void run() {
                        itemTextView.setSingleLine(false);
                    }
                });
                if (position == 0) {
                    // Set the hint text color gray
                    itemTextView.setTextColor(Color.GRAY);
                }

                return spinnerView;
            }


        };
        ((Spinner) optionRow.findViewById(R.id.spinner)).setAdapter(adapter);
        ((Spinner) optionRow.findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The entry is matched against R.string.pleaseselect by its text, not by its position,
            // so any entry equal to that string reports null.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    if( (context.getString(R.string.pleaseselect)).equals(optionList[i])){ // the placeholder entry counts as no value
                        listener.onValueChanged(null);
                    }else {
                        listener.onValueChanged(optionList[i]);
                    }
                }
            }

            // With no selection the value is cleared by reporting null.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (listener != null) {
                    listener.onValueChanged(null);
                }
            }
        });

        return this;
    }

    /**
     * A single date field backed by the platform date picker. initialDate only seeds the picker
     * while the field does not yet hold a picked date, because showDatePickerDialog prefers the
     * field's own text.
     */
    public EventOptionViewBuilder date(final Date initialDate, final Date start, final Date end) {
        optionRow = inflater.inflate(LAYOUT_DATE, root, false);
        final TextView tvDate = optionRow.findViewById(R.id.date1);
        // A null bound becomes 0, and showDatePickerDialog applies every bound other than 0.
        final long minTs = (start == null) ? 0 : start.getTime();
        final long maxTs = (end == null) ? 0 : end.getTime();

        // Each click builds a new dialog. The picked date is written back into tvDate, so the next
        // open starts from it.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(tvDate, minTs, maxTs, initialDate, null);
            }
        });

        return this;
    }

    /**
     * A date and time field. The hour range and the first minute go to calendarTimeDialog, which
     * reports a value only when its confirm button is pressed.
     */
    public EventOptionViewBuilder datetime(final Date start, final Date end,
                                           final int start_hour, final int end_hour, final int start_min, final int end_min) {
        optionRow = inflater.inflate(LAYOUT_DATE, root, false);
        final TextView tvDate = optionRow.findViewById(R.id.date1);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarTimeDialog(start, end, start_hour, end_hour, start_min, end_min, tvDate);
            }
        });

        return this;
    }




    /**
     * Two hour and minute spinners. With both limits null every time of day is offered; otherwise
     * the lists follow the limits and the minute list depends on the chosen hour.
     */
    public EventOptionViewBuilder time(String limitStartTime, String limitEndTime) {
        optionRow = inflater.inflate(LAYOUT_TIME, root, false);
        final Spinner hour = optionRow.findViewById(R.id.hour);
        final Spinner minute = optionRow.findViewById(R.id.minute);
        if (limitStartTime == null && limitEndTime == null) {
            List<String> hours = new ArrayList<>();
            List<String> minutes = new ArrayList<>();
            // The unbounded lists are hours 00..23 and minutes 00..59, each padded to two digits
            // by parseTime.
            for (int p = 0; p < 24; p++) {
                hours.add(parseTime(Integer.toString(p)));
            }
            for (int q = 0; q < 60; q++) {
                minutes.add(parseTime(Integer.toString(q)));
            }
            String[] hour_array = new String[hours.size()];
            hours.toArray(hour_array);
            String[] min_array = new String[minutes.size()];
            minutes.toArray(min_array);
            ArrayAdapter<String> adapter_hour = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, hour_array);
            hour.setAdapter(adapter_hour);
            ArrayAdapter<String> adapter_min = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, min_array);
            minute.setAdapter(adapter_min);
            // Seeded from the spinners' first entries ("00"), so that changing only one spinner
            // still reports a full "HH:mm".
            selected_hour = parseTime(hour.getSelectedItem().toString());
            selected_min = parseTime(minute.getSelectedItem().toString());
            // Each spinner updates its own half and reports the combined value, for example hour
            // 07 with minute 30 gives "07:30".
            hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected_hour = parseTime(parent.getItemAtPosition(position).toString());
                    if (listener != null) {
                        listener.onValueChanged(selected_hour + ":" + selected_min);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null) {
                        listener.onValueChanged(null);
                    }
                }
            });
            minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected_min = parseTime(parent.getItemAtPosition(position).toString());
                    if (listener != null) {
                        listener.onValueChanged(selected_hour + ":" + selected_min);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null) {
                        listener.onValueChanged(null);
                    }
                }
            });
        } else {
            final int start_hour;
            final int start_min;
            final int end_hour;
            final int end_min;

            // NumberFormat.parseTime is read as an array with the hour at index 0 and the minute
            // at index 1, once for each limit.
            start_hour = NumberFormat.parseTime(limitStartTime)[0];
            start_min = NumberFormat.parseTime(limitStartTime)[1];
            int temp_end_hour = NumberFormat.parseTime(limitEndTime)[0];
            // An end hour outside 1..23 becomes 23. For example, an end limit with hour 0 gives
            // hours up to 23 instead of an empty list.
            if (temp_end_hour <= 0 || temp_end_hour > 23) {
                temp_end_hour = 23;
            }
            end_hour = temp_end_hour;
            end_min = NumberFormat.parseTime(limitEndTime)[1];
            List<String> hours = new ArrayList<>();
            List<String> minutes = new ArrayList<>();
            // Both ends are inclusive. For example, limits of 09:30 and 18:15 give hours 09..18
            // (ten entries), and the first minute list, 30..59, matches the first hour.
            for (int p = start_hour; p < end_hour + 1; p++) {
                hours.add(parseTime(Integer.toString(p)));
            }
            for (int q = start_min; q < 60; q++) {
                minutes.add(parseTime(Integer.toString(q)));
            }
            String[] hour_array = new String[hours.size()];
            hours.toArray(hour_array);
            ArrayAdapter<String> adapter_hour = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, hour_array);
            hour.setAdapter(adapter_hour);
            // A new hour replaces the minute adapter, so the minute range always fits that hour.
            // selected_min is then reset to the new list's first entry.
            hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    List<String> minutes = new ArrayList<>();
                    int select_hour = Integer.valueOf(parent.getItemAtPosition(position).toString());
                    selected_hour = parseTime(parent.getItemAtPosition(position).toString());
                    // When the start and end hours are equal this branch wins, so the minutes run
                    // from start_min to 59 and end_min is not applied.
                    if (select_hour == start_hour) {
                        for (int q = start_min; q < 60; q++) {
                            minutes.add(parseTime(Integer.toString(q)));
                            selected_min = parseTime(String.valueOf(start_min));
                        }
                    } else if (select_hour == end_hour) {
                        // At the end hour the minutes run from 00 to end_min inclusive; for
                        // example, end_min 15 gives sixteen entries.
                        for (int q = 0; q < end_min + 1; q++) {
                            minutes.add(parseTime(Integer.toString(q)));
                            selected_min = parseTime("00");
                        }
                    } else {
                        for (int q = 0; q < 60; q++) {
                            minutes.add(parseTime(Integer.toString(q)));
                            selected_min = parseTime("00");
                        }
                    }
                    String[] min_array = new String[minutes.size()];
                    minutes.toArray(min_array);
                    ArrayAdapter<String> adapter_min = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, min_array);
                    minute.setAdapter(adapter_min);
                    // Reported straight away with the reset minute, so the listener never sees a
                    // minute that falls outside the new hour's range.
                    if (listener != null) {
                        listener.onValueChanged(selected_hour + ":" + selected_min);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null) {
                        listener.onValueChanged(null);
                    }
                }
            });

            // The first minute adapter matches the start hour. The hour listener above replaces it
            // whenever an hour is selected.
            String[] min_array = new String[minutes.size()];
            minutes.toArray(min_array);
            ArrayAdapter<String> adapter_min = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, min_array);
            minute.setAdapter(adapter_min);
            // A minute change keeps the current hour and reports the pair.
            minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected_min = parseTime(parent.getItemAtPosition(position).toString());
                    if (listener != null) {
                        listener.onValueChanged(selected_hour + ":" + selected_min);
                    }
                }



                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null) {
                        listener.onValueChanged(null);
                    }
                }
            });

        }

        return this;
    }

    /**
     * Two date fields for a range. The second field's picker starts no earlier than the first
     * field's date, and the listener hears about the range only once both fields hold dates.
     */
    public EventOptionViewBuilder dateRange() {
        optionRow = inflater.inflate(R.layout.event_option_view_date_range, root, false);
        final TextView date1 = optionRow.findViewById(R.id.date1);
        final TextView date2 = optionRow.findViewById(R.id.date2);
        final OptionView.OnValueChangeListener middleListener = new OptionView.OnValueChangeListener() {
                @Override
                public void onValueChanged(String newValue) {
                    // A field counts as filled when its text splits on '-' into more than one
                    // part, which the yyyy-MM-dd strings written by showDatePickerDialog do. The
                    // reported value is the two dates joined by " - ".
                    if(date1.getText().toString().split("-").length > 1 && date2.getText().toString().split("-").length > 1) {
                        // both dates are valid. dispatch value changes to the main listener.
                        if (listener != null) {
                            listener.onValueChanged(date1.getText().toString() + " - " + date2.getText().toString());
                        }
                    }
                }
            };
        date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first date has no bound on either side, and its change goes through
                // middleListener instead of the main listener.
                showDatePickerDialog(date1, 0, 0, null, middleListener);

            }
        });
        date2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GregorianCalendar date = null;
                try {
                    String[] splitDate = date1.getText().toString().split("-");
                    // One is taken off the month because GregorianCalendar months count from 0;
                    // for example, a month text of 03 becomes 2.
                    date = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]));
                } catch (NumberFormatException e) {
                    //skip the minimum date if date2 is clicked without a valid date value in date1
                }
                // The minimum is midnight local time on the first field's day. It is 0 when
                // parsing failed, which showDatePickerDialog treats as no lower bound.
                showDatePickerDialog(date2, (date != null)? date.getTimeInMillis() : 0, 0, null, middleListener);
            }
        });

        return this;
    }

    // title, followed by a red " *" when required
    public EventOptionViewBuilder caption(String title, boolean required) {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(title);
        if(required) {
            text.append(" *");
            // The span covers exactly the two characters appended after the title. For example,
            // "Name" (length 4) is colored from 4 to 6, and EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge uncolored.
            text.setSpan(new ForegroundColorSpan(Color.RED), title.length(), title.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ((TextView) optionRow.findViewById(R.id.text_title)).setText(text);

        return this;
    }

    /**
     * A null title hides the hint view; any other value shows it with that text. The row must
     * contain a text_hint view.
     */
    public EventOptionViewBuilder hint(String title) {
        final TextView hint = optionRow.findViewById(R.id.text_hint);
        if (title == null) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setText(title);
        }

        return this;
    }

    public EventOptionViewBuilder captionAndHint(String content, boolean required) {
        // When AppApplication.usefulStr rejects the content, neither the caption nor the hint is
        // touched.
        if(!AppApplication.usefulStr(content)) {
            return this;
        }
        // Splits at the first line break only, so "Size\nPick one\nor two" gives the caption
        // "Size" and the hint "Pick one\nor two".
        String[] parts = content.split("\\n", 2);
        caption(parts[0], required);
        // Without a line break hint() is not called, and the hint view keeps the visibility from
        // its layout.
        if(parts.length == 2) {
            hint(parts[1]);
        }

        return this;
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public EventOptionViewBuilder onChange(@NonNull OptionView.OnValueChangeListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Returns the row without attaching it, or null if no row method has run.
     */
    public View build() {
        return optionRow;
    }

    /**
     * The row was inflated with attachToRoot false, so this is the step that attaches it. A second
     * call fails because the platform throws IllegalStateException for a view that already has a
     * parent.
     */
    public void buildAndAppend() {
        root.addView(optionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a title-less calendar dialog. The confirm button sends date_select to the listener and
     * writes NumberFormat.convertDateFormat of it into tv.
     */
    private void calendarDialog(Date start, Date end, final TextView tv){
       date_select = context.getString(R.string.selectdate);
        final Dialog calendar_dialog = new Dialog(context);
        calendar_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View detail_layout = View.inflate(context,R.layout.calendar_dialog,null);
        calendar_dialog.setContentView(detail_layout);
        // ColorDrawable(0) is fully transparent, so only the dialog layout's own background shows.
        calendar_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        CalendarPickerView calendarView = (CalendarPickerView) detail_layout.findViewById(R.id.calender);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);

        // Without both bounds the calendar spans 25 months back to 61 months ahead, with today
        // selected.
        if (start == null || end == null) {
            final Calendar nextYear = Calendar.getInstance();
            final Calendar lastYear = Calendar.getInstance();
            nextYear.add(Calendar.MONTH, 61);
            lastYear.add(Calendar.MONTH, -25);
            calendarView.init(lastYear.getTime(), nextYear.getTime())
                    .withSelectedDate(Calendar.getInstance().getTime());
        }else{
            Calendar cal_end = Calendar.getInstance();
            cal_end.setTime(end);
            // One day is added because CalendarPickerView treats its max date as exclusive; this
            // keeps the given end day selectable.
            cal_end.add(Calendar.DATE, 1);
            end = cal_end.getTime();
            calendarView.init(start,end );
        }
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The month and day are padded to two digits; for example, month index 2 and day 5
                // become "03" and "05".
                Calendar date_cal = Calendar.getInstance();
                date_cal.setTime(date);
                int year = date_cal.get(Calendar.YEAR);
                int month = date_cal.get(Calendar.MONTH);
                int dayOfMonth = date_cal.get(Calendar.DAY_OF_MONTH);
                String smonth = String.valueOf(month+1);
                String sday = String.valueOf(dayOfMonth);

                if(smonth.length() == 1){
                    smonth = "0"+ smonth;
                }
                if(sday.length() == 1){
                    sday = "0"+ sday;
                }

                date_select = String.valueOf(year)+"-"+smonth+"-"+sday;


            }
            @Override
            public void onDateUnselected(Date date) {
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener!= null){

                    listener.onValueChanged(date_select);
                }

                tv.setText(NumberFormat.convertDateFormat(date_select));

                calendar_dialog.dismiss();
            }
        });

        calendar_dialog.show();

    }


    /**
     * Opens the platform date picker. The starting day comes from today, then initialDate if
     * given, and the field's own text wins whenever it already holds a date. A bound of 0 leaves
     * that side open.
     */
    private void showDatePickerDialog(final TextView tv, long minTimestamp, long maxTimeStamp, Date initialDate, final OptionView.OnValueChangeListener middleListener) {
        final Calendar c = Calendar.getInstance();
        if(initialDate != null) {
            Log.i("EventOptionViewBuilder", "setInitialTime = "+initialDate);
            c.setTime(initialDate);
        }
        int mYear = c.get(Calendar.YEAR);
        // 1-based, as a month read from the field below; 1 is taken off again for the dialog.
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        String dateString = tv.getText().toString();
        Log.i("picker","getstring from field:"+dateString);
        String[] splitDate = dateString.split("-");
        Log.i("picker check", Boolean.toString(dateString.equals(context.getString(R.string.selectdate))));
        // The field text is parsed only when it is not the placeholder and contains '-', and its
        // month is read as 1-based, like mMonth above.
        if(!dateString.equals(context.getString(R.string.selectdate)) && splitDate.length > 1) {

            mYear = Integer.parseInt(splitDate[0]);
            mMonth = Integer.parseInt(splitDate[1]);
            mDay = Integer.parseInt(splitDate[2]);
        }

        Log.i("picker",mYear+" "+mMonth+" "+mDay);



        // Turns the picked date into yyyy-MM-dd, writes it into tv and then dispatches it.
        DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Log.i ("pickindialog", year + "-" + monthOfYear + "-" + dayOfMonth);
                        String month;
                        // monthOfYear counts from 0, so 1 is added before padding; for example, 2
                        // becomes "03".
                        if((monthOfYear+1) < 10){
                            month = "0" + (monthOfYear+1);
                        }else{
                            month = "" + (monthOfYear+1);
                        }
                        String day;
                        if(dayOfMonth < 10){
                            day = "0" + dayOfMonth;
                        }else{
                            day = "" + dayOfMonth;
                        }

                        String dateSelected = year + "-" + month + "-" + day;
                        Log.i ("picker",dateSelected);
                        // Writing the field before dispatching lets dateRange's middleListener
                        // read both fields already updated.
                        tv.setText(dateSelected);
                        // only report the change once the field holds a date
                        if(tv.getText().toString().split("-").length > 1) {
                            // if passed in middle listener, dispatch change to the local listener here.
                            if(middleListener != null) {
                                // A middle listener takes the place of the main one. dateRange's
                                // middle listener forwards to the main listener only once both
                                // fields hold dates.
                                middleListener.onValueChanged(dateSelected);
                            } else if (listener != null) {
                                listener.onValueChanged(dateSelected);
                            }
                        }

                    }
                }, mYear, mMonth-1, mDay);
        // A bound of 0 means no limit on that side.
        if (minTimestamp != 0) {
            dpd.getDatePicker().setMinDate(minTimestamp);
        }
        if (maxTimeStamp != 0) {
            dpd.getDatePicker().setMaxDate(maxTimeStamp);
        }
        dpd.show();
    }

    /**
     * Shows a calendar together with hour and minute spinners in one dialog. Nothing is reported
     * until confirm, which requires a date and then sends "yyyy-MM-dd HH:mm" to the listener.
     */
    private void calendarTimeDialog(Date start, Date end, final int start_hour, final int end_hour, final int start_min, final int end_min, final TextView tv){
        // This is a one-element array so the anonymous listeners below can write to it, since
        // captured locals must be effectively final. It shadows the date_select field, and each
        // open of the dialog starts again from the placeholder, or from today when no bounds are
        // given and today is preselected.
        final String[] date_select = {context.getString(R.string.selectdate)};
        final Dialog calendar_time_dialog = new Dialog(context);
        calendar_time_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View detail_layout = View.inflate(context,R.layout.calendar_time_dialog,null);
        calendar_time_dialog.setContentView(detail_layout);
        calendar_time_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        CalendarPickerView calendarView = (CalendarPickerView) detail_layout.findViewById(R.id.calender);
        final Spinner hour = (Spinner) detail_layout.findViewById(R.id.hour);
        final Spinner minute = (Spinner) detail_layout.findViewById(R.id.minute);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);


        // Without both bounds, today is preselected, and it is also formatted into date_select[0]
        // so that confirming without tapping a day is accepted; the US locale keeps the digits
        // ASCII.
        if (start == null || end == null) {
            final Calendar nextYear = Calendar.getInstance();
            final Calendar lastYear = Calendar.getInstance();
            nextYear.add(Calendar.MONTH, 61);
            lastYear.add(Calendar.MONTH, -25);
            Date today = Calendar.getInstance().getTime();
            calendarView.init(lastYear.getTime(), nextYear.getTime())
                    .withSelectedDate(today);
            date_select[0] = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today);
        }else{
            Calendar cal_end = Calendar.getInstance();
            cal_end.setTime(end);
            // Extended by one day for the same reason as in calendarDialog, while the caller's end
            // Date stays untouched.
            cal_end.add(Calendar.DATE, 1);
            Date end1 = cal_end.getTime();
            calendarView.init(start,end1 );
        }
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Calendar date_cal = Calendar.getInstance();
                date_cal.setTime(date);
                int year = date_cal.get(Calendar.YEAR);
                int month = date_cal.get(Calendar.MONTH);
                int dayOfMonth = date_cal.get(Calendar.DAY_OF_MONTH);
                String smonth = String.valueOf(month+1);
                String sday = String.valueOf(dayOfMonth);

                if(smonth.length() == 1){
                    smonth = "0"+ smonth;
                }
                if(sday.length() == 1){
                    sday = "0"+ sday;
                }

                date_select[0] = String.valueOf(year)+"-"+smonth+"-"+sday;


            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });


        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // The hour list runs from start_hour to end_hour inclusive. Unlike time(), end_hour is not
        // clamped here.
        for (int p = start_hour; p < end_hour+1; p++) {
            hours.add(parseTime(Integer.toString(p)));
        }
        for (int q = start_min; q < 60; q++) {
            minutes.add(parseTime(Integer.toString(q)));
        }
        String[] hour_array = new String[hours.size()];
        hours.toArray(hour_array);

        ArrayAdapter<String> adapter_hour = new ArrayAdapter<>(context,android.R.layout.simple_spinner_dropdown_item, hour_array);
        hour.setAdapter(adapter_hour);
        // Changing the hour rebuilds the minute list as in time() but does not notify the
        // listener; only confirm reports a value.
        hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<String> minutes = new ArrayList<>();
                int select_hour = Integer.valueOf( parent.getItemAtPosition(position).toString());
                selected_hour =  parseTime(parent.getItemAtPosition(position).toString());
                // When start and end share an hour, this branch decides, so end_min is not
                // applied.
                if(select_hour == start_hour){
                    for (int q = start_min; q < 60; q++) {
                        minutes.add(parseTime(Integer.toString(q)));
                        selected_min = parseTime(String.valueOf(start_min));
                    }
                }else if(select_hour == end_hour){
                    for (int q = 0; q < end_min+1; q++) {
                        minutes.add(parseTime(Integer.toString(q)));
                        selected_min = parseTime("00");
                    }
                }else{
                    for (int q = 0; q < 60; q++) {
                        minutes.add(parseTime(Integer.toString(q)));
                        selected_min = parseTime("00");
                    }
                }
                String[] min_array = new String[minutes.size()];
                minutes.toArray(min_array);
                ArrayAdapter<String> adapter_min = new ArrayAdapter<>(context,android.R.layout.simple_spinner_dropdown_item, min_array);
                minute.setAdapter(adapter_min);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        String[] min_array = new String[minutes.size()];
        minutes.toArray(min_array);
        ArrayAdapter<String> adapter_min = new ArrayAdapter<>(context,android.R.layout.simple_spinner_dropdown_item, min_array);
        // The first minute list runs from start_min, which matches the first hour in the list.
        minute.setAdapter(adapter_min);
        // Only records the minute; the confirm button reads it.
        minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_min =  parseTime(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While no date has been chosen, a warning toast appears and the dialog stays
                // open.
                if(date_select[0].equals(context.getString(R.string.selectdate))){
                    Toast.makeText(context,context.getString(R.string.selectdatewarn),Toast.LENGTH_SHORT).show();
                }else {
                    if (listener != null) {
                        // The listener gets the raw "yyyy-MM-dd HH:mm" string, while the field
                        // shows the NumberFormat conversions of the date and the time on two
                        // lines.
                        listener.onValueChanged(date_select[0]+" "+selected_hour + ":" + selected_min);
                    }
                    tv.setText(new StringBuilder().append(NumberFormat.convertDateFormat(date_select[0]))
                            .append("\n")
                            .append(NumberFormat.transDate(selected_hour + ":" + selected_min)));
                    calendar_time_dialog.dismiss();
                }


            }
        });

        calendar_time_dialog.show();


    }

    /**
     * Pads a one-character value with a leading zero, so "7" becomes "07" and "12" stays as it is.
     * Integer.valueOf still reads the padded "07" as 7.
     */
    private String parseTime(String value){
        if(value.length() == 1){
            return "0"+value;
        }
        else{
            return value;
        }
    }
    /**
     * Returns "text" or "select" after those row methods, and whatever value was last set
     * otherwise, because the other row methods leave type unchanged.
     */
    public String getType() {
        return type;
    }
}
