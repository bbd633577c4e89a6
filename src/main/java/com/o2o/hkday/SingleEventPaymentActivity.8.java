package com.o2o.hkday;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.CartHelper;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import java.util.List;

/**
 * Checkout screen for a single item. All three tasks below share checkPriceResult, usePointCash
 * and progress, so a refresh overwrites what the previous one left.
 */
public class SingleEventPaymentActivity extends BaseActivity
{
    /**
     * Static and read only at index 0, so it must hold at least one item before GrabInfoAsync
     * finishes.
     */
    public static List<Items> mItem;
    private TextView product_name;
    private TextView price;
    private TextView quantity;
    private Spinner payment_method;
    private ImageView product_img;
    private Button continues;
    private String type;
    private ProgressDialog progress;
    private CheckPriceResult checkPriceResult;
    private LinearLayout rewardRow2Lay, rewardExtraLay;
    private TextView rewardText, rewardPrice, rewardDiscount, rewardExtraMsg;
    private ImageView rewardImg;
    private int enquiry_step = -1;
    /**
     * Sent with every price check. It is set back to 0 when the server reports point cash as
     * unused.
     */
    private int usePointCash = 0;
    private Button useReward;
    private String octopus_amount;
    private boolean payment_method_ok;
    private PaymentConfirmation confirm;
    private TextView total_price;

