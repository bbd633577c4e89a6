/*
 * Builds donation buttons, one per level below the user's point total, and forwards the chosen
 * amount to a listener. The constructor inflates the layout, binds its fields and creates the
 * buttons. It puts up to three buttons in the first row and the rest in the second. Listeners are
 * attached only to the buttons already built, so they must be set after construction.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardDonationView extends LinearLayout {

    private List<View> rewardDonateButtons = new ArrayList<>();

    // -1 stands for donating all reward points
    private static int[] DONATION_LEVELS = {50, 100, 200, 500, -1};

    @BindView(R.id.btn_group_donate_first)
    LinearLayout firstDonateButtonGroup;

    @BindView(R.id.btn_group_donate_second)
    LinearLayout secondDonateButtonGroup;

    @BindView(R.id.btn_cancel)
    View cancelButton;

    public RewardDonationView(Context context) {
        // Without a total, 1000 points is assumed, which keeps all five levels.
        this(context, 1000);
    }

    public RewardDonationView(Context context, int totalPoints) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        LayoutInflater.from(context).inflate(R.layout.reward_donation_view, this);

        ButterKnife.bind(this);

        // Zero width with weight 1 makes the buttons share each row equally; one params object is
        // shared by all of them.
        LayoutParams itemLp =
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        int padding = DensityUtil.dip2px(context, 5);

        for (int donationlevel : DONATION_LEVELS) {
            // Levels at or above the total are skipped; for a total of 150 only 50, 100 and the
            // donate-all level remain. -1 is kept whenever the total is zero or more.
            if (donationlevel >= totalPoints)
                continue;

            FlatRoundButton rewardDonateButton = new FlatRoundButton(context);
            // The level is stored as text in the tag and parsed back to an int on click, so
            // donate-all arrives at the listener as -1.
            rewardDonateButton.setTag(String.valueOf(donationlevel));
            rewardDonateButton.setLayoutParams(itemLp);
            rewardDonateButton.setPadding(padding, 0, padding, 0);

            if (donationlevel == -1) {
                rewardDonateButton.setText(getContext().getString(R.string.action_donate_all_reward_points));
            } else {
                rewardDonateButton.setText(donationlevel + getContext().getString(R.string.text_n_reward_points));
            }

            rewardDonateButtons.add(rewardDonateButton);
        }

        // Five buttons split as three and two; with three or fewer, all go in the first row, whose
        // weight sum matches its button count.
        int firstRow = rewardDonateButtons.size() <= 3 ? rewardDonateButtons.size() : 3;
        firstDonateButtonGroup.setWeightSum(firstRow);

        for (int i = 0; i < firstRow; i++) {
            firstDonateButtonGroup.addView(rewardDonateButtons.get(i));
        }

        for (int i = firstRow; i < rewardDonateButtons.size(); i++) {
            secondDonateButtonGroup.addView(rewardDonateButtons.get(i));
        }

        Log.i(RewardDonationView.class.getSimpleName(), "firstRowCount: " + firstRow);
    }

    public void setOnDonationSelectedListener(final OnDonationSelectedListener listener) {
        OnClickListener onDonationButtonClick =
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amountStr = v.getTag().toString();
                        int amount = Integer.valueOf(amountStr);
                        listener.onDonationSelected(amount);
                    }
                };

        for (View donateButton : rewardDonateButtons) {
            donateButton.setOnClickListener(onDonationButtonClick);
        }
    }

    public void setOnCancelListener(final OnCancelListener listener) {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public interface OnDonationSelectedListener {
        void onDonationSelected(int donateAmount);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
