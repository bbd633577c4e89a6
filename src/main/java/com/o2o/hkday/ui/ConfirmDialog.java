/*
 * A two-button dialog that renders HTML text, plus an RxJava helper that turns it into a yes/no
 * result. confirmOrCancel builds a non-cancelable ConfirmDialog with confirm and cancel labels.
 * Pressing confirm emits true and cancel emits false; either one then completes the subscriber and
 * dismisses the dialog. The constructor never dismisses by itself; each button only calls its
 * listener with the dialog, so the listener decides.
 */
package com.o2o.hkday.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.o2o.hkday.R;

import rx.Observable;
import rx.Subscriber;

public class ConfirmDialog extends Dialog {

    interface OnDialogButtonClickListener {
        void onDialogButtonClick(View view, ConfirmDialog confirmDialog);
    }


    /**
     * Nothing is shown until subscription, and each subscription shows a new dialog. It must be
     * subscribed on a thread that can show a dialog, normally the main thread. Because cancelable
     * is false, the back key cannot close it without an answer.
     */
    public static Observable<Boolean> confirmOrCancel(final Context context, final String des) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                new ConfirmDialog(context, des, context.getString(R.string.confirm), context.getString(R.string.cancel),
                        new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view, ConfirmDialog confirmDialog) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                                confirmDialog.dismiss();
                            }
                        },
                        new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view, ConfirmDialog confirmDialog) {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                                confirmDialog.dismiss();
                            }
                        }, false).show();
            }
        });

    }

    public ConfirmDialog(@NonNull final Context context, String des, String button1, String button2,
                         final OnDialogButtonClickListener button1listener,
                         final OnDialogButtonClickListener button2listener, boolean cancelable) {
        super(context);

        setCancelable(cancelable);
        // Must come before setContentView, as window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View detailLayout = View.inflate(context, R.layout.dialog2button_layout, null);
        setContentView(detailLayout);
        // A fully transparent window background leaves only the inflated layout's own drawing
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView content = detailLayout.findViewById(R.id.content);
        TextView textview1 = detailLayout.findViewById(R.id.textview1);
        TextView textview2 = detailLayout.findViewById(R.id.textview2);

        textview1.setText(button1);
        textview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1listener.onDialogButtonClick(view, ConfirmDialog.this);
            }
        });

        textview2.setText(button2);
        textview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button2listener.onDialogButtonClick(view, ConfirmDialog.this);
            }
        });

        // des is parsed as HTML, so markup in it is rendered rather than shown as text.
        content.setText(Html.fromHtml(des), TextView.BufferType.SPANNABLE);

    }



}