    public class GrabInfoAsync extends AsyncTask<String, String, Integer>
    {

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                // This first call builds the price check from mItem. Later refreshes pass the
                // previous checkPriceResult instead, so every refresh starts from the last server
                // answer.
                checkPriceResult = CartHelper.grabCartInfo(mItem, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    // 200, 404 and 403 are local status codes, not HTTP responses. 404 means the
                    // helper returned null and 403 means it threw.
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return 403;
            }
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before branching, so that neither the success path nor the
            // failure paths leave it on screen.
            dismissProgressDialog();
            if (result == 200)
            {
                if (checkPriceResult != null)
                {
                    updateProductAndTotalPrice();
                    // initOrderCreate runs before the switch below, because several cases read and
                    // write CartSimplifyActivity.orderCreate vendor 0, product 0.
                    initOrderCreate();
                    product_name.setText(mItem.get(0).get_product_name());
                    price.setText(mItem.get(0).getTotalprice());
                    quantity.setText(mItem.get(0).get_quantity());
                    AsynImageLoader.showImageAsyn(product_img, Url.getMainUrl() + mItem.get(0).get_thumb());
                    customerInfo();
                    // The listener is attached before the adapter, so the Spinner's initial
                    // selection of position 0 (the prompt row) also reaches setPaymentMethod.
                    payment_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                        {
                            setPaymentMethod(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView)
                        {
                        }
                    });
                    ArrayAdapter<String> payment = new ArrayAdapter<String>(SingleEventPaymentActivity.this, android.R.layout.simple_dropdown_item_1line, getPayment())
                    {
                        @Override
                        public boolean isEnabled(int position)
                        {
                            // Position 0 of getPayment() is a prompt row, not a payment method. It
                            // can't be picked and is drawn grey below, so getPayment() must always
                            // put its placeholder first.
                            if (position == 0)
                            {
                                return false;
                            } else
                            {
                                return true;
                            }

                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent)
                        {
                            View spinnerView = super.getDropDownView(position, convertView, parent);
                            // The cast holds because simple_dropdown_item_1line inflates a
                            // TextView as its root view.
                            TextView itemTextView = (TextView) spinnerView;

                            if (position == 0)
                            {
                                itemTextView.setTextColor(Color.GRAY);
                            }

                            return spinnerView;
                        }
                    };
                    payment_method.setAdapter(payment);
                    Log.d("SinglePayment PT", "Product Type: " + type);
                    // A switch on a String throws NullPointerException if type is null. The
                    // literal "null" is a separate case that does nothing.
                    switch (type)
                    {
                        case "3HK_API":
                            init3HKLayout();
                            break;
                        case "event":
                            initEventLayout();
                            break;
                        case "pickup_service":
                            // Shipping-method codes used in this class: 0 is shipping, 1 is
                            // pick-up, 2 is enquiry and 3 is charity. Only pick-up starts a
                            // refresh, whose result then shows the pick-up layout.
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(1);
                            new updateInfoAsync().execute();
                            break;
                        case "restaurant":
                            initServiceLayout();
                            break;
                        case "service":
                            initServiceLayout();
                            break;
                        case "enquiry":
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(2);
                            // Only enquiry_step == 1 selects the TownGas layout. The default of -1
                            // and any other value fall to the plain enquiry layout.
                            if (enquiry_step == 1)
                                initTownGasLayout();
                            else
                                initEnquiryLayout();
                            break;
                        case "charity":
                            Log.d("SinglePayment", "Receipt: " + Integer.toString(mItem.get(0).getRecceipt()));
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(3);
                            initCharityLayout();
                            break;
                        case "e_delivery":
                            initEDeliveryLayout();
                            break;
                        case "null":
                            break;
                        default:
                            break;
                    }

                    // While vendor 0 is overweight, the continue button's handler is replaced so
                    // that a tap only shows the overweight dialog. Each task repeats this check
                    // because each refresh may change the flag.
                    if (checkPriceResult.getVendors().get(0).isOverweight())
                    {
                        continues.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                            }
                        });
                    }
                }
            }
            else if (result == 404)
            {
                // Both failure codes show the same message and close the activity.
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }

    public class updateInfoAsync extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Kept in the shared field so that dismissProgressDialog can close it in
            // onPostExecute.
            progress = ProgressDialog.show(SingleEventPaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                // checkPriceResult is both the input and the output. If this call returns null,
                // the next refresh has no previous result to send.
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                Log.e("UpdateSync E", String.valueOf(e.getMessage()));
                return 403;
            }
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            Log.d("UpdateSync", Integer.toString(result));
            dismissProgressDialog();
            if (result == 200)
            {
                updateProductAndTotalPrice();
                // Only shipping (0) and pick-up (1) redraw a layout here. Other methods keep the
                // layout built by GrabInfoAsync.
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method())
                {
                    case 0:
                        initShippingLayout();
                        break;

                    case 1:
                        initPickUpLayout();
                        break;

                    default:
                        break;
                }
                if (checkPriceResult.getVendors().get(0).isOverweight())
                {
                    continues.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                        }
                    });
                }
            }
            else if (result == 404)
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }

    public class updatePriceAsync extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(SingleEventPaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                return 403;
            }
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == 200)
            {
                updateProductAndTotalPrice();
                // Only the shipping method has a shipping cost to recompute after a price change.
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method())
                {
                    case 0:
                        updateShippingPrice();
                        break;
                    default:
                        break;
                }
                if (checkPriceResult.getVendors().get(0).isOverweight())
                {
                    continues.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                        }
                    });
                }

                // This is the key handed to getTotalPriceFloat. It switches to
                // "order_total_after_reward" only when point cash is in use and the reward is
                // active, so that the charged amount matches the discounted total.
                String couponRowTxt_id = "order_total";
                // Reward rows and per-provider amounts are only refreshed once a real payment
                // method has been chosen.
                if (payment_method_ok)
                {

                    if (checkPriceResult.getReward() != null)
                    {
                        int userPoints = checkPriceResult.getReward().getPoints();
                        // With zero or negative points, the reward views keep whatever state they
                        // had before.
                        if (userPoints > 0)
                        {
                            Log.d("Use Point Cash?", Boolean.toString(checkPriceResult.getReward().getUsing_point_cash()));
                            String textColor = checkPriceResult.getReward().getDescription().getColor();
                            if (checkPriceResult.getReward().getUsing_point_cash())
                            {
                                Log.d("Reward Active?", Boolean.toString(checkPriceResult.getReward().getDescription().getActive()));
                                if (checkPriceResult.getReward().getDescription().getActive())
                                {
                                    couponRowTxt_id = "order_total_after_reward";
                                    rewardRow2Lay.setVisibility(View.VISIBLE);
                                    if (checkPriceResult.getReward().getDescription().getIcon() == false)
                                        rewardImg.setVisibility(View.GONE);
                                    rewardDiscount.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    rewardDiscount.setTextColor(Color.parseColor(textColor));

                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setTextSize(16.0f);
                                    useReward.setVisibility(View.GONE);
                                    rewardPrice.setVisibility(View.VISIBLE);

                                    // If several entries have the code "point_cash_amount", the
                                    // last one wins. If there is none, the reward text, price and
                                    // point_cash keep their earlier values.
                                    for (CheckPriceResult.TotalDataEntity totalData : checkPriceResult.getTotal_data())
                                    {
                                        if ("point_cash_amount".equals(totalData.getCode()))
                                        {
                                            Log.d("point cash amount text", totalData.getName());
                                            rewardText.setText(totalData.getName());

                                            rewardPrice.setText(totalData.getDisplay());

                                            // Copying the value into orderCreate keeps the
                                            // submitted order consistent with the discount shown
                                            // on screen.
                                            CartSimplifyActivity.orderCreate.getReward().setPoint_cash(totalData.getValue());
                                        }
                                    }
                                    rewardText.setTextColor(Color.parseColor(textColor));
                                    rewardPrice.setTextColor(Color.parseColor(textColor));
                                    CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(1);
                                }
                                else
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                }
                                rewardText.setTextColor(Color.parseColor(textColor));
                            }
                            else
                            {
                                // The reward button is enabled when the reward is active, unless
                                // every item is charity and there is an extra message to show.
                                if (checkPriceResult.getReward().getDescription().getActive() && (!checkPriceResult.getReward().getAll_is_charity() || checkPriceResult.getReward().getExtra_message().equals("")))
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    rewardText.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#ff7575"));
                                    useReward.setEnabled(true);
                                    // Resetting this means the next grabCartInfo call asks for
                                    // prices without point cash, matching the re-enabled "use
                                    // reward" button.
                                    usePointCash = 0;
                                }
                                else
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    if (textColor != null)
                                        rewardText.setTextColor(Color.parseColor(textColor));
                                }

                                // The order is flagged as not using point cash whenever the server
                                // reports point cash as off, whatever the button state.
                                CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(0);
                            }
                            if (!checkPriceResult.getReward().getExtra_message().equals(""))
                            {
                                //set layout
                                rewardExtraLay.setVisibility(View.VISIBLE);
                                rewardExtraMsg.setText(checkPriceResult.getReward().getExtra_message());
                                if (textColor != null)
                                    rewardExtraMsg.setTextColor(Color.parseColor(textColor));
                            }
                            else
                            {
                                rewardExtraLay.setVisibility(View.GONE);
                            }
                        }

                    }

                    // This local String shadows the payment_method Spinner field for the rest of
                    // the method, so the name here means the provider code, not the view.
                    String payment_method = null;
                    if (CartSimplifyActivity.orderCreate.getVendors().size() > 0)
                        payment_method = CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method();
                    else if(CartSimplifyActivity.orderCreate.getFree_shipping().getVendors().size() >0)
                        payment_method = CartSimplifyActivity.orderCreate.getFree_shipping().getPayment_method();
                    // This local shadows the total_price TextView. It stays 0 when no vendor id
                    // matches vendor 0 of the order. "%.2f" gives, for example, 123.456 ->
                    // "123.46".
                    float total_price = 0;
                    for (CheckPriceResult.VendorsEntity vendorsEntity : checkPriceResult.getVendors())
                    {
                        if (vendorsEntity.getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getVendor_id()))
                        {
                            total_price = vendorsEntity.getTotal();
                        }
                    }
                    CartSimplifyActivity.orderCreate.getVendors().get(0).setTotal_price(String.format("%.2f", total_price));

                    // Every provider amount is written on each refresh, and only the selected
                    // provider's is non-zero. Switching method therefore clears the old provider's
                    // amount; String.valueOf gives "0.0" for the others.
                    float paypal_amount = 0;
                    if ("Paypal".equals(payment_method))
                    {
                        paypal_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));

                    float payease_amount = 0;
                    if ("Payease".equals(payment_method))
                    {
                        payease_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));

                    // This local shadows the octopus_amount String field. Unlike the other
                    // providers, the Octopus amount goes through NumberFormat with 1 as the second
                    // argument.
                    float octopus_amount = 0;
                    if ("Octopus".equals(payment_method))
                    {
                        octopus_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount, 1));

                    float alipay_amount = 0;
                    if ("Ali-pay".equals(payment_method))
                    {
                        alipay_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));

                    float tenpay_amout = 0;
                    // Tenpay only matches the exact code "Tenpay_deprecated".
                    if ("Tenpay_deprecated".equals(payment_method))
                    {
                        tenpay_amout = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amout));
                }

            }
            else if (result == 404)
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }
}
