/*
 * Runs the reward donation flow after an order: fetches the charity vendors, asks how many of the
 * gained points to give, confirms the amount, asks which charity, then posts the donation. Each
 * step is a flatMap stage that passes a DonateRewardRequest forward. DonateRewardRequest.EMPTY
 * signals that the user backed out, so later stages skip their dialogs and the chain ends by
 * emitting false. The vendor list is filled by the first stage and read by the charity dialog, so
 * that dialog relies on the fetch having run in the same subscription.
 */
package com.o2o.hkday.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.o2o.hkday.R;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DonateRewardRequest;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.Vendor;
import com.o2o.hkday.ui.ConfirmDialog;
import com.o2o.hkday.ui.RewardDonationVendorsView;
import com.o2o.hkday.ui.RewardDonationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RewardDonationPresenter {
    private Context context;

    public RewardDonationPresenter(Context context) {
        this.context = context;
    }

    /**
     * Shows the amount dialog when subscribed, not when called, and emits exactly one request
     * before completing.
     */
    private Observable<DonateRewardRequest> dialogRewardDonation(final DonateRewardRequest donateRewardRequest,
                                                             final int pointGained) {
        return Observable.create(new Observable.OnSubscribe<DonateRewardRequest>() {
            @Override
            public void call(final Subscriber<? super DonateRewardRequest> subscriber) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                final RewardDonationView rewardDonationView = new RewardDonationView(context, pointGained);
                final AlertDialog dialog = dialogBuilder.setView(rewardDonationView).create();
                rewardDonationView.setOnDonationSelectedListener(new RewardDonationView.OnDonationSelectedListener() {
                    @Override
                    public void onDonationSelected(int point) {
                        dialog.dismiss();
                        // -1 stands for donate all, and larger values are capped: with 50 points
                        // gained, choosing 80 or -1 donates 50, while choosing 30 donates 30.
                        if (point == -1 || point > pointGained) {
                            subscriber.onNext(donateRewardRequest.withPointWillDonate(pointGained)); // donate all
                        } else {
                            subscriber.onNext(donateRewardRequest.withPointWillDonate(point));
                        }
                        subscriber.onCompleted();
                    }
                });
                rewardDonationView.setOnCancelListener(new RewardDonationView.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling emits EMPTY instead of an error, so the chain keeps running
                        // and the later stages see an empty request.
                        subscriber.onNext(DonateRewardRequest.EMPTY);
                        subscriber.onCompleted();
                        dialog.dismiss();
                    }
                });
                // Back presses and outside touches do not close the dialog, so the subscriber only
                // completes through one of the two listeners.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * An empty request passes straight through without a dialog; otherwise a declined confirmation
     * turns the request into EMPTY.
     */
    private Observable<DonateRewardRequest> dialogConfirmRewardDonation(final DonateRewardRequest donateRewardRequest) {
        String msg = context.getString(R.string.prompt_comfirm_reward_donation, donateRewardRequest.getPointWillDonate());
        if(donateRewardRequest.isEmpty()) {
            return Observable.just(DonateRewardRequest.EMPTY);
        }
        return ConfirmDialog.confirmOrCancel(context, msg)
                .map(new Func1<Boolean, DonateRewardRequest>() {
                    @Override
                    public DonateRewardRequest call(Boolean confirmed) {
                        return confirmed ? donateRewardRequest : DonateRewardRequest.EMPTY;
                    }
                });

    }

    private Observable<DonateRewardRequest> dialogSelectCharityVendor(final DonateRewardRequest donateRewardRequest,
                                                                  final List<Vendor> vendorList) {
        return Observable.create(new Observable.OnSubscribe<DonateRewardRequest>() {
            @Override
            public void call(final Subscriber<? super DonateRewardRequest> subscriber) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                final RewardDonationVendorsView rewardDonationVendorsView = new RewardDonationVendorsView(context, vendorList);
                final AlertDialog dialog = dialogBuilder.setView(rewardDonationVendorsView).create();
                rewardDonationVendorsView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // position indexes the same vendorList the view was built from.
                                String selectedVendorId = vendorList.get(position).getVendorId();
                                subscriber.onNext(donateRewardRequest.withCharityVendorId(selectedVendorId));
                                subscriber.onCompleted();
                                dialog.dismiss();
                            }
                        });
                // Not cancelable and with no cancel listener, so the only way out of this dialog
                // is picking a vendor.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }


    /**
     * Emits false when no points were gained, no charity is listed or the user backs out;
     * otherwise it emits whatever the donation POST emits.
     */
    public Observable<?> doRewardDonation(final OrderReponse orderReponse) {
        if(orderReponse.getPointGained() == 0) {
            return Observable.just(false);
        }

        final List<Vendor> vendorList = new ArrayList<>();
        // Built with null and 0, which later stages replace through withPointWillDonate and
        // withCharityVendorId.
        final DonateRewardRequest initialRequest = DonateRewardRequest.fromOrderResponse(orderReponse, null, 0);

        return HkdayRestClient.get(Url.getCharityVendorsUrl(), null, Vendor[].class)
                .flatMap(new Func1<Vendor[], Observable<DonateRewardRequest>>() {
                    @Override
                    public Observable<DonateRewardRequest> call(Vendor[] vendors) {
                        // Copied into the shared final list so the vendor dialog, built in a later
                        // stage, can index into it.
                        vendorList.addAll(Arrays.asList(vendors));
                        if (vendorList.isEmpty()) {
                            // With no vendors there is nothing to donate to, so EMPTY skips the
                            // amount, confirmation and vendor dialogs.
                            return Observable.just(DonateRewardRequest.EMPTY); //do nothing
                        }

                        return dialogRewardDonation(initialRequest, orderReponse.getPointGained());

                    }
                })
                .flatMap(new Func1<DonateRewardRequest, Observable<DonateRewardRequest>>() {
                    @Override
                    public Observable<DonateRewardRequest> call(DonateRewardRequest donateRewardRequest) {
                        return dialogConfirmRewardDonation(donateRewardRequest);
                    }
                })
                .flatMap(new Func1<DonateRewardRequest, Observable<DonateRewardRequest>>() {
                    @Override
                    public Observable<DonateRewardRequest> call(DonateRewardRequest donateRewardRequest) {
                        Log.i(RewardDonationPresenter.class.getSimpleName(),
                                "donateRewardRequest.isEmpty(): " + donateRewardRequest.isEmpty());
                        if(!donateRewardRequest.isEmpty()) {
                            return dialogSelectCharityVendor(donateRewardRequest, vendorList);
                        }
                        return Observable.just(donateRewardRequest);
                    }
                })
                .flatMap(new Func1<DonateRewardRequest, Observable<?>>() {
                    @Override
                    public Observable<?> call(DonateRewardRequest donateRewardRequest) {
                        // A request that got through every dialog is sent as JSON; an empty one
                        // ends the flow with false.
                        if (!donateRewardRequest.isEmpty()) {
                            return HkdayRestClient.post(Url.getDonateRewardUrl(), donateRewardRequest.buildEntity(),
                                    "application/json");
                        }
                        return Observable.just(false);
                    }
                });

    }
}
