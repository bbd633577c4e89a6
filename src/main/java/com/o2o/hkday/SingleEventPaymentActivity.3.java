package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.UserAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SingleEventPaymentActivity extends BaseActivity {

    public static List<Items> mItem;
    private Spinner preferred_time, preferred_date, which_area;
    private TextView text_select_shipping, total_shipping_fee;
    private Button continues;
    private CheckPriceResult checkPriceResult;
    private float weight;
    private boolean area_ok;
    private boolean address_ok;
    private boolean name_ok;
    private boolean phone_ok;
    private String type;
    private TextView price, text_total_product, total_product_price, total_price, text_total_price;
    private LinearLayout shipping_address;
    private TextView pickup_address;
    private EditText address;
    private LinearLayout rewardPriceLay;
    private LinearLayout rewardRow2Lay;
    private int usePointCash;

    {
        usePointCash = 0;
    }

    private Button useReward, cancelReward;
    private boolean payment_method_ok;

    private void initShippingLayout() {
        // This screen handles a single item, so only the first vendor of the price check is read,
        // and its weight is copied into the order as a string.
        weight = checkPriceResult.getVendors().get(0).getWeight();
        CartSimplifyActivity.orderCreate.getVendors().get(0).setWeight(Float.toString(weight));

        // Delivery mode shows the area picker and the shipping total and hides the pickup address.
        // The three pickers below assume this layout.
        findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
        findViewById(R.id.totalshippinglay).setVisibility(View.VISIBLE);

        pickup_address.setVisibility(View.GONE);
        shipping_address.setVisibility(View.VISIBLE);

        text_select_shipping.setText(getString(R.string.pleaseselectdelivery));

        // The watcher is registered before the prefill below. The setText calls then run
        // afterTextChanged, which sets address_ok and writes the address into the order without
        // any typing.
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank address clears address_ok, which blocks the continue button.
                address_ok = !s.toString().isEmpty();
                CartSimplifyActivity.shipping_address = s.toString();
                CartSimplifyActivity.orderCreate.setShipping_address(CartSimplifyActivity.shipping_address);
            }
        });
        // An address already entered in the cart wins over the first saved profile address. A
        // guest with no cart address starts empty.
        if (CartSimplifyActivity.shipping_address != null) {
            address.setText(CartSimplifyActivity.shipping_address);
        } else {
            if (AppApplication.isHasLogin()) {
                if (UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0)
                    address.setText(UserActivity.usermsg.get(0).getAddress().get(0).getAddress());
            }
        }

        // Row 0 of this list is the "please select" hint. Row n maps to delivery entry n - 1 of
        // the vendor.
        List<String> description = grabShippingType(mItem.get(0).get_vendor_id());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, description) {

            @Override
            public boolean isEnabled(int position) {

                // The hint row cannot be picked from the dropdown and is drawn grey, so it can
                // only be the initial selection.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                }
                return mView;
            }
        };

        which_area.setAdapter(adapter);
        // The position last saved under the vendor id is restored. It falls back to 0, the hint,
        // when nothing was saved.
        which_area.setSelection(getVendorSelect(mItem.get(0).get_vendor_id()));

        which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the hint and leaves area_ok false. Any other position picks a
                // delivery rule and fetches the price again.
                if (position > 0) {
                    area_ok = true;
                    for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                        if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                            for (int j = 0; j < checkPriceResult.getVendors().size(); j++) {
                                if (checkPriceResult.getVendors().get(j).getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id())) {
                                    // Saving the position keyed by vendor id lets getVendorSelect
                                    // restore it when the screen is rebuilt.
                                    CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id(), position);
                                    CartSimplifyActivity.orderCreate.getVendors().get(i).setCustom(checkPriceResult.getVendors().get(j).getCustom());
                                    // A custom value of "0" means the express rule id is sent. Any
                                    // other value sends the custom rule id. Both are read from
                                    // delivery entry position - 1.
                                    if (checkPriceResult.getVendors().get(j).getCustom().equals("0"))
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(j).getDelivery().get(position - 1).getExpress_rule_id());
                                    else
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(j).getDelivery().get(position - 1).getCustom_rule_id());
                                }
                            }
                        }
                    }
                    new updatePriceAsync().execute();
                } else {
                    area_ok = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The date picker appears only when the server offers dates. Otherwise no delivery date is
        // set from this screen.
        if (checkPriceResult.getVendors().get(0).getDelivery_need().getDate().size() > 0) {
            preferred_date.setVisibility(View.VISIBLE);
            final List<String> dates = new ArrayList<>();

            dates.add(getString(R.string.prefer_delivery_date));
            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity dateEntity : checkPriceResult.getVendors().get(0).getDelivery_need().getDate())
                dates.add(dateEntity.getDisplay());

            ArrayAdapter<String> date_adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, dates) {

                @Override
                public boolean isEnabled(int position) {

                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (position == 0) {
                        mTextView.setTextColor(Color.GRAY);
                    }
                    return mView;
                }
            };
            preferred_date.setAdapter(date_adapter);
            // The listener is attached before the saved position is restored below, so restoring
            // also writes the date back into the order.
            preferred_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is saved as well, so a cleared choice stays cleared on the next
                    // build.
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_date", position);
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(null);
                    } else {
                        // The order gets the entry's date value, not its display text. The index
                        // is shifted by one for the hint row.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(checkPriceResult.getVendors().get(0).getDelivery_need().getDate().get(position - 1).getDate());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_date"))
                preferred_date.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_date"));
        }

        // The time picker is built only when the server offers time slots.
        if (checkPriceResult.getVendors().get(0).getDelivery_need().getTime().size() > 0) {
            final List<String> times = new ArrayList<>();
            times.add(getString(R.string.prefer_delivery_time));
            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.TimeEntity timeEntity : checkPriceResult.getVendors().get(0).getDelivery_need().getTime())
                times.add(timeEntity.getTime());

            ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, times) {
                @Override
                public boolean isEnabled(int position) {

                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (position == 0) {
                        mTextView.setTextColor(Color.GRAY);
                    }
                    return mView;
                }
            };
            preferred_time.setAdapter(time_adapter);
            preferred_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_time", position);
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(null);
                    } else {
                        // The order stores the display string itself. times holds the hint at
                        // index 0, so position indexes it directly with no shift.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(times.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_time"))
                preferred_time.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_time"));
        }

        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five flags must be true: name, phone, payment method, address and area.
                // Otherwise a single "input all delivery details" dialog is shown.
                if (name_ok && phone_ok && payment_method_ok && address_ok && area_ok) {

                    if (noCheckoutError()) {
                        // A guest is sent to login instead of paying. The order built so far stays
                        // in the cart's shared order.
                        if (AppApplication.isHasLogin()) {

                            confirmToPay();
                        } else {
                            Intent intent = new Intent(
                                    SingleEventPaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this,
                            getString(R.string.pleaseinputalldelivery),
                            getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Returns null when no product matches. If the id appears more than once, the last match wins.
     */
    private String[] getBranchID(String get_product_id) {

        String[] branch_id = null;

        for (int i = 0; i < checkPriceResult.getProducts().size(); i++) {
            if (checkPriceResult.getProducts().get(i).getProduct_id().equals(get_product_id)) {
                branch_id = new String[checkPriceResult.getProducts().get(i).getBranch().size()];
                for (int j = 0; j < checkPriceResult.getProducts().get(i).getBranch().size(); j++)
                    branch_id[j] = checkPriceResult.getProducts().get(i).getBranch().get(j).getBranch_id();

            }
        }
        return branch_id;
    }

    /**
     * Looks up the saved picker position under "productId_index". It returns 0, the hint row, when
     * none is saved.
     */
    private int getSelfIndex(String get_product_id, int index) {
        if (CartSimplifyActivity.spinnerselect.containsKey(get_product_id + "_" + index))
            return CartSimplifyActivity.spinnerselect.get(get_product_id + "_" + index);
        else
            return 0;
    }

    private String getBranchAddressFromID(String branch_id, String product_id) {
        for (CheckPriceResult.ProductsEntity products : checkPriceResult.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (CheckPriceResult.ProductsEntity.BranchEntity branch : products.getBranch()) {
                    if (branch.getBranch_id().equals(branch_id)) {
                        return branch.getBranch_address();
                    }
                }
            }
        }
        // Null means the product or branch was not found in the price check.
        return null;
    }

    /**
     * The result starts with the hint row. Names follow the order of branch_id, and ids with no
     * matching branch are skipped, so positions then shift.
     */
    private List<String> getAddressFromBranchID(String[] branch_id, String product_id) {
        List<String> address = new ArrayList<>();
        address.add(getString(R.string.pleaseselect));
        for (CheckPriceResult.ProductsEntity products : checkPriceResult.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (String aBranch_id : branch_id) {
                    for (CheckPriceResult.ProductsEntity.BranchEntity branch : products.getBranch()) {
                        if (branch.getBranch_id().equals(aBranch_id)) {
                            address.add(branch.getBranch_name());
                        }
                    }
                }
            }
        }
        return address;
    }

    /**
     * A vendor with no delivery list, or an unknown vendor id, yields only the hint row.
     */
    private List<String> grabShippingType(String get_vendor_id) {
        List<String> description = new ArrayList<>();
        description.add(getApplicationContext().getString(R.string.pleaseselect));

        for (CheckPriceResult.VendorsEntity vendor : checkPriceResult.getVendors()) {
            if (vendor.getVendor_id().equals(get_vendor_id)) {
                if (vendor.getDelivery() != null) {
                    for (int i = 0; i < vendor.getDelivery().size(); i++) {
                        description.add(vendor.getDelivery().get(i).getDescription());
                    }
                }
            }
        }

        return description;
    }

    private int getVendorSelect(String vendor_id) {
        if (CartSimplifyActivity.spinnerselect.containsKey(vendor_id))
            return CartSimplifyActivity.spinnerselect.get(vendor_id);
        else
            return 0;
    }

    @SuppressLint("DefaultLocale")
    private void setPaymentMethod(int position) {
        // Position 0 is the hint, which leaves payment_method_ok false and sends no price update.
        if (position > 0) {
            payment_method_ok = true;

            int userPoints = checkPriceResult.getReward().getPoints();
            // The points row appears only for non-event orders where the user has points.
            if (!type.equals("event") && userPoints > 0) rewardPriceLay.setVisibility(View.VISIBLE);

            List<String> paymentMethods;
            // Event orders never offer "Cash". The list filtered here must match the one shown in
            // the spinner, since position - 1 indexes it.
            if (type.equals("event")) {
                paymentMethods = new ArrayList<>();
                for (int i = 0; i < checkPriceResult.getPayment_methods().size(); i++) {
                    String paymentMethod = checkPriceResult.getPayment_methods().get(i);
                    if (!"Cash".equals(paymentMethod)) paymentMethods.add(paymentMethod);
                }
            } else paymentMethods = checkPriceResult.getPayment_methods();

            // An empty method list falls back to a single, immutable "Paypal" entry.
            if (paymentMethods.size() == 0) paymentMethods = Collections.singletonList("Paypal");

            CartSimplifyActivity.orderCreate.getVendors().get(0).setPayment_method(paymentMethods.get(position - 1));
            // Any method other than these four online ones goes down the cash path.
            if (!CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Paypal") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Payease") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Octopus") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Ali-pay")) {
                // Cash hides the second reward row. The cash price applies only if the order's
                // first product is this item and every selected option equals the item's, compared
                // array by array.
                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().contains("Cash")) {
                    rewardRow2Lay.setVisibility(View.GONE);
                    if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                        int count = 0;
                        for (int l = 0; l < mItem.get(0).getSelect_options().size(); l++)
                            if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(l), mItem.get(0).getSelect_options().get(l)))
                                count++;
                        if (count == mItem.get(0).getSelect_options().size())
                            if (mItem.get(0).getCash_price() != null) {
                                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(getCashPrice(0));
                                mItem.get(0).setFinal_price(getCashPrice(0));
                            }
                    }
                }
            } else {
                // For online methods the reward buttons toggle usePointCash between 1 and 0. Each
                // press fetches the price again.
                useReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 1;
                        new updatePriceAsync().execute();
                    }
                });
                cancelReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 0;
                        new updatePriceAsync().execute();
                    }
                });

                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                    int count = 0;
                    for (int l = 0; l < mItem.get(0).getSelect_options().size(); l++)
                        if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(l), mItem.get(0).getSelect_options().get(l)))
                            count++;
                    // With all options matching, the pay price is sent without "$" and ",". For
                    // example, "$1,280.00" becomes "1280.00".
                    if (count == mItem.get(0).getSelect_options().size()) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                        mItem.get(0).setFinal_price(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                    }
                }
            }
            // Every valid payment choice refreshes the totals, including the cash and online price
            // changes above.
            new updatePriceAsync().execute();
        } else
            payment_method_ok = false;
    }

    private void updateProductAndTotalPrice() {
        for (CheckPriceResult.TotalDataEntity totalData : checkPriceResult.getTotal_data()) {
            if ("product_total".equals(totalData.getCode())) {
                findViewById(R.id.totalproductlay).setVisibility(View.VISIBLE);
                // "HK" is put in front of the server's display string for both the product total
                // and the order total.
                String price = "HK" + totalData.getDisplay();
                text_total_product.setText(totalData.getName());
                total_product_price.setText(price);
            } else if ("order_total".equals(totalData.getCode())) {
                String price = "HK" + totalData.getDisplay();
                text_total_price.setText(totalData.getName());
                total_price.setText(price);
            }
        }
    }

    private void updateShippingPrice() {
        // The fee of the first vendor in the price check is written to the order entry that
        // matches this item's vendor id.
        Float vendor_shipping_fee = checkPriceResult.getVendors().get(0).getShipping_fee();
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                CartSimplifyActivity.orderCreate.getVendors().get(i).setShipping_fee(vendor_shipping_fee.toString());
                CartSimplifyActivity.orderCreate.getVendors().get(i).setMerchant_paid(checkPriceResult.getVendors().get(0).getMerchant_paid());
                for (CheckPriceResult.TotalDataEntity totalDataEntity : checkPriceResult.getTotal_data()) {
                    // The label shows the server's shipping_total display text. The fee stored in
                    // the order is the vendor's raw float.
                    if ("shipping_total".equals(totalDataEntity.getCode())) {
                        total_shipping_fee.setText(totalDataEntity.getDisplay());
                    }
                }
            }
        }
    }

}
