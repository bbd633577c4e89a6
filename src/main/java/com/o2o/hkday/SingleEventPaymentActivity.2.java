package com.o2o.hkday;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import java.util.List;

/**
 * Order screen for a single item. All order edits go to the first vendor's first product in
 * CartSimplifyActivity.orderCreate.
 */
public class SingleEventPaymentActivity extends BaseActivity {
    private Spinner which_area, preferred_date, preferred_time;
    private EditText address;
	private TextView pickup_address;
    private RadioGroup shipping_layout;
    private CheckPriceResult checkPriceResult;
    private Button continues;
    private boolean name_ok, phone_ok, area_ok, payment_method_ok, receiverAddress, receiverName, receiverPhone;
    /**
     * Static and shared with other screens. Only element 0 is read here, so it must hold at least
     * one item.
     */
    public static List<Items> mItem;
    private LinearLayout shipping_address;
    /**
     * Stays -1 unless the enquiry layout has been set up, which sets it to 0.
     */
    private int enquiry_step = -1;
    private TextView text_select_shipping;

    private void initCharityLayout() {
        // Receipt and donor fields are copied into the order only when the item's value is exactly
        // 1.
        if (mItem.get(0).getRecceipt() == 1) {
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceipt(1);
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setDonor_name(mItem.get(0).getDonor_name());
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setDonor_address(mItem.get(0).getDonor_address());
        }

        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name_ok && phone_ok && payment_method_ok) {
                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent intent = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }

