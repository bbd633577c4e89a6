/*
 * Shows the user's reward points: the terms text, the current balance with its expiry date, and a
 * table of past point changes. onCreateView shows a progress dialog and fires three independent
 * asynchronous GET requests through HkdayRestClient. Their callbacks fill the views in whatever
 * order the responses arrive. The history callback dismisses the dialog when it finishes, and any
 * callback that fails or throws also dismisses it, shows a toast and finishes the host activity. A
 * "result" other than "success" in the summary or history response opens LoginActivity at most
 * once, guarded by the shared loginStarted flag.
 */
package com.o2o.hkday.userfragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: UserRewardFragment
 * @Description:个人中心積分
 */
public class UserRewardFragment extends Fragment {

    private TextView rewardTotal, rewardExpiryText, tncText;
    private TableLayout rewardHistoryTable;
    private TransparentProgressDialog progressDialog;
    private LinearLayout noHistoryLay, rewardTotalBelowLay;
    /**
     * Set by whichever of the summary or history callbacks first launches LoginActivity, so a
     * second non-success response does not open it again. It is reset on each onCreateView.
     */
    private boolean loginStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.userfragment_reward, container, false);

        rewardTotal = (TextView) rootView.findViewById(R.id.rewardTotal);
        rewardExpiryText = (TextView) rootView.findViewById(R.id.rewardExpiryText);
        tncText = (TextView) rootView.findViewById(R.id.tncText);
        rewardHistoryTable = (TableLayout) rootView.findViewById(R.id.rewardHistoryTable);
        noHistoryLay = (LinearLayout) rootView.findViewById(R.id.noHistoryLay);
        rewardTotalBelowLay = (LinearLayout) rootView.findViewById(R.id.rewardTotalBelowLay);

        loginStarted = false;
        // Stays up until the history request completes, or until any of the three requests fails
        // or throws.
        progressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);
        progressDialog.show();

        // The three requests run concurrently and none waits for another. Every view their
        // callbacks touch is bound above, before any request is sent.
        loadRewardTnc();

        loadRewardInfo();

        loadRewardHistory();

        return rootView;
    }

    /**
     * Fetches the terms text as raw bytes, decodes it as UTF-8 and renders it as HTML into
     * tncText. On success it leaves the progress dialog up and relies on the history request to
     * close it.
     */
    private void loadRewardTnc() {
        HkdayRestClient.get(Url.getGetRewardTncUrl(), null, new
                AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                        byte[] response) {

                        try {
                            // An encoding or rendering error falls into the catch, which handles
                            // it like a network failure: it dismisses the dialog, shows the
                            // networkfailed toast and finishes the activity.
                            String res = new String(response, "UTF-8");
                            Log.i("tnc ret", res);
                            tncText.setText(Html.fromHtml(res), TextView.BufferType.SPANNABLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDialog.dismiss();
                            // getActivity() returns null once the fragment is detached, so the
                            // toast and finish are skipped when the response arrives after the
                            // user has left.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.networkfailed),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '403', '404'
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                        byte[] errorResponse, Throwable e) {
                        // The failure path shows the networktimeout message rather than
                        // networkfailed, then finishes the host activity if it is still attached.
                        progressDialog.dismiss();

                        Log.e("error", e.toString());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.networktimeout),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Fetches the points summary and, on success, writes the balance from message.points and an
     * expiry line built from message.expire_date. Like the terms request, it does not dismiss the
     * dialog on success.
     */
    private void loadRewardInfo() {
        HkdayRestClient.get(Url.getGetPointsSummaryUrl(), null, new
                AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                        byte[] response) {

                        try {
                            String res = new String(response, "UTF-8");
                            Log.i("Reward Summary ret", res);
                            JSONObject jsonObject = new JSONObject(res);
                            // Any result other than "success" sends the user to LoginActivity with
                            // request code 2, unless already sent, instead of filling in the summary.
                            if (jsonObject.getString("result").equals("success")) {
                                Log.i("Reward summary message", jsonObject.getJSONObject("message").toString());
                                int points = jsonObject.getJSONObject("message").getInt("points");
                                Log.i("Reward summary points", Integer.toString(points));
                                String expiryDate = jsonObject.getJSONObject("message").getString("expire_date");
                                // The expiry line is hidden when there are no points or no expiry
                                // date. For example, points 0 hides it even if a date is present,
                                // and points 120 with an empty date also hides it.
                                if (points == 0 || expiryDate.equals("")) {
                                    rewardExpiryText.setVisibility(View.GONE);
                                } else {
                                    // The server date is parsed with the first pattern and
                                    // reformatted as day/month/year before localisation. A value
                                    // that does not match throws a ParseException, which reaches
                                    // the catch below, where it is reported as a network failure
                                    // and the activity finishes.
                                    Date expiry = (new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm:ss"))
                                            .parse(expiryDate);
                                    String dateExpiredText = (new java.text.SimpleDateFormat("dd/MM/yyyy"))
                                            .format(expiry);
                                    // Either Chinese language setting selects the Chinese date
                                    // wording; every other language gets the English wording.
                                    if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE") || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
                                        dateExpiredText = NumberFormat.convertDate2toChinese(dateExpiredText);
                                    } else {
                                        dateExpiredText = NumberFormat.convertDate2toEnglish(dateExpiredText);
                                    }
                                    Log.i("Reward expiry date", expiryDate);
                                    Log.i("expiry date text", dateExpiredText);

                                    // Wraps the localised date in a font tag so that Html.fromHtml
                                    // colours only the date once it is inserted as the format
                                    // argument of the rewardExpiryText string.
                                    dateExpiredText = "<font color=\"#ff9393" + "\">"
                                            + dateExpiredText + "</font>";
                                    rewardExpiryText.setVisibility(View.VISIBLE);
                                    rewardExpiryText.setText(Html.fromHtml(
                                            getString(R.string.rewardExpiryText, dateExpiredText)), TextView.BufferType.SPANNABLE);

                                }

                                // The balance is written whether or not the expiry line is shown;
                                // a balance of 0 is shown as "0".
                                rewardTotal.setText(Integer.toString(points));
                            } else if (!loginStarted) {
                                loginStarted = true;
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(intent, 2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDialog.dismiss();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.networkfailed),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '403', '404'
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                        byte[] errorResponse, Throwable e) {
                        progressDialog.dismiss();

                        Log.e("error", e.toString());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.networktimeout),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Fetches the point history and appends one inflated row per entry to rewardHistoryTable. This
     * is the only success callback that dismisses the progress dialog.
     */
    private void loadRewardHistory() {
        HkdayRestClient.get(Url.getGetPointsHitoryUrl(), null, new
                AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                        byte[] response) {

                        try {
                            String res = new String(response, "UTF-8");
                            Log.i("reward history ret", res);
                            JSONObject jsonObject = new JSONObject(res);
                            // All view work is skipped if the fragment is no longer attached,
                            // because inflation and label lookups need getActivity(). The dialog
                            // is still dismissed after the try block.
                            if (isAdded() && getActivity() != null) {
                                if (jsonObject.getString("result").equals("success")) {
                                    JSONArray historyArray = jsonObject.getJSONArray("message");
                                    Log.i("json history array", historyArray.toString());
                                    // An empty history hides the table and the area below the
                                    // total and shows noHistoryLay instead.
                                    if (historyArray.length() > 0) {
                                        noHistoryLay.setVisibility(View.GONE);
                                        rewardHistoryTable.setVisibility(View.VISIBLE);
                                        // Rows are appended with addView and never cleared here,
                                        // so each entry in this response adds one row.
                                        for (int i = 0; i < historyArray.length(); i++) {
                                            Log.i("jsonarrayitem", historyArray.get(i).toString());
                                            JSONObject itemObj = historyArray.getJSONObject(i);
                                            String dateStr = itemObj.getString("date");
                                            String pointStr;

                                            int point = itemObj.getInt("points");
                                            // Inflated with the table as parent only to get its
                                            // layout params, since attach is false; the row is
                                            // added by addView at the end of the loop.
                                            View tr = LayoutInflater.from(getActivity().
                                                    getApplicationContext())
                                                    .inflate(R.layout.rewardtablerow,
                                                            rewardHistoryTable, false);
                                            TextView rewardDateTime = (TextView) tr
                                                    .findViewById(R.id.rewardDateTime);
                                            TextView rewardChange = (TextView) tr
                                                    .findViewById(R.id.rewardChange);
                                            TextView rewardDescription = (TextView) tr
                                                    .findViewById(R.id.rewardDescription);
                                            // Negative changes are shown as-is in blue. Zero and
                                            // positive changes get a leading plus sign in the
                                            // accent colour; for example, 5 shows as "+5" and -3
                                            // as "-3".
                                            if (point < 0) {
                                                rewardChange.setTextColor(Color.parseColor("#0000ff"));
                                                pointStr = Integer.toString(point);
                                            } else {
                                                rewardChange.setTextColor(Color.parseColor("#ff9393"));
                                                pointStr = "+" + Integer.toString(point);
                                            }
                                            rewardDateTime.setText(dateStr);
                                            rewardChange.setText(pointStr);
                                            // An entry with no type becomes an empty string, which
                                            // obtainDescription maps to the generic others label.
                                            rewardDescription.setText(obtainDescription(getActivity(), itemObj.optString("type", ""), ""));

                                            // Rows at even indexes (0, 2, 4, and so on) get a grey
                                            // background, which stripes the table starting with
                                            // the first row.
                                            if (i % 2 == 0) {
                                                tr.setBackgroundColor(Color.parseColor("#e5e5e5"));
                                            }

                                            rewardHistoryTable.addView(tr);

                                        }
                                    } else {
                                        rewardHistoryTable.setVisibility(View.GONE);
                                        rewardTotalBelowLay.setVisibility(View.GONE);
                                        noHistoryLay.setVisibility(View.VISIBLE);
                                    }
                                } else if (!loginStarted) {
                                    loginStarted = true;
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivityForResult(intent, 2);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDialog.dismiss();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.networkfailed),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }

                        // Runs after the try/catch, so the dialog closes whether or not the
                        // response was parsed and whether or not the fragment was still attached.
                        progressDialog.dismiss();
                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '403', '404'
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                        byte[] errorResponse, Throwable e) {
                        // Any failure of the history request closes the dialog and, if the
                        // fragment is attached, shows the timeout toast and finishes the activity.
                        progressDialog.dismiss();

                        Log.e("error", e.toString());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.networktimeout),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Maps a history entry's type string to a localised label using the given context. Any type
     * that does not match one of the four known values, including an empty string, gets the others
     * label.
     */
    private static CharSequence obtainDescription(Context context, String type, String remark) {
        switch (type) {
            case "order_reward":
                return context.getString(R.string.label_reward_type_order_reward);
            case "redeem_cash":
                return context.getString(R.string.label_reward_type_redeem_cash);
            case "expire_point":
                return context.getString(R.string.label_reward_type_expire_point);
            case "order_donation":
                return context.getString(R.string.label_reward_type_order_donation);
            default:
                return context.getString(R.string.others);
        }
    }
}
