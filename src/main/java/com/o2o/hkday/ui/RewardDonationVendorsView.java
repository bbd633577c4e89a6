/*
 * Shows a title above a two-column grid of vendor images, each cell wrapped in a Touchable for
 * press feedback. The XML constructor fills the grid with two fixed vendors, and the other
 * constructor uses a caller's list. The adapter pads the list to an even length with a shared
 * placeholder. getView either builds a new cell through cell() or refreshes a recycled one through
 * applyCellData, which finds the image view through the Cell object kept in the view's tag. Item
 * clicks go to whatever listener is passed to setOnItemClickListener.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Vendor;

import java.util.Arrays;
import java.util.List;

public class RewardDonationVendorsView extends LinearLayout {

    private GridView gridView;

    public RewardDonationVendorsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Two vendors make an even count, so the adapter appends nothing to this fixed-size list.
        List<Vendor> vendors = Arrays.asList(new Vendor("29", "Charity 1", "", null),
                new Vendor("29", "Charity 2", "", null));

        init(context, vendors);
    }

    public RewardDonationVendorsView(Context context, List<Vendor> charityVendors) {
        super(context);

        init(context, charityVendors);
    }

    private void init(Context context, List<Vendor> charityVendors) {

        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.white));

        Resources resources = context.getResources();

        gridView = new GridView(context);

        gridView.setNumColumns(2);
        // color as line
        gridView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
        // With 1 px spacing and 1 px top padding, the light grey grid background shows through
        // between the white cells and above the first row.
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setPadding(0, 1, 0, 0);

        gridView.setAdapter(new Adaptor(charityVendors, context));

        // dp converts to pixels for the current density; at a density of 2.0, 15 dp gives 30 px.
        final int dp15 = (int) dp(resources, 15);

        TextView titleTv = new TextView(context);
        titleTv.setText(R.string.prompt_select_donate_charity);
        titleTv.setTextSize(18);
        titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, dp15, 0, dp15);

        addView(linearItem(titleTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER_HORIZONTAL));
        // The title's params only exist once linearItem has set them, so the margins are added
        // afterwards and set back on the view.
        LayoutParams titleTvLp = (LayoutParams) titleTv.getLayoutParams();
        titleTvLp.leftMargin = dp15;
        titleTvLp.rightMargin = dp15;
        titleTv.setLayoutParams(titleTvLp);

        // Weight and gravity of -1 leave the params at their defaults, since linearItem only sets
        // a non-negative weight and a positive gravity.
        addView(linearItem(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, -1, -1));

    }

    private static class Adaptor extends BaseAdapter {
        private List<Vendor> vendors;
        private Context context;

        /**
         * Compared by identity in applyCellData; every adapter shares this one instance.
         */
        static final Vendor PLACEHOLDER = new Vendor(null, null, null, null);

        /**
         * The caller's list itself is kept, so an odd-sized list must accept add and will hold the
         * placeholder afterwards.
         */
        private Adaptor(List<Vendor> vendors, Context context) {
            this.vendors = vendors;
            this.context = context;

            // pad to an even count so the two-column grid stays filled
            if (vendors.size() % 2 != 0) {
                vendors.add(PLACEHOLDER);
            }
        }

        @Override
        public int getCount() {
            return vendors.size();
        }

        @Override
        public Object getItem(int position) {
            return vendors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its Cell tag from cell(), so only its data and touch
            // handling are refreshed.
            return convertView == null ?
                    cell(context, vendors.get(position)) :
                    applyCellData(convertView, vendors.get(position));
        }
    }

    private static View cell(Context context, Vendor vendor) {
        Resources resources = context.getResources();

        final int dp3 = (int) dp(resources, 3);
        ImageView imgV = new ImageView(context);

        if (vendor.getImage() != null) {
            AsynImageLoader.showImageAsyn(imgV, Url.getMainUrl() + "/" + vendor.getImage());
        }

        // The image is fixed at 100 by 100 dp and centred in a full-width white column.
        View wrappedView = linearLayout(
                context, VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                linearItem(imgV,
                        (int) dp(resources, 100),
                        (int) dp(resources, 100),
                        -1, Gravity.CENTER));
        wrappedView.setBackgroundColor(context.getResources().getColor(R.color.white));

        View feedbackView = touchableNativeFeedback(context, wrappedView);

        Cell cell = new Cell(imgV);
        // The tag goes on the outer Touchable, the view the grid receives, so applyCellData can
        // read it back from a recycled view.
        feedbackView.setTag(cell);

        return applyCellData(feedbackView, vendor);
    }

    private static View applyCellData(View rootView, Vendor vendor) {
        Cell cell = (Cell) rootView.getTag();
        ImageView imageView = cell.imageView;

        // Returning true for every event consumes the touch before the view's own handling runs,
        // so the filler cell shows no pressed state.
        if (vendor == Adaptor.PLACEHOLDER) {
            // swallow touches on the empty filler cell
            rootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return rootView;
        }

        // A recycled filler view may still carry the consuming listener, so it is cleared before a
        // real vendor is shown.
        rootView.setOnTouchListener(null);

        if (vendor.getImage() != null) {
            AsynImageLoader.showImageAsyn(imageView, Url.getMainUrl() + "/" + vendor.getImage());
        }

        return rootView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        gridView.setOnItemClickListener(onItemClickListener);
    }

    private static class Cell {
        private ImageView imageView;

        public Cell(ImageView imageView) {
            this.imageView = imageView;
        }
    }


    // **********
    // familiar function supports {@link RewardDonationVendorsView} layout
    // **********

    private static float dp(Resources resources, float dip) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip,
                resources.getDisplayMetrics()
        );
    }

    private static ViewGroup touchableNativeFeedback(
            Context context, View view) {

        Touchable nativeFeedback = new Touchable(context);
        nativeFeedback.addView(view);

        return nativeFeedback;
    }

    private static LinearLayout linearLayout(
            Context context, int orientation, int width, int height,
            View ... views) {

        LinearLayout layout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(width, height);

        layout.setLayoutParams(lp);
        layout.setOrientation(orientation);
        layout.setWeightSum(1);

        for (View view : views) {
            layout.addView(view);
        }

        return layout;
    }

    private static View linearItem(
            View view, int width, int height, float weight, int gravity) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        // A negative weight or a non-positive gravity leaves the default, which is how callers
        // pass -1 to mean unset.
        if (weight >= 0)
            lp.weight = weight;

        if (gravity > 0)
            lp.gravity = gravity;

        view.setLayoutParams(lp);

        return view;
    }

}
