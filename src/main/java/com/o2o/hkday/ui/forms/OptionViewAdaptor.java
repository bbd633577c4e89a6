/*
 * Builds one form field view per product option for an OptionListView. MetaOptionType parses each
 * option's type string into a field type plus metadata. loadView turns select and radio into
 * OptionViewSelect, date into OptionViewDate and everything else into OptionViewText, then applies
 * limits, defaults and input rules from the metadata. getView also reports each row's measured
 * height back to the list so the list can size itself. Every field's change callback is forwarded
 * with its position to the registered OnOptionItemChangedListener, and getItemViewType uses the
 * same type mapping so a recycled view is of the class loadView casts it to.
 */
package com.o2o.hkday.ui.forms;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.o2o.hkday.R;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.product.MetaOptionType;
import com.o2o.hkday.ui.forms.OptionView.OnValueChangeListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OptionViewAdaptor extends BaseAdapter {
    // Callback when item (spinner,picker,text) value changed
    public interface OnOptionItemChangedListener {
        // isSpinner
        // true: from select option view
        // false: from date picker or text input
        void onOptionItemChanged(int index, String value, boolean isSpinner);
    }

    private Activity activity;
    private List<Option> options;

    /**
     * Handlers
     */
    private OnOptionItemChangedListener listener;

    /**
     * Configurations
     */
    private final boolean selectNotNullable;

    /**
     * Dependencies
     */
    private String defaultEmail;

    public OptionViewAdaptor(List<Option> options, Activity activity, boolean selectNotNullable, String defaultEmail) {
        super();
        this.options = options;
        this.activity = activity;
        this.selectNotNullable = selectNotNullable;
        this.defaultEmail = defaultEmail;
    }

    private android.app.Activity getActivity() {
        return activity;
    }


    public void setOnOptionItemChangedListener(OnOptionItemChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Option getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The option id is a string parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(options.get(i).getProduct_option_id()) ;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        final View finalView = loadView(i, view, viewGroup);
        // Each row gets a one-shot layout listener that reports its measured height for position
        // i. The cast means this adapter must be attached to an OptionListView. The listener
        // removes itself after the first layout, so later re-layouts of the same view do not
        // report again.
        finalView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Log.i("OptionViewAdaptor", "notifyMeasuring(i, height)");
                        int height = finalView.getMeasuredHeight();
                        ((OptionListView) viewGroup).notifyMeasuring(i, height);

                        finalView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
        return finalView;
    }

    public View loadView(final int i, View view, ViewGroup viewGroup) {
        // A new formatter per call, used to parse the limit dates below in yyyy-MM-dd form.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");



        final int index_i = i;
        MetaOptionType metaType = new MetaOptionType(options.get(i).getOption_type());
        String fieldType = metaType.getFieldType();
        Log.i("OptionViewAdaptor", "getViewType(i) = " + getItemViewType(i));
        Log.i("OptionViewAdaptor", String.format("i = %d; optoin.name = %s; option.product_option_id = %s", i, options.get(i).getName(), options.get(i).getProduct_option_id()));
        Log.i("OptionViewAdaptor", "optionType = " + options.get(i).getType() + "; fieldType = " + fieldType);
        switch (fieldType) {
            case "radio": // radio is treated as select
            case "select":
                // Sized for a leading placeholder; the not-nullable branch replaces it with an
                // exact-size array. For example, three values give [placeholder, a, b, c] or [a,
                // b, c].
                String[] shopListStr = new String[options.get(i).getOption_value().size() + 1];
                if (selectNotNullable) {
                    shopListStr = new String[options.get(i).getOption_value().size()];
                    for (int j = 0; j < options.get(i).getOption_value().size(); j++) {
                        shopListStr[j] = (options.get(i).getOption_value().get(j).getName());
                    }
                } else {
                    shopListStr[0] = getActivity().getString(R.string.spinner_select);
                    for (int j = 0; j < options.get(i).getOption_value().size(); j++) {
                        shopListStr[j + 1] = (options.get(i).getOption_value().get(j).getName());
                    }
                }

                final OptionViewSelect optionViewSelect;
                if (view == null) {
                    optionViewSelect = new OptionViewSelect(activity);
                } else {
                    optionViewSelect = (OptionViewSelect) view;
                }

                // The listener is rebound on every call so that a recycled view reports its new
                // position, not the one it was built for.
                optionViewSelect.setOnValueChangeListener(new OnValueChangeListener() {
                    @Override
                    public void onValueChanged(String value) {
                        onOptionItemChanged(index_i, value, true);
                    }
                });
                optionViewSelect.setSelectList(Arrays.asList(shopListStr));
                optionViewSelect.setCaption(options.get(i).getName(), "1".equals(options.get(i).getRequired()));

                view = optionViewSelect;
                break;
            case "date":
                Date allowPastDate = null;
                Date allowFutureDate = null;
                Date initDate = null;
                //process meta "allow" setting
                if (metaType.getMetadata("allow").length != 0) {
                    allowPastDate = allowFutureDate = new Date();
                    Set<String> allowSet = new HashSet<>(Arrays.asList(metaType.getMetadata("allow")));
                    if (allowSet.contains("past")) {
                        allowPastDate = null;
                    }
                    if (allowSet.contains("future")) {
                        allowFutureDate = null;
                    }
                }
                //process meta "init" setting, the meta should be [y,m,d]
                if (metaType.getMetadata("init").length == 3) {
                    String[] init = metaType.getMetadata("init");
                    int[] ymd = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE};
                    Calendar calendar = Calendar.getInstance();
                    for (int k = init.length - 1; k >= 0; k--) {
                        boolean add, sub;
                        if ("+".equals(init[k].substring(0, 1)) || "-".equals(init[k].substring(0, 1))) {
                            add = "+".equals(init[k].substring(0, 1));
                            sub = "-".equals(init[k].substring(0, 1));
                            if (add || sub) {
                                // Integer.valueOf accepts the leading sign, so "+2" adds 2 to the
                                // current field value and "-1" subtracts 1.
                                calendar.set(ymd[k], calendar.get(ymd[k]) + Integer.valueOf(init[k]));
                                if (ymd[k] == Calendar.DATE) {
                                    // A zero day offset combined with an absolute nonzero month
                                    // pins the day to 1. For example, init [+0, 6, +0] gives the
                                    // first of June in the current year.
                                    if (Integer.valueOf(init[k]) == 0 && Integer.valueOf(init[1]) != 0 && !"+".equals(init[1].substring(0, 1)) && !"-".equals(init[1].substring(0, 1))) {
                                        calendar.set(ymd[k], 1);
                                    }
                                }
                            }
                        } else {
                            if (ymd[k] == Calendar.MONTH) {
                                // Absolute months are written 1-based and Calendar months are
                                // 0-based, so 6 becomes 5, which is June.
                                calendar.set(ymd[k], Integer.valueOf(init[k]) - 1);
                            } else {
                                calendar.set(ymd[k], Integer.valueOf(init[k]));
                            }
                        }
                    }
                    initDate = calendar.getTime();

                }
                //process meta "limit" setting
                if (options.get(index_i).getLimits() != null && options.get(index_i).getLimits().size() > 0) {
                    try {
                        allowPastDate = format.parse(options.get(index_i).getLimits().get(0).getDate().get(0).getStart());
                        allowFutureDate = format.parse(options.get(index_i).getLimits().get(0).getDate().get(0).getEnd());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final OptionViewDate optionViewDate;
                if (view == null) {
                    optionViewDate = new OptionViewDate(activity);
                } else {
                    optionViewDate = (OptionViewDate) view;
                }
                optionViewDate.setOnValueChangeListener(new OnValueChangeListener() {
                    @Override
                    public void onValueChanged(String value) {
                        onOptionItemChanged(index_i, value, false);
                    }
                });
                optionViewDate.setCaption(options.get(i).getName(), "1".equals(options.get(i).getRequired()));
                // A null bound means no limit on that side. A null initDate makes the picker open
                // on today unless the field already holds a date.
                optionViewDate.setupDatePickerLimit(allowPastDate, allowFutureDate, initDate);

                view = optionViewDate;
                break;
            case "datetime":
            case "time":
            case "text":
            default:
                OptionViewText optionViewText;
                if (view == null) {
                    optionViewText = new OptionViewText(getActivity());
                } else {
                    optionViewText = (OptionViewText) view;
                    // A recycled field drops the state set for its previous option.
                    EditText recycledInput = optionViewText.getInputView();
                    // A disabled input is how the email-profile branch below locks a prefilled
                    // address, so that value is cleared. The remaining settings are then reset to
                    // their defaults before this option's metadata is applied.
                    if (!recycledInput.isEnabled()) {
                        optionViewText.setValue(null);
                    }
                    recycledInput.setEnabled(true);
                    optionViewText.setHint(null);
                    recycledInput.setFilters(new InputFilter[0]);
                    recycledInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                optionViewText.setOnValueChangeListener(new OnValueChangeListener() {
                    @Override
                    public void onValueChanged(String value) {
                        onOptionItemChanged(index_i, value, false);
                    }
                });
                // With a default email the field is locked, shows a notice hint and is prefilled.
                // Without one it stays editable, with no hint and a null value.
                if ("email".equals(metaType.getMetadata("profile", 0))) {
                    optionViewText.getInputView().setEnabled(defaultEmail == null);
                    optionViewText.setHint(defaultEmail == null ? null : getActivity().getString(R.string.text_event_alter_email_notice));
                    optionViewText.setValue(defaultEmail);
                }
                optionViewText.setCaption(options.get(index_i).getName(), "1".equals(options.get(index_i).getRequired()));
                EditText editText = optionViewText.getInputView();
                // The len metadata becomes a maximum character count; a non-numeric value throws
                // NumberFormatException.
                if (!metaType.getMetadata("len", 0).isEmpty()) {
                    editText.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(Integer.valueOf(metaType.getMetadata("len", 0)))
                    });
                }
                // fmt picks the keyboard type; any other value keeps the input type already set.
                switch (metaType.getMetadata("fmt", 0)) {
                    case "email":
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                        break;
                    case "number":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                view = optionViewText;
        }
        return view;
    }

    /**
     * Position-tagged forwarder used by every field; calls are dropped while no listener is
     * registered.
     */
    public void onOptionItemChanged(int index_i, String value, boolean isSpinner) {
        if (listener == null){
            return;
        }
        listener.onOptionItemChanged(index_i, value, isSpinner);
    }

    @Override
    public int getItemViewType(int position) {
        // Must mirror the switch in loadView: radio shares the select type, and datetime, time and
        // any unregistered type share the text type.
        String tag = new MetaOptionType(options.get(position).getOption_type()).getFieldType();
        if ("radio".equals(tag)) { // radio is treated as select
            tag = "select";
        }
        if ("datetime".equals(tag) || "time".equals(tag) || !OptionView.supportsType(tag)) {
            tag = "text";
        }

        return OptionView.getViewType(tag);
    }

    @Override
    public int getViewTypeCount() {
        return OptionView.typeCount();
    }
}
