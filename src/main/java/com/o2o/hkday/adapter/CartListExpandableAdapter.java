/*
 * Builds the checkout step's five-section expandable list from the static item lists on
 * CartActivity: delivery, self-pickup, enquiry, charity and e-delivery. While doing so it fills
 * CartActivity.orderCreate with one vendor entry for each checkout vendor that has a ticked cart
 * item, and one product entry per item. The constructor seeds those vendor entries and the
 * non-delivery products. The nested DeliveryAdapter adds the delivery products once, groups
 * delivery items by vendor and prices shipping for each vendor's chosen rule. View listeners copy
 * typed text and spinner picks into CartActivity statics and orderCreate, and set the completion
 * flags that ispage3AllDown checks. Delete buttons remove one cart entry and ask CartActivity to
 * reload the step.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.ui.CustomExpListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Outer adapter with five fixed sections. Every group and child view is inflated fresh on each
 * call and convertView is never reused, so listeners and holders belong only to the view just
 * built.
 */
public class CartListExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Kept as an Activity rather than a plain Context because onDeliveryAreaSelected calls
     * finish() on it when server data cannot be parsed.
     */
    Activity context;
    /**
     * The three contact flags are set by the name, phone and address text watchers; ispage3AllDown
     * needs all three to be true.
     */
    private boolean addressok=false;
    private boolean name_ok=false;
    private boolean phone_ok=false;
    /**
     * One entry per self-pickup item, sized in the constructor; an entry becomes true once that
     * item's branch spinner is on a real branch rather than the placeholder at position 0.
     */
    private boolean spinner1ok[];
    /**
     * One entry per delivery vendor group. It is only allocated when a DeliveryAdapter is built,
     * so it stays null while no delivery child view exists, and ispage3AllDown then skips it.
     */
    private boolean spinner2ok[];
    /**
     * These three arrays hold one entry per enquiry item. Each entry is true while the matching
     * receiver field is non-empty.
     */
    private boolean receiverAddress[];
    private boolean receiverName[];
    private boolean receiverPhone[];
    /**
     * One entry per outer group, set to true when that group's header was drawn with the blank
     * layout because the group had no items. It is never reset to false. isPreviousGroupBlank
     * reads it to decide which group shows the customer contact fields.
     */
    private boolean isGroupBlank[] = {false,false,false,false,false};
    /**
     * Server checkout data. It is the source of vendor pickup branches, delivery rules, cost
     * thresholds and the date and time options used below.
     */
    Checkout checkout;
    /**
     * A new DeliveryAdapter is built each time the delivery child view is drawn; this flag lets
     * only the first one add delivery products to orderCreate, so they are not appended again on
     * redraw.
     */
    boolean firstload;

    /**
     * The per-item flag arrays are sized from the list sizes at construction time, so
     * CartActivity's lists must already be filled. The receiver arrays on CartActivity are created
     * only when missing, so values typed earlier survive when the adapter is rebuilt.
     */
    public CartListExpandableAdapter(Activity context,Checkout checkout) {
        this.checkout = checkout;
        this.context = context;
        firstload = true;
        spinner1ok = new boolean[CartActivity.self_pickup.size()];
        receiverAddress = new boolean[CartActivity.enquiry.size()];
        receiverName = new boolean[CartActivity.enquiry.size()];
        receiverPhone = new boolean[CartActivity.enquiry.size()];
        // With no delivery items, no address field is ever shown, so the address is counted as
        // complete from the start.
        if(CartActivity.delivery.size()==0) addressok=true;

        if(CartActivity.receiver_name==null){
            CartActivity.receiver_name = new String[CartActivity.enquiry.size()];
        }
        // receiver_address is also recreated when it has length zero, unlike the name and phone
        // arrays, which are only recreated when null.
        if(CartActivity.receiver_address==null||CartActivity.receiver_address.length==0){
            CartActivity.receiver_address = new String[CartActivity.enquiry.size()];
        }
        if(CartActivity.receiver_phone==null){
            CartActivity.receiver_phone = new String[CartActivity.enquiry.size()];
        }

        // Fills orderCreate before any view is drawn, so the listeners below always find vendor
        // and product entries to write into.
        addproducts(checkout);
    }

    /**
     * Creates a vendor entry for each checkout vendor that owns at least one ticked cart item, in
     * checkout order. It then appends product entries section by section: self-pickup, enquiry,
     * charity, e-delivery. Delivery products are added later by DeliveryAdapter. Prices have "$"
     * and "," stripped, so "$1,200.50" is stored as "1200.50".
     */
    private void addproducts(Checkout checkout) {
        List<OrderCreate.Vendors> vendors = new ArrayList<>();
        for (Checkout.Vendors vendor : checkout.getVendors()) {
            // The inner scan stops at the first ticked item of this vendor, so each vendor gets at
            // most one entry however many of its items are ticked.
            for(int i=0;i<CartActivity.tickList(AppApplication.cart_list).size();i++){
                if(vendor.getVendor_id().equals(CartActivity.tickList(AppApplication.cart_list).get(i).get_vendor_id())){
                    vendors.add(new OrderCreate.Vendors(vendor.getVendor_id(), null, null, null, null, null, null, null, null, null, null, null, null, null));
                    break;
                }
            }
        }
        // From here on every lookup by vendor id goes through this list, so a vendor left out
        // above silently drops all of its products.
        CartActivity.orderCreate.setVendors(vendors);

        // Self-pickup items are appended to their vendor's entry in list order. The branch spinner
        // relies on this order when it matches the n-th self-pickup item of a product id to the
        // n-th product entry with that id.
        for (int i = 0; i < CartActivity.orderCreate.getVendors().size();i++){
            for (int j = 0; j < CartActivity.self_pickup.size(); j++){
                if(CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(CartActivity.self_pickup.get(j).get_vendor_id()))
                    CartActivity.orderCreate.getVendors().get(i).addProduct(new OrderCreate.Vendors.Products(CartActivity.self_pickup.get(j).get_product_id(), CartActivity.self_pickup.get(j).getIsdelivey(), null,
                            null, CartActivity.self_pickup.get(j).getSelect_options(), CartActivity.self_pickup.get(j).get_quantity(), CartActivity.self_pickup.get(j).getPay_price().replace("$", "").replace(",", ""),
                            CartActivity.self_pickup.get(j).getPromotion_code(), CartActivity.self_pickup.get(j).isProcode_price()));
            }
        }

        // Enquiry items follow the same pattern. setAddress, setName and setPhone later find these
        // entries by vendor id and product id.
        for (int i = 0; i < CartActivity.orderCreate.getVendors().size();i++){
            for (int j = 0; j < CartActivity.enquiry.size(); j++){
                if(CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(CartActivity.enquiry.get(j).get_vendor_id()))
                    CartActivity.orderCreate.getVendors().get(i).addProduct(new OrderCreate.Vendors.Products(CartActivity.enquiry.get(j).get_product_id(), CartActivity.enquiry.get(j).getIsdelivey(), null,
                            null, CartActivity.enquiry.get(j).getSelect_options(), CartActivity.enquiry.get(j).get_quantity(), CartActivity.enquiry.get(j).getPay_price().replace("$", "").replace(",", ""),
                            CartActivity.enquiry.get(j).getPromotion_code(), CartActivity.enquiry.get(j).isProcode_price()));
            }
        }

        // Charity items are appended the same way; no receiver or branch data is ever attached to
        // them here.
        for (int i = 0; i < CartActivity.orderCreate.getVendors().size();i++){
            for (int j = 0; j < CartActivity.charity.size(); j++){
                if(CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(CartActivity.charity.get(j).get_vendor_id()))
                    CartActivity.orderCreate.getVendors().get(i).addProduct(new OrderCreate.Vendors.Products(CartActivity.charity.get(j).get_product_id(), CartActivity.charity.get(j).getIsdelivey(), null,
                            null, CartActivity.charity.get(j).getSelect_options(), CartActivity.charity.get(j).get_quantity(), CartActivity.charity.get(j).getPay_price().replace("$", "").replace(",", ""),
                            CartActivity.charity.get(j).getPromotion_code(), CartActivity.charity.get(j).isProcode_price()));
            }
        }

        // E-delivery items come last; like charity items, they carry only product, options,
        // quantity, price and promotion data.
        for (int i = 0; i < CartActivity.orderCreate.getVendors().size();i++){
            for (int j = 0; j < CartActivity.edelivery.size(); j++){
                if(CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(CartActivity.edelivery.get(j).get_vendor_id()))
                    CartActivity.orderCreate.getVendors().get(i).addProduct(new OrderCreate.Vendors.Products(CartActivity.edelivery.get(j).get_product_id(), CartActivity.edelivery.get(j).getIsdelivey(), null,
                            null, CartActivity.edelivery.get(j).getSelect_options(), CartActivity.edelivery.get(j).get_quantity(), CartActivity.edelivery.get(j).getPay_price().replace("$", "").replace(",", ""),
                            CartActivity.edelivery.get(j).getPromotion_code(), CartActivity.edelivery.get(j).isProcode_price()));
            }
        }
    }

    @Override
    public int getGroupCount() {
        // The count is fixed: empty sections still exist as groups and draw the blank layout.
        return 5;
    }

    @Override
    public int getChildrenCount(int i) {
        // Group 0 has a single child, the nested delivery list, which holds every delivery vendor
        // and item. Other groups have one child per item.
        if (i == 0)
            return 1;
        else if(i==1)
            return CartActivity.self_pickup.size();
        else if(i==2)
            return CartActivity.enquiry.size();
        else if(i==3)
            return CartActivity.charity.size();
        else if(i==4)
            return CartActivity.edelivery.size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int i) {
        // These labels are only what getGroup returns; the headers drawn in getGroupView take
        // their text from string resources instead.
        if (i == 0)
            return "Delivery";
        else if(i==1)
            return "Self-Pickup";
        else if(i==2)
            return "Enquiry";
        else if(i==3)
            return "Charity";
        else if(i==4)
            return "EDelivery";
        else
            return null;
    }

    @Override
    public Object getChild(int itempos, int shopemos) {
        if (itempos == 0) {
            return CartActivity.delivery;
        } else if(itempos ==1){
            return CartActivity.self_pickup;
        }else if(itempos ==2){
            return CartActivity.enquiry;
        }else if(itempos ==3){
            return CartActivity.charity;
        }else if(itempos ==4){
            return CartActivity.edelivery;
        }else
            return null;
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are just their positions.
        return i;
    }

    @Override
    public long getChildId(int itempos, int shopemos) {
        return shopemos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int itempos, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(itempos==0){
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(CartActivity.delivery.size()>0){
                convertView = layoutInflater.inflate(R.layout.cart_step2_customer_contact_delivery, viewGroup, false);

                holder.name = (EditText) convertView.findViewById(R.id.name);
                holder.phone = (EditText) convertView.findViewById(R.id.telephone);
                holder.address_checkbox = convertView.findViewById(R.id.address_checkbox);
                // The checkbox only mirrors its state into CartActivity.isAddressChecked; the
                // adapter never reads that value back except to restore the box.
                holder.address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        CartActivity.isAddressChecked = b;
                    }
                });
                holder.address = (EditText) convertView.findViewById(R.id.address);
                // The watcher is attached before setText at the end of this block. The restored
                // address therefore passes through afterTextChanged at once, setting addressok and
                // orderCreate's shipping address without the user typing.
                holder.address.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty string clears addressok, so deleting the address makes
                        // ispage3AllDown return false again.
                        if(editable.toString().isEmpty()){
                            addressok=false;
                        }else{
                            addressok=true;
                        }
                        CartActivity.shipping_address=editable.toString();
                        CartActivity.orderCreate.setShipping_address(CartActivity.shipping_address);
                    }
                });
                // Restores the last address; through the watcher above this also re-sets addressok
                // after a redraw.
                holder.address.setText(CartActivity.shipping_address);

                holder.name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if(editable.toString().isEmpty())name_ok=false;else name_ok=true;
                        CartActivity.customer_name = editable.toString();
                        CartActivity.orderCreate.setCustomer_name(editable.toString());
                    }
                });
                // Prefills from the first user record. Because the watcher is already attached,
                // name_ok and orderCreate's customer name are set by this call.
                holder.name.setText(UserActivity.usermsg.get(0).getFirstname());

                holder.phone.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if(editable.toString().isEmpty())phone_ok=false;else phone_ok=true;
                        CartActivity.customer_telephone = editable.toString();
                        CartActivity.orderCreate.setCustomer_telephone(editable.toString());
                    }
                });
                // Same for the phone: the watcher records it in CartActivity and orderCreate right
                // away.
                holder.phone.setText(UserActivity.usermsg.get(0).getTelephone());

                // If any prefilled field is empty, the checkbox row is hidden and the box forced
                // on, with CartActivity.isAddressChecked set to true. Otherwise the box shows the
                // saved value. setChecked fires the listener above, so the static is written in
                // both branches.
                if(TextUtils.isEmpty(holder.name.getText().toString()) || TextUtils.isEmpty(holder.phone.getText().toString()) || TextUtils.isEmpty(holder.address.getText().toString())){
                    LinearLayout checkbox_layout = convertView.findViewById(R.id.checkbox_layout);
                    checkbox_layout.setVisibility(View.GONE);
                    holder.address_checkbox.setChecked(true);
                    CartActivity.isAddressChecked = true;
                }else{
                    holder.address_checkbox.setChecked(CartActivity.isAddressChecked);
                }
            } else {
                // Recording the blank state here lets later groups see that group 0 has no contact
                // fields.
                convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
                isGroupBlank[0]=true;
            }

        }else if(itempos == 1){
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Self-pickup header. Contact fields are shown only when every earlier group was
            // recorded blank. For example, if delivery is empty, isGroupBlank[0] is true, so
            // isPreviousGroupBlank(1) returns true and the fields appear here and only here.
            if(CartActivity.self_pickup.size()>0){
                convertView = layoutInflater.inflate(R.layout.cart_step2_customer_contact_pickup, viewGroup, false);
                holder.ShippingGroup = convertView.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.selfpick));
                // This check reads flags set when earlier headers were drawn; a header drawn
                // before its predecessors would see false and leave its fields hidden.
                if (isPreviousGroupBlank(1)) {
                    customerInfo(holder, convertView);
                }
            } else{
                convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
                isGroupBlank[1]=true;
            }
        }else if(itempos == 2){
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Enquiry header: the fields appear only if both delivery and self-pickup were drawn
            // blank.
            if(CartActivity.enquiry.size()>0){
                convertView = layoutInflater.inflate(R.layout.cart_step2_customer_contact_pickup, viewGroup, false);
                holder.ShippingGroup = convertView.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.inquire));
                if (isPreviousGroupBlank(2)) {
                    customerInfo(holder, convertView);
                }
            } else{
                convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
                isGroupBlank[2]=true;
            }
        } else if(itempos == 3) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Charity header, with the same first-non-empty-group rule over groups 0 to 2.
            if (CartActivity.charity.size() > 0) {
                convertView = layoutInflater.inflate(R.layout.cart_step2_customer_contact_pickup, viewGroup, false);
                holder.ShippingGroup = (TextView) convertView.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.donate));
                if (isPreviousGroupBlank(3)) {
                    customerInfo(holder, convertView);
                }
            } else {
                convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
                isGroupBlank[3] = true;
            }
        }else if(itempos == 4){
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // E-delivery header: contact fields appear only when all four earlier groups were
            // blank.
            if(CartActivity.edelivery.size()>0){
                convertView = layoutInflater.inflate(R.layout.cart_step2_customer_contact_pickup, viewGroup, false);
                holder.ShippingGroup = convertView.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.edelivery));
                if (isPreviousGroupBlank(4)) {
                    customerInfo(holder, convertView);
                }
            } else{
                convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
                isGroupBlank[4]=true;
            }
        }else{
            // Positions outside 0 to 4 draw an empty layout; no holder is created.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int itempos, final int shopemos, boolean b, View convertView, ViewGroup viewGroup) {
        // The single delivery child is a whole nested expandable list. It gets a fresh
        // DeliveryAdapter on every call, and firstload keeps that from adding products to
        // orderCreate twice.
        if(itempos ==0 && CartActivity.delivery.size()>0){
            CustomExpListView SecondLevelexplv;
            SecondLevelexplv = new CustomExpListView(context);
            DeliveryAdapter deliveryAdapter = new DeliveryAdapter(CartActivity.delivery);

            // Every vendor group is expanded and the indicator removed, so vendor headers and
            // products always show together with nothing to tap open.
            SecondLevelexplv.setGroupIndicator(null);
            SecondLevelexplv.setAdapter(deliveryAdapter);
            for (int i=0;i<deliveryAdapter.getGroupCount();i++){
                SecondLevelexplv.expandGroup(i);
            }
            convertView = SecondLevelexplv;
        }else if(itempos ==1 && CartActivity.self_pickup.size()>0){
            ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_detail_pickup, viewGroup, false);

            holder.productname = (TextView) convertView.findViewById(R.id.productname);
            holder.productprice = (TextView) convertView.findViewById(R.id.price);
            holder.spinner = (Spinner) convertView.findViewById(R.id.whicharea);
            holder.ShopAddress = (TextView) convertView.findViewById(R.id.address);
            holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
            holder.delete = (Button) convertView.findViewById(R.id.delete);

            holder.productname.setText(CartActivity.self_pickup.get(shopemos).get_product_name());

            AsynImageLoader asynImageLoader = new AsynImageLoader();
            // The image URL is the main server URL with the item's thumb path appended.
            asynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + CartActivity.self_pickup.get(shopemos).get_thumb());

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through a confirmation dialog; nothing is removed until the
                    // user confirms.
                    dialog(shopemos);
                }
            });

            // Line total is the unit price without "$" and ",", times quantity. For example,
            // "$1,050" with quantity "2" gives 2100. Non-numeric text makes Float.valueOf or
            // Integer.valueOf throw.
            holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(CartActivity.self_pickup.get(shopemos).getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.self_pickup.get(shopemos).get_quantity())));


            // Spinner position i maps to branchid[i - 1], because position 0 of the spinner list
            // is the "please select" placeholder.
            final String[] branchid = getBranchid(CartActivity.self_pickup.get(shopemos).get_product_id());
            List<String> branchnames = getaddressfromBranchid(branchid,CartActivity.self_pickup.get(shopemos).get_vendor_id());
            //设置要显示的数据
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_dropdown_box2, branchnames);
            //绑定数据
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A real branch marks this item complete, even when no address is found for it
                    // below.
                    if (i > 0) {
                        spinner1ok[shopemos] = true;
                        // The address is looked up among the vendor's pickup entries; when none
                        // matches it is null and orderCreate is left unchanged.
                        String address = getBranchAddressfromId(branchid[i - 1],CartActivity.self_pickup.get(shopemos).get_vendor_id());
                        if (address != null) {
                            holder.ShopAddress.setText(address);
                            int nowindex = 0;
                            // index counts earlier self-pickup items with the same product id.
                            // Example: two entries of product P at positions 0 and 3; position 3
                            // gets index 1, so the second matching product entry below receives
                            // the branch.
                            int index = productIdindex(shopemos);
                            for (int j=0; j < CartActivity.orderCreate.getVendors().size(); j++){
                                if(CartActivity.orderCreate.getVendors().get(j).getVendor_id().equals(CartActivity.self_pickup.get(shopemos).get_vendor_id()))
                                    for (int k = 0; k < CartActivity.orderCreate.getVendors().get(j).getProducts().size(); k++){
                                        // Only product entries whose shipping method is 1 and
                                        // whose id matches are counted, so items of the same
                                        // product in other sections do not shift the count.
                                        if(CartActivity.orderCreate.getVendors().get(j).getProducts().get(k).getShipping_method()==1&&CartActivity.orderCreate.getVendors().get(j).getProducts().get(k).getProduct_id().equals(CartActivity.self_pickup.get(shopemos).get_product_id())){
                                            if(nowindex==index){
                                                // Saved under "productId_n" so getselfindex can
                                                // restore the same branch when the row is redrawn.
                                                CartActivity.spinnerselect.put(CartActivity.self_pickup.get(shopemos).get_product_id() + "_" + nowindex, i);
                                                CartActivity.orderCreate.getVendors().get(j).getProducts().get(k).setBranch_id(branchid[i - 1]);
                                                CartActivity.orderCreate.getVendors().get(j).getProducts().get(k).setBranch_address(address);
                                                // This break only ends the product scan of the
                                                // current vendor entry; the vendor loop keeps going.
                                                break;
                                            }else{
                                                nowindex++;
                                            }
                                        }
                                    }
                            }
                        }
                    }else{
                        // Going back to the placeholder marks the item incomplete, but the branch
                        // already written to orderCreate stays.
                        spinner1ok[shopemos] = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The listener is attached before the adapter and selection are set, so restoring the
            // saved position also runs the listener and re-applies the flag and branch.
            holder.spinner.setAdapter(adapter);
            holder.spinner.setSelection(getselfindex(CartActivity.self_pickup.get(shopemos).get_product_id(),productIdindex(shopemos)));

        } else if (itempos == 2 && CartActivity.enquiry.size() > 0) {
            ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_detail_enquiry, viewGroup, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
            holder.productname = (TextView) convertView.findViewById(R.id.productname);
            holder.address = (EditText) convertView.findViewById(R.id.address);
            holder.name = (EditText) convertView.findViewById(R.id.receivername);
            holder.phone = (EditText) convertView.findViewById(R.id.receiverphone);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // enquirydialog removes from the enquiry list's matching cart entry, not the
                    // self-pickup one.
                    enquirydialog(shopemos);
                }
            });
            holder.productprice = (TextView) convertView.findViewById(R.id.price);

            AsynImageLoader asynImageLoader = new AsynImageLoader();
            asynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + CartActivity.enquiry.get(shopemos).get_thumb());

            holder.productname.setText(CartActivity.enquiry.get(shopemos).get_product_name());
            holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(CartActivity.enquiry.get(shopemos).getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.enquiry.get(shopemos).get_quantity())));
            // Each receiver watcher is attached before its setText, so restoring saved text
            // refills the flag and orderCreate after a redraw.
            holder.address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().isEmpty())
                        receiverAddress[shopemos] = false;
                    else receiverAddress[shopemos] = true;
                    CartActivity.receiver_address[shopemos] = editable.toString();
                    // setAddress updates every product entry of this vendor with this id. Two
                    // enquiry items of the same product therefore share whichever address was
                    // typed last in orderCreate, while the CartActivity array keeps them separate.
                    setAddress(CartActivity.enquiry.get(shopemos).get_vendor_id(),CartActivity.enquiry.get(shopemos).get_product_id(),CartActivity.receiver_address[shopemos]);
                }
            });
            // A null entry (nothing typed yet) shows an empty field; the watcher then leaves the
            // flag false.
            holder.address.setText(CartActivity.receiver_address[shopemos]);
            holder.name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().isEmpty()) receiverName[shopemos] = false;
                    else receiverName[shopemos] = true;
                    CartActivity.receiver_name[shopemos] = editable.toString();
                    // The name goes to the matching orderCreate products the same way as the
                    // address.
                    setName(CartActivity.enquiry.get(shopemos).get_vendor_id(),CartActivity.enquiry.get(shopemos).get_product_id(),CartActivity.receiver_name[shopemos]);
                }
            });
            holder.name.setText(CartActivity.receiver_name[shopemos]);
            holder.phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().isEmpty())
                        receiverPhone[shopemos] = false;
                    else receiverPhone[shopemos] = true;
                    CartActivity.receiver_phone[shopemos] = editable.toString();
                    // The phone is written through setPhone the same way.
                    setPhone(CartActivity.enquiry.get(shopemos).get_vendor_id(),CartActivity.enquiry.get(shopemos).get_product_id(),CartActivity.receiver_phone[shopemos]);
                }
            });
            holder.phone.setText(CartActivity.receiver_phone[shopemos]);

        } else if (itempos == 3 && CartActivity.charity.size() > 0) {
            ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_detail_charity, viewGroup, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
            holder.productname = (TextView) convertView.findViewById(R.id.productname);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    charitydialog(shopemos);
                }
            });
            holder.productprice = (TextView) convertView.findViewById(R.id.price);

            AsynImageLoader asynImageLoader = new AsynImageLoader();
            asynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + CartActivity.charity.get(shopemos).get_thumb());

            holder.productname.setText(CartActivity.charity.get(shopemos).get_product_name());
            holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(CartActivity.charity.get(shopemos).getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.charity.get(shopemos).get_quantity())));

        } else if (itempos == 4 && CartActivity.edelivery.size() > 0) {
            ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_delivery_product_detail, viewGroup, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
            holder.productname = (TextView) convertView.findViewById(R.id.productname);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edeliverydialog(shopemos);
                }
            });
            holder.productprice = (TextView) convertView.findViewById(R.id.price);

            AsynImageLoader asynImageLoader = new AsynImageLoader();
            asynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + CartActivity.edelivery.get(shopemos).get_thumb());

            holder.productname.setText(CartActivity.edelivery.get(shopemos).get_product_name());
            holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(CartActivity.edelivery.get(shopemos).getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.edelivery.get(shopemos).get_quantity())));

        } else{
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.blanklayout, viewGroup, false);
        }
        return convertView;
    }

    /**
     * Scans every vendor entry; every product under the matching vendor with the same id gets the
     * phone. No match changes nothing.
     */
    private void setPhone(String vendor_id,String product_id,String receiver_phone) {
        for (OrderCreate.Vendors vendors : CartActivity.orderCreate.getVendors()){
            if(vendor_id.equals(vendors.getVendor_id()))
                for (OrderCreate.Vendors.Products products : vendors.getProducts()){
                    if(product_id.equals(products.getProduct_id()))
                        products.setReceiver_phone(receiver_phone);
                }
        }
    }

    /**
     * The receiver address is stored as the product's installation address.
     */
    private void setAddress(String vendor_id,String product_id,String receiver_address) {
        for (OrderCreate.Vendors vendors : CartActivity.orderCreate.getVendors()){
            if(vendor_id.equals(vendors.getVendor_id()))
            for (OrderCreate.Vendors.Products products : vendors.getProducts()){
                if(product_id.equals(products.getProduct_id()))
                    products.setInstallation_address(receiver_address);
            }
        }
    }

    /**
     * Same matching rule as setPhone, writing the receiver name.
     */
    private void setName(String vendor_id,String product_id,String receiver_name) {
        for (OrderCreate.Vendors vendors : CartActivity.orderCreate.getVendors()){
            if(vendor_id.equals(vendors.getVendor_id()))
            for (OrderCreate.Vendors.Products products : vendors.getProducts()){
                if(product_id.equals(products.getProduct_id()))
                    products.setReceiver_name(receiver_name);
            }
        }
    }

    /**
     * Counts self-pickup entries before index that share its product id. Example: ids [A, B, A, A]
     * and index 3 give 2.
     */
    private int productIdindex(int index) {
        int sum=0;
        for (int i=0;i<index;i++){
            if (CartActivity.self_pickup.get(i).get_product_id().equals(CartActivity.self_pickup.get(index).get_product_id()))
                sum++;
        }
        return sum;
    }

    /**
     * Returns the saved branch position, or 0 (the placeholder) when this product occurrence has
     * none yet.
     */
    private int getselfindex(String get_product_id, int index) {
        if (CartActivity.spinnerselect.containsKey(get_product_id + "_" + index))
            return CartActivity.spinnerselect.get(get_product_id + "_" + index);
        else
            return 0;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    //获取当前商品id的门店id
    private String[] getBranchid(String get_product_id) {
        String[] branch_id = null;
        for (int i = 0; i<checkout.getProducts().size();i++){
            if(checkout.getProducts().get(i).getProduct_id().equals(get_product_id)){
                branch_id = new String[checkout.getProducts().get(i).getBranch().size()];
                for (int j = 0;j<checkout.getProducts().get(i).getBranch().size();j++)
                    branch_id[j] = checkout.getProducts().get(i).getBranch().get(j).getBranch_id();
            }
        }
        return branch_id;
    }

    //根据门店id获取门店名称
    private List<String> getaddressfromBranchid(String[] branch_id, String vendor_id) {
        List<String> address = new ArrayList<>();
        address.add(context.getString(R.string.pleaseselect));
        for (Checkout.Vendors vendors : checkout.getVendors()){
            if (vendors.getVendor_id().equals(vendor_id)){
                for (int i = 0; i < branch_id.length;i++){
                    for (Checkout.Vendors.Pickup pickup : vendors.getPickup()){
                        if(pickup.getBranch_id().equals(branch_id[i]))
                            address.add(pickup.getBranch_name());
                    }
                }
            }
        }
        return address;
    }

    //根据门店id获取门店地址
    private String getBranchAddressfromId(String branch_id, String vendor_id) {
        for (Checkout.Vendors vendors : checkout.getVendors()){
            if (vendors.getVendor_id().equals(vendor_id)){
                for (Checkout.Vendors.Pickup pickup : vendors.getPickup()){
                    if(pickup.getBranch_id().equals(branch_id))
                        return pickup.getBranch_address();
                }
            }
        }
        return null;
    }

    /**
     * ANDs the blank flags of all groups before itempos; with itempos 0 the loop is empty and the
     * result is true. Example: flags [true, false, …] and itempos 2 give false.
     */
    private boolean isPreviousGroupBlank(int itempos){
        boolean temp = true;
        for (int i = 0; i < itempos; i++){
            temp = temp && isGroupBlank[i];
        }
        return temp;
    }

    /**
     * Makes the hidden contact block visible and wires name and phone the same way as the delivery
     * header, without an address field. The checkbox row is hidden only when name or phone is
     * empty.
     */
    private void customerInfo(ViewHolder holder, View convertView){
        LinearLayout line2 = (LinearLayout) convertView.findViewById(R.id.customer_info_layout);
        line2.setVisibility(View.VISIBLE);

        holder.name = (EditText) convertView.findViewById(R.id.name);
        holder.phone = (EditText) convertView.findViewById(R.id.telephone);
        holder.address_checkbox = convertView.findViewById(R.id.address_checkbox);
        holder.address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CartActivity.isAddressChecked = b;
            }
        });

        holder.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().isEmpty())name_ok=false;else name_ok=true;
                CartActivity.customer_name = editable.toString();
                CartActivity.orderCreate.setCustomer_name(editable.toString());
            }
        });
        // The watcher is attached first, so this prefill sets name_ok and orderCreate's customer
        // name immediately.
        holder.name.setText(UserActivity.usermsg.get(0).getFirstname());

        holder.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().isEmpty())phone_ok=false;else phone_ok=true;
                CartActivity.customer_telephone = editable.toString();
                CartActivity.orderCreate.setCustomer_telephone(editable.toString());
            }
        });
        holder.phone.setText(UserActivity.usermsg.get(0).getTelephone());

        if(TextUtils.isEmpty(holder.name.getText().toString()) || TextUtils.isEmpty(holder.phone.getText().toString())){
            LinearLayout checkbox_layout = convertView.findViewById(R.id.checkbox_layout);
            checkbox_layout.setVisibility(View.GONE);
            holder.address_checkbox.setChecked(true);
            CartActivity.isAddressChecked = true;
        }else{
            holder.address_checkbox.setChecked(CartActivity.isAddressChecked);
        }
    }

    /**
     * A plain bundle of view references, filled per call and never stored as a view tag; each
     * branch uses only the fields its layout has.
     */
    private static class ViewHolder {
        private TextView shopname;
        private Spinner deliveryarea;
        private Spinner b2b_delivery_date;
        private Spinner b2b_delivery_time;
        private TextView shippingfee;
        private TextView productname;
        private EditText shipping_remark;
        private ImageView imageView;
        private Spinner spinner;
        private TextView productprice;
        private TextView ShopAddress;
        private EditText address;
        private EditText name;
        private EditText phone;
        private Button delete;
        private TextView ShippingGroup;
        private LinearLayout b2b_options_layout;
        private CheckBox address_checkbox;
    }

    /**
     * Confirmation for deleting a self-pickup item. The first button only closes the dialog; the
     * second closes it, removes the matching cart entry and reloads the step.
     */
    protected void dialog(final int pos) {
        View.OnClickListener listener1 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                // The size check keeps the confirm handler from indexing an empty list.
                if (CartActivity.self_pickup.size()>0) {
                    // getItemPos turns the row position into the item's rank among entries with
                    // the same product id. RemoveFromApp uses that rank to pick which matching
                    // cart entry with the same delivery flag to remove.
                    RemoveFromApp(CartActivity.self_pickup.get(pos).get_product_id(),CartActivity.self_pickup.get(pos).getIsdelivey(), getItemPos(CartActivity.self_pickup,CartActivity.self_pickup.get(pos).get_product_id(),pos));
                    refreashpage3();
                }
            }
        };
        AppApplication.dialogtwoChoose(context,context.getString(R.string.confirmdeleteorder)+"？", context.getString(R.string.abort), context.getString(R.string.confirm), listener1, listener2);
    }

    /**
     * Starts from pos and subtracts one for each earlier entry with a different id, leaving the
     * count of earlier entries that share the id. Example: [A, B, A] with pos 2 gives 2 - 1 = 1,
     * the second A.
     */
    private int getItemPos(ArrayList<Items> itemses, String get_product_id, int pos) {
        for(int i=0, n=pos;i<n;i++){
            if(itemses.get(i).get_product_id().equals(get_product_id) == false){
                pos--;
            }
        }
        return pos;
    }

    /**
     * Same flow for enquiry rows, ranking the item within CartActivity.enquiry.
     */
    protected void enquirydialog(final int pos) {
        View.OnClickListener listener1 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                if (CartActivity.enquiry.size()>0) {
                    RemoveFromApp(CartActivity.enquiry.get(pos).get_product_id(), CartActivity.enquiry.get(pos).getIsdelivey(), getItemPos(CartActivity.enquiry,CartActivity.enquiry.get(pos).get_product_id(),pos));
                    refreashpage3();
                }
            }
        };
        AppApplication.dialogtwoChoose(context,context.getString(R.string.confirmdeleteorder)+"？", context.getString(R.string.abort), context.getString(R.string.confirm), listener1, listener2);
    }

    /**
     * Same flow for e-delivery rows.
     */
    protected void edeliverydialog(final int pos) {
        View.OnClickListener listener1 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                if (CartActivity.edelivery.size()>0) {
                    RemoveFromApp(CartActivity.edelivery.get(pos).get_product_id(), CartActivity.edelivery.get(pos).getIsdelivey(), getItemPos(CartActivity.edelivery,CartActivity.edelivery.get(pos).get_product_id(),pos));
                    refreashpage3();
                }
            }
        };
        AppApplication.dialogtwoChoose(context,context.getString(R.string.confirmdeleteorder)+"？", context.getString(R.string.abort), context.getString(R.string.confirm), listener1, listener2);
    }

    /**
     * Same flow for charity rows.
     */
    protected void charitydialog(final int pos) {
        View.OnClickListener listener1 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {  //要执行的方法
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                if (CartActivity.charity.size()>0) {
                    RemoveFromApp(CartActivity.charity.get(pos).get_product_id(), CartActivity.charity.get(pos).getIsdelivey(), getItemPos(CartActivity.charity,CartActivity.charity.get(pos).get_product_id(),pos));
                    refreashpage3();
                }
            }
        };
        AppApplication.dialogtwoChoose(context,context.getString(R.string.confirmdeleteorder)+"？", context.getString(R.string.abort), context.getString(R.string.confirm), listener1, listener2);
    }

    /**
     * Reloads the step only while the cart still has items; with an empty cart nothing is reloaded
     * here.
     */
    protected void refreashpage3() {

        if (!CartActivity.cartIsEmpty(context)) {
            CartActivity.loadstep3(context);
        }

    }

    // Removes the pos-th cart entry matching the product id and delivery type
    protected void RemoveFromApp(String get_product_id,int catchstatus, int pos) {
        // Walks cart_list in order, counting entries with the same id and delivery flag, and
        // removes the one whose count equals pos. If fewer match, nothing is removed.
        int thissum = 0;
        for(int i=0;i<AppApplication.cart_list.size();i++){
            if(AppApplication.cart_list.get(i).get_product_id().equals(get_product_id)&&AppApplication.cart_list.get(i).getIsdelivey()==catchstatus){
                if(thissum==pos){
                    AppApplication.cart_list.remove(i);
                    // Returning right after the removal keeps the loop from reading the shifted
                    // list.
                    return;
                }
                thissum++;
            }
        }
    }

    /**
     * Nested adapter shown as group 0's child. Its groups are delivery vendors in first-seen
     * order, each holding that vendor's delivery items. It prices shipping for each vendor's
     * chosen rule and writes the result into orderCreate.
     */
    public class DeliveryAdapter extends BaseExpandableListAdapter {
        private List<List<Items>> items = new ArrayList<>();

        /**
         * Items are grouped first, because both the spinner2ok size and the products added to
         * orderCreate depend on the groups.
         */
        public DeliveryAdapter(List<Items> deliveryitems) {
            dividedbyShop(deliveryitems);
            // Replaces the outer adapter's array on every construction, so earlier delivery
            // completion flags are reset to false until the spinners fire again.
            spinner2ok = new boolean[items.size()];
            if(firstload){
                addproductToVendor(items);
                firstload = false;
            }
        }

        /**
         * Appends each group's items to the vendor entry whose id matches the group's first item.
         * Groups whose vendor has no entry add nothing.
         */
        private void addproductToVendor(List<List<Items>> items) {
            for(List<Items> item : items) {
                for (int j=0; j < CartActivity.orderCreate.getVendors().size(); j++){
                    if(CartActivity.orderCreate.getVendors().get(j).getVendor_id().equals(item.get(0).get_vendor_id()))
                        for (int i = 0; i < item.size(); i++) {
                            CartActivity.orderCreate.getVendors().get(j).addProduct(new OrderCreate.Vendors.Products(item.get(i).get_product_id(), item.get(i).getIsdelivey(), null,
                                    null, item.get(i).getSelect_options(), item.get(i).get_quantity(), item.get(i).getPay_price().replace("$", "").replace(",", ""),
                                    item.get(i).getPromotion_code(), item.get(i).isProcode_price()));
                        }
                }
            }
        }

        /**
         * Groups items by vendor in first-seen order. Example: vendors [V1, V2, V1] give [[item0,
         * item2], [item1]].
         */
        private void dividedbyShop(List<Items> deliveryitems) {
            for (Items deliveryitem : deliveryitems){
                if(!isexist(deliveryitem.get_vendor_id())){
                    List<Items> temp = new ArrayList<>();
                    temp.add(deliveryitem);
                    items.add(temp);
                }else{
                    for(int i=0;i<items.size();i++){
                        if(items.get(i).size()>0&&items.get(i).get(0).get_vendor_id().equals(deliveryitem.get_vendor_id()))
                            items.get(i).add(deliveryitem);
                    }
                }
            }
        }

        /**
         * True when some group's first item already has this vendor id; groups are never empty
         * once created.
         */
        private boolean isexist(String get_vendor_id) {
            for (List<Items> tempitems : items){
                if(tempitems.size()>0&&tempitems.get(0).get_vendor_id().equals(get_vendor_id)) return true;
            }
            return false;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return items.get(i).size();
        }

        @Override
        public Object getGroup(int i) {
            return items.get(i);
        }

        @Override
        public Object getChild(int groupPosition, int shopemos) {
            return items.get(groupPosition).get(shopemos);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int shopemos) {
            return shopemos;
        }

        @Override
        public boolean hasStableIds() {
            // Group ids here are positions in a list rebuilt on every construction.
            return false;
        }

        /**
         * Vendor header with name, shipping-rule spinner and fee. With add-on items in the cart,
         * group 0 is handled separately. Other groups may also show the b2b date, time and remark
         * options.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_delivery_option, viewGroup, false);
            // Forces the header to screen width, since it sits inside a nested list.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
            holder.deliveryarea = (Spinner) convertView.findViewById(R.id.whicharea);
            holder.shippingfee = (TextView) convertView.findViewById(R.id.shippingfee);
            holder.b2b_options_layout = (LinearLayout) convertView.findViewById(R.id.b2b_options_layout);
            // With add-on items in the cart, the first vendor group is theirs: it gets the add-on
            // title, and any non-placeholder choice marks it complete and shows a zero fee.
            if(groupPosition==0 && !AppApplication.AOI_list.isEmpty()) {
                holder.shopname.setText(context.getString(R.string.add_on_item_title));
                final List<String> description;
                // Options come from the vendor of the group's first item: the placeholder followed
                // by that vendor's delivery rule descriptions.
                description = grabshippingtype(items.get(0).get(0).get_vendor_id());
                //设置要显示的数据
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2, description);
                //绑定数据
                holder.deliveryarea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if(i>0){
                            spinner2ok[groupPosition]=true;
                            // Only the total is refreshed here. This path does not call
                            // onDeliveryAreaSelected, so no shipping fee or rule is written to
                            // orderCreate for this group.
                            CartActivity.totalprice.setText(CartActivity.gettotalprice());
                            holder.shippingfee.setText(NumberFormat.convertFloatToPrice(0));
                        }else{
                            spinner2ok[groupPosition]=false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No saved selection is restored for this group, so after each redraw it starts on
                // the placeholder and is incomplete until chosen again.
                holder.deliveryarea.setAdapter(adapter);
            }else if(items.get(groupPosition).size()>0) {
                // Index into checkout vendors; a negative value hides the b2b options. The check
                // does not depend on groupPosition, so when the index is found every regular
                // delivery group shows the options.
                int ital_index = CartActivity.getItalMenuVendorIndex(checkout);
                if(ital_index > -1){
                    holder.b2b_delivery_date = (Spinner) convertView.findViewById(R.id.delivery_date);
                    holder.b2b_delivery_time = (Spinner) convertView.findViewById(R.id.delivery_time);
                    holder.shipping_remark = (EditText) convertView.findViewById(R.id.shipping_remark);
                    // The remark is restored before its watcher is attached, so this setText does
                    // not re-run the watcher.
                    holder.shipping_remark.setText(CartActivity.shipping_remark);
                    //set times spinner
                    List<String> time_list = new ArrayList<>();
                    // The time spinner lists the time strings from that vendor's delivery needs,
                    // in the given order.
                    for (Checkout.Vendors.DeliveryNeedEntity.TimeEntity timeEntity : checkout.getVendors().get(ital_index).getDelivery_need().getTime()){
                        time_list.add(timeEntity.getTime());
                    }
                    final B2bDeliverySpinnerAdapter date_adapter = new B2bDeliverySpinnerAdapter(context, R.layout.simple_dropdown_box2, checkout.getVendors().get(ital_index).getDelivery_need().getDate());

                    ArrayAdapter<String> time_adapter = new ArrayAdapter<>(context, R.layout.simple_dropdown_box2, time_list);
                    holder.b2b_delivery_date.setAdapter(date_adapter);
                    holder.b2b_delivery_time.setAdapter(time_adapter);

                    // Saved positions use the fixed keys "delivery_date" and "delivery_time",
                    // shared by every group that shows these spinners.
                    if(CartActivity.spinnerselect.containsKey("delivery_date")){
                        holder.b2b_delivery_date.setSelection(CartActivity.spinnerselect.get("delivery_date"));
                    }
                    if(CartActivity.spinnerselect.containsKey("delivery_time")){
                        holder.b2b_delivery_time.setSelection(CartActivity.spinnerselect.get("delivery_time"));
                    }

                    // Position of the same vendor in orderCreate's vendor list; the listeners
                    // below write only when it is non-negative.
                    final int ital_vendor_index = CartActivity.getItalMenuVendorIndexFromOrderCreate();

                    holder.b2b_delivery_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(ital_vendor_index > -1) {
                                CartActivity.spinnerselect.put("delivery_date",position);
                                // Picking a date sets the vendor's delivery date, its extra
                                // shipping (the date's price as text) and its special needs.
                                CartActivity.orderCreate.getVendors().get(ital_vendor_index).setDelivery_date(checkout.getVendors().get(ital_index).getDelivery_need().getDate().get(position).getDate());
                                CartActivity.orderCreate.getVendors().get(ital_vendor_index).setExtra_shipping(Float.toString(checkout.getVendors().get(ital_index).getDelivery_need().getDate().get(position).getPrice()));
                                CartActivity.orderCreate.getVendors().get(ital_vendor_index).setSpecial_needs(checkout.getVendors().get(ital_index).getDelivery_need().getDate().get(position).getNeed());

                                // The fee is recomputed with the current rule choice because
                                // shippingFee adds the vendor's extra shipping, which the date
                                // just changed.
                                onDeliveryAreaSelected(holder, holder.deliveryarea.getSelectedItemPosition(), groupPosition);
                                date_adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    holder.b2b_delivery_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(ital_vendor_index > -1) {
                                CartActivity.spinnerselect.put("delivery_time",position);
                                // The delivery time is stored as the selected item's text, not as
                                // a position.
                                CartActivity.orderCreate.getVendors().get(ital_vendor_index).setDelivery_time(holder.b2b_delivery_time.getSelectedItem().toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    holder.shipping_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The remark is kept on CartActivity even when no vendor index was
                            // found, so it can be restored on the next redraw.
                            CartActivity.shipping_remark = s.toString();
                            if(ital_vendor_index > -1)
                                CartActivity.orderCreate.getVendors().get(ital_vendor_index).setShipping_remark(CartActivity.shipping_remark);
                        }
                    });

                    holder.b2b_options_layout.setVisibility(View.VISIBLE);
                }else{
                    holder.b2b_options_layout.setVisibility(View.GONE);
                }
                // The vendor name comes from the first item of the group.
                holder.shopname.setText(items.get(groupPosition).get(0).get_vendor_name());
                final List<String> description;
                description = grabshippingtype(items.get(groupPosition).get(0).get_vendor_id());
                //设置要显示的数据
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2, description);
                //绑定数据
                holder.deliveryarea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        onDeliveryAreaSelected(holder, i, groupPosition);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holder.deliveryarea.setAdapter(adapter);
                // With ticked b2b products in the cart the first real rule (position 1) is forced.
                // Otherwise the vendor's saved position is restored, or 0. Either way the listener
                // runs and recomputes the fee.
                if(CartActivity.hasTickedB2bProductInCart()){
                    holder.deliveryarea.setSelection(1);
                }else{
                    holder.deliveryarea.setSelection(getvendorselect(items.get(groupPosition).get(0).get_vendor_id()));
                }
            }
            return convertView;
        }

        /**
         * index is the spinner position, so index - 1 is the delivery rule. A real choice computes
         * the fee, stores it and refreshes the totals, shows it, and saves the choice, custom flag
         * and rule id. Position 0 only marks the group incomplete.
         */
        private void onDeliveryAreaSelected(ViewHolder holder, int index, int groupPosition) {
            if(index>0) {
                spinner2ok[groupPosition] = true;
                Float vendorshippingfee = null;
                // Server strings are parsed into numbers during the calculation; any exception
                // shows a toast, closes the activity and stops here.
                try {
                    vendorshippingfee = calculateShippingFee(items.get(groupPosition), items.get(groupPosition).get(0).get_vendor_id(), index - 1);
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.wrongdatafromserver), Toast.LENGTH_SHORT).show();
                    context.finish();
                    return;
                }
                for (int j = 0; j < CartActivity.orderCreate.getVendors().size(); j++){
                    if(CartActivity.orderCreate.getVendors().get(j).getVendor_id().equals( items.get(groupPosition).get(0).get_vendor_id())) {
                        // The fee is stored as text even when it is -1 (over the cap), before the
                        // totals are recomputed from orderCreate.
                        CartActivity.orderCreate.getVendors().get(j).setShipping_fee(vendorshippingfee.toString());
                        CartActivity.totalshippingfee.setText(CartActivity.gettotalShippingFee());
                        CartActivity.totalprice.setText(CartActivity.gettotalprice());
                        if(vendorshippingfee!=-1){
                            // The fee is compared as text with merchant_paid. Example: fee 40.0
                            // and merchant_paid "40.0" shows 0, because the vendor covers the
                            // shipping.
                            if(vendorshippingfee.toString().equals(CartActivity.orderCreate.getVendors().get(j).getMerchant_paid())){
                                holder.shippingfee.setText(NumberFormat.convertFloatToPrice(0));
                            }else{
                                holder.shippingfee.setText(NumberFormat.convertFloatToPrice(vendorshippingfee));
                            }
                        }else {
                            holder.shippingfee.setText(context.getString(R.string.overweight));
                        }
                        for (int p = 0; p < checkout.getVendors().size();p++){
                            if (checkout.getVendors().get(p).getVendor_id().equals(CartActivity.orderCreate.getVendors().get(j).getVendor_id())){
                                // The choice is saved under the vendor id, so getvendorselect
                                // restores it on the next redraw.
                                CartActivity.spinnerselect.put(CartActivity.orderCreate.getVendors().get(j).getVendor_id(), index);
                                CartActivity.orderCreate.getVendors().get(j).setCustom(checkout.getVendors().get(p).getCustom());

                                // A custom flag of "0" takes the rule's express rule id; any other
                                // value takes its custom rule id.
                                if(checkout.getVendors().get(p).getCustom().equals("0")){
                                    CartActivity.orderCreate.getVendors().get(j).setRule_id(checkout.getVendors().get(p).getDelivery().get(index-1).getExpress_rule_id());
                                }else{
                                    CartActivity.orderCreate.getVendors().get(j).setRule_id(checkout.getVendors().get(p).getDelivery().get(index-1).getCustom_rule_id());
                                }
                            }
                        }
                    }
                }
            }else {
                spinner2ok[groupPosition] = false;
            }
        }

        /**
         * Returns the saved position for the vendor, or 0 (the placeholder) when none was saved.
         */
        private int getvendorselect(String get_vendor_id) {
            if (CartActivity.spinnerselect.containsKey(get_vendor_id))
                return CartActivity.spinnerselect.get(get_vendor_id);
            else
                return 0;
        }

        /**
         * The order total counts this group's delivery items plus the same vendor's self-pickup
         * and enquiry items, then is stored on the vendor. With no threshold the rule fee is
         * returned. At or above the threshold, extra shipping above 0 is returned and
         * merchant_paid set to "0"; otherwise the rule fee is returned and also stored as
         * merchant_paid. Missing vendor or rules return 0.
         */
        protected float calculateShippingFee(List<Items> list, String get_vendor_id, int spinnerpos) throws Exception {
            Checkout.Vendors vendorshere = getVendor(get_vendor_id);

            if(vendorshere!=null&&vendorshere.getDelivery()!=null){
                float totalprice = 0;
                for (int i = 0; i<list.size();i++){
                    totalprice+=(Float.valueOf(list.get(i).getPay_price().replace("$", "").replace(",", ""))) * (Integer.valueOf(list.get(i).get_quantity()));
                }

                // Charity and e-delivery items of the vendor are not added to the total.
                for(int j=0;j < CartActivity.self_pickup.size();j++){
                    if (CartActivity.self_pickup.get(j).get_vendor_id().equals(get_vendor_id))
                        totalprice+=(Float.valueOf(CartActivity.self_pickup.get(j).getPay_price().replace("$", "").replace(",", ""))) * (Integer.valueOf(CartActivity.self_pickup.get(j).get_quantity()));
                }

                for(int j=0;j < CartActivity.enquiry.size();j++){
                    if (CartActivity.enquiry.get(j).get_vendor_id().equals(get_vendor_id))
                        totalprice+=(Float.valueOf(CartActivity.enquiry.get(j).getPay_price().replace("$", "").replace(",", ""))) * (Integer.valueOf(CartActivity.enquiry.get(j).get_quantity()));
                }

                for (int j = 0; j < CartActivity.orderCreate.getVendors().size();j++){
                    if(CartActivity.orderCreate.getVendors().get(j).getVendor_id().equals(get_vendor_id))
                        CartActivity.orderCreate.getVendors().get(j).setTotal_price(String.valueOf(totalprice));
                }

                // A max cost of 0 disables the threshold, so merchant_paid is left untouched.
                if(Float.valueOf(vendorshere.getMax_cost().replace("$","").replace(",","")) == 0){
                    return shippingFee(list, get_vendor_id, spinnerpos, vendorshere);
                }else if(totalprice >= Float.valueOf(vendorshere.getMax_cost().replace("$","").replace(",",""))){
                    float extra_shipping = getExtraShippingByVendor(get_vendor_id);

                    for (int i = 0; i<CartActivity.orderCreate.getVendors().size();i++){
                        if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(get_vendor_id)){
                            if(extra_shipping>0){
                                CartActivity.orderCreate.getVendors().get(i).setMerchant_paid(String.valueOf(0));
                            }else
                                CartActivity.orderCreate.getVendors().get(i).setMerchant_paid(String.valueOf(shippingFee(list, get_vendor_id, spinnerpos, vendorshere)));
                        }

                    }

                    if(extra_shipping > 0) return extra_shipping;
                    else
                        return shippingFee(list, get_vendor_id, spinnerpos, vendorshere);
                }else{
                    return shippingFee(list, get_vendor_id, spinnerpos, vendorshere);
                }

            }else {
                return 0;
            }
        }

        /**
         * Weight is the sum of weight times quantity. Above a non-zero max cap the result is -1.
         * Otherwise weight is clamped to max weight and stored, and the vendor's extra shipping is
         * added. Example: initial weight 1, rate 20, step 0.5 at 5, weight 2.2: ceil(1.2 / 0.5) =
         * 3, so 20 + 15 = 35 plus extra.
         */
        protected float shippingFee(List<Items> list, String get_vendor_id, int spinnerpos, Checkout.Vendors vendorshere) {
            float weight = 0;
            float extra_shipping = 0;
            for (Items item : list){
                weight += Float.valueOf(item.getWeight()) * Integer.valueOf(item.get_quantity());
            }

            // A max cap of 0 means no cap, so the -1 result never occurs for that rule.
            if (Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getMax_cap()) != 0 && weight > Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getMax_cap())){
                return -1;
            }else if (weight > Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getMax_weight())){
                weight = Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getMax_weight());
            }
            for (int i = 0; i<CartActivity.orderCreate.getVendors().size();i++){
                if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(get_vendor_id)){
                    CartActivity.orderCreate.getVendors().get(i).setWeight(String.valueOf(weight));
                    if(CartActivity.orderCreate.getVendors().get(i).getExtra_shipping() != null){
                        extra_shipping = Float.parseFloat(CartActivity.orderCreate.getVendors().get(i).getExtra_shipping());
                    }
                }
            }
            // Below the initial weight, only the initial rate plus extra shipping is charged.
            if (weight < Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getInitial_weight())){
                return Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getInitial_rate()) + extra_shipping;
            } else {
                return (float) (Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getInitial_rate())
                        + Math.ceil((weight - Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getInitial_weight())) / Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getIncrease_weight()))
                        * Float.valueOf(vendorshere.getDelivery().get(spinnerpos).getIncrease_rate()))
                        + extra_shipping;
            }
        }

        /**
         * Reads the vendor's extra shipping from orderCreate, or 0 when it is unset. Text that is
         * not a number throws, and calculateShippingFee's caller catches it.
         */
        private float getExtraShippingByVendor(String get_vendor_id) {
            float extra_shipping = 0;
            for (int i = 0; i<CartActivity.orderCreate.getVendors().size();i++){
                if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(get_vendor_id)){
                    if(CartActivity.orderCreate.getVendors().get(i).getExtra_shipping() != null){
                        extra_shipping = Float.parseFloat(CartActivity.orderCreate.getVendors().get(i).getExtra_shipping());
                    }
                }
            }
            return extra_shipping;
        }

        /**
         * Returns the first checkout vendor with this id, or null, which calculateShippingFee
         * treats as a fee of 0.
         */
        private Checkout.Vendors getVendor(String get_vendor_id) {
            for (Checkout.Vendors vendor : checkout.getVendors()){
                if (vendor.getVendor_id().equals(get_vendor_id)){
                    return vendor;
                }
            }
            return null;
        }

        /**
         * The placeholder comes first, so spinner position n matches delivery rule n - 1
         * throughout onDeliveryAreaSelected and shippingFee.
         */
        private List<String> grabshippingtype(String get_vendor_id) {
            List<String> description = new ArrayList<>();
            description.add(context.getString(R.string.pleaseselect));

            for (Checkout.Vendors vendor : checkout.getVendors()){
                if(vendor.getVendor_id().equals(get_vendor_id)&&vendor.getDelivery()!=null)
                    for (int i = 0; i < vendor.getDelivery().size(); i++){
                        description.add(vendor.getDelivery().get(i).getDescription());
                    }
            }
            return description;
        }

        /**
         * Delivery product row: image, name, line total (unit price times quantity) and a delete
         * button.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.cart_step2_delivery_product_detail, viewGroup, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
            holder.productname = (TextView) convertView.findViewById(R.id.productname);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.productprice = convertView.findViewById(R.id.price);


            AsynImageLoader asynImageLoader = new AsynImageLoader();
            asynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + items.get(groupPosition).get(childPosition).get_thumb());

            holder.productname.setText(items.get(groupPosition).get(childPosition).get_product_name());
            holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(items.get(groupPosition).get(childPosition).getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(items.get(groupPosition).get(childPosition).get_quantity())));


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls this nested class's two-argument dialog, which resolves the item
                    // through its vendor group.
                    dialog(childPosition,groupPosition);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }

        /**
         * On confirm, indexOf finds the item's position in CartActivity.delivery. getItemPos turns
         * that into the item's rank among same-id entries, and RemoveFromApp removes that cart
         * entry before the step reloads.
         */
        protected void dialog(final int child, final int group) {
            View.OnClickListener listener1 = new View.OnClickListener() {  //要执行的方法
                @Override
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                }
            };

            View.OnClickListener listener2 = new View.OnClickListener() {  //要执行的方法
                @Override
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                    if (CartActivity.delivery.size()>0) {
                        int flat = CartActivity.delivery.indexOf(items.get(group).get(child));
                        RemoveFromApp(items.get(group).get(child).get_product_id(), items.get(group).get(child).getIsdelivey(), getItemPos(CartActivity.delivery,items.get(group).get(child).get_product_id(),flat));
                        refreashpage3();
                    }
                }
            };
            AppApplication.dialogtwoChoose(context,context.getString(R.string.confirmdeleteorder)+"？", context.getString(R.string.abort), context.getString(R.string.confirm), listener1, listener2);
        }

        /**
         * Removes every delivery item of the vendor through the iterator, which is the way to
         * delete entries while walking an ArrayList.
         */
        protected void iteratorRemove(String get_vendor_id) {
            Iterator<Items> items = CartActivity.delivery.iterator();
            while (items.hasNext()){
                Items item = items.next();
                if (item.get_vendor_id().equals(get_vendor_id)){
                    items.remove();
                }
            }
        }
    }

    /**
     * True only when name, phone and address are all filled and every entry of every per-item flag
     * array is true. Null arrays are skipped and empty ones pass. Example: one self-pickup item
     * still on the placeholder makes it return false.
     */
    public boolean ispage3AllDown() {
        if(addressok&&name_ok&&phone_ok){
            if(spinner1ok!=null)
                for (int i = 0; i < spinner1ok.length; i++) {
                    if (!spinner1ok[i]) {
                        return false;
                    }
                }
            if(spinner2ok!=null)
                for (int i = 0; i < spinner2ok.length; i++) {
                    if (!spinner2ok[i]) {
                        return false;
                    }
                }
            if(receiverAddress!=null)
                for (int i = 0; i < receiverAddress.length; i++) {
                    if (!receiverAddress[i]) {
                        return false;
                    }
                }

            if(receiverName!=null)
                for (int i = 0; i < receiverName.length; i++) {
                    if (!receiverName[i]) {
                        return false;
                    }
                }

            if(receiverPhone!=null)
                for (int i = 0; i < receiverPhone.length; i++) {
                    if (!receiverPhone[i]) {
                        return false;
                    }
                }

            return true;
        }else
            return false;
    }
}