    private void initEnquiryLayout() {
        enquiry_step = 0;
        // Each array gets one slot so index 0 can always be written. receiver_address is also
        // replaced when it has length 0; the name and phone arrays are replaced only when null.
        if (CartSimplifyActivity.receiver_name == null)
            CartSimplifyActivity.receiver_name = new String[1];
        if (CartSimplifyActivity.receiver_address == null || CartSimplifyActivity.receiver_address.length == 0)
            CartSimplifyActivity.receiver_address = new String[1];
        if (CartSimplifyActivity.receiver_phone == null)
            CartSimplifyActivity.receiver_phone = new String[1];
        LinearLayout installation_address = (LinearLayout) findViewById(R.id.installation_address);
        LinearLayout installation_msg = (LinearLayout) findViewById(R.id.installation_msg);
        EditText install_address = (EditText) findViewById(R.id.install_address);
        EditText receiver_name = (EditText) findViewById(R.id.receivername);
        EditText receiver_phone = (EditText) findViewById(R.id.receiverphone);
        installation_address.setVisibility(View.VISIBLE);
        installation_msg.setVisibility(View.VISIBLE);
        // The listener is attached before setText, so restoring the saved text also sets
        // receiverAddress and writes the installation address into the order.
        install_address.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverAddress = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_address[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setInstallation_address(s.toString());
            }
        });
        install_address.setText(CartSimplifyActivity.receiver_address[0]);
        receiver_name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverName = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_name[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceiver_name(s.toString());
            }
        });
        receiver_name.setText(CartSimplifyActivity.receiver_name[0]);
        receiver_phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverPhone = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_phone[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceiver_phone(s.toString());
            }
        });
        receiver_phone.setText(CartSimplifyActivity.receiver_phone[0]);
        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enquiry needs all three receiver fields as well. On success it moves on to
                // initTownGasLayout rather than to payment.
                if (name_ok && phone_ok && receiverAddress && receiverName && receiverPhone && payment_method_ok) {
                    if (noCheckoutError()) {
                        initTownGasLayout();
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }

    private void initServiceLayout() {
        // Only the first product of the price check decides the layout. Flags count as set only
        // when they equal the string "1".
        CheckPriceResult.ProductsEntity products = checkPriceResult.getProducts().get(0);
        // Branch order matters. Self-take together with shipping lets the user choose through the
        // radio group. The later flags are checked only when neither self-take nor shipping is
        // set.
        if ("1".equals(products.getSelf_take()) && "1".equals(products.getShipping())) {
            Log.d("initServiceLayout", "1");
            shipping_layout.setVisibility(View.VISIBLE);
            shipping_layout.setOnCheckedChangeListener(check_listener);

            continues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (name_ok && phone_ok && payment_method_ok && area_ok) {
                        // The result of the check is not used to go on to payment in this branch.
                        noCheckoutError();
                    } else {
                        AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                    }
                }
            });
        } else if ("1".equals(products.getSelf_take())) {
            Log.d("initServiceLayout", "2");
            // Self-take only sets shipping method 1, the value the pickup layout looks for when it
            // stores the branch.
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(1);
			new updateInfoAsync().execute();
        } else if ("1".equals(products.getShipping())) {
            Log.d("initServiceLayout", "3");
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(0);
			new updateInfoAsync().execute();
        } else if ("1".equals(products.getEnquiry())) {
            Log.d("initServiceLayout", "4");
            initEnquiryLayout();
        } else if ("1".equals(products.getCharity_type())) {
            Log.d("initServiceLayout", "5");
            initCharityLayout();
        } else if ("1".equals(products.getE_delivery())) {
            Log.d("initServiceLayout", "6");
            initEDeliveryLayout();
        }
    }

    private void initPickUpLayout(){
		findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
		findViewById(R.id.totalshippinglay).setVisibility(View.GONE);
		shipping_address.setVisibility(View.GONE);
		pickup_address.setVisibility(View.VISIBLE);
		preferred_date.setVisibility(View.GONE);
		preferred_time.setVisibility(View.GONE);
		text_select_shipping.setText(getString(R.string.please_select_pickup));
		// Spinner row 0 is a hint, so spinner position p maps to branchid[p - 1].
		final String[] branchid=getBranchID(mItem.get(0).get_product_id());
		List<String> branchnames=getAddressFromBranchID(branchid,mItem.get(0).get_product_id());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, branchnames) {
			@Override
            public boolean isEnabled(int position) {
                // The hint row cannot be picked from the dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                View spinnerView = super.getDropDownView(position, convertView, parent);
                TextView itemTextView = (TextView) spinnerView;
                if (position == 0) {
                    // Set the hint text color gray
                    itemTextView.setTextColor(Color.GRAY);
                }
                return spinnerView;
            }
		};
		which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position>0){
					// area_ok is set for any real row, even when no address is found for the
					// branch.
					area_ok=true;
					String address=getBranchAddressFromID(branchid[position-1],mItem.get(0).get_product_id());
	            	if(address!=null){
	            		pickup_address.setText(address);
	            		// index is never changed, so only the first matching self-take product of
	            		// the item is updated. Its choice is saved under the key "<product id>_0".
	            		// break leaves only the inner loop.
	            		int nowindex=0;
	            		int index=0;
	            		for(int i=0;i<CartSimplifyActivity.orderCreate.getVendors().size();i++){
							if(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())){
								for(int j=0;j<CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().size();j++){
									if(CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getShipping_method()==1&&
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(mItem.get(0).get_product_id())){
										if(nowindex==index){
											CartSimplifyActivity.spinnerselect.put(mItem.get(0).get_product_id()+"_"+nowindex, position);
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_id(branchid[position-1]);
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_address(address);
											break;
										}
										nowindex++;
									}
								}
							}
		            	}
					}
	            	// The price is refreshed for every real row, whether or not an address was
	            	// found.
	            	new updatePriceAsync().execute();
				}else{
					// Returning to the hint row blocks continue again.
					area_ok=false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The listener is set before the adapter and the selection, so restoring the saved row
		// also updates area_ok, the order and the price.
		which_area.setAdapter(adapter);
		which_area.setSelection(getSelfIndex(mItem.get(0).get_product_id(),0));
		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name_ok && phone_ok && payment_method_ok && area_ok) {
					if (noCheckoutError()) {
						if (AppApplication.isHasLogin()) {
							confirmToPay();
						} else {
							Intent intent = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				} else {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				}
			}
		});
	}

}
