/*
 * Drives the second cart step as a five-group expandable list: delivery, self-pickup, enquiry,
 * charity and e-delivery. Its rows read the shared static state in CartSimplifyActivity and write
 * the user's choices back into CartSimplifyActivity.orderCreate. The constructor seeds orderCreate
 * with one vendor entry per ticked vendor, plus that vendor's self-pickup products. The delivery
 * group nests Step2DeliveryAdapter, which splits delivery items into free-delivery and other
 * items, adds them to orderCreate once, and nests FreeDeliveryAdapter and DeliveryAdapter with
 * their per-shop option spinners. Spinner positions are kept in CartSimplifyActivity.spinnerselect
 * so rebuilt views restore them; a changed choice runs GrabInfoAsync, and isStep2ScrolledDown and
 * isPage2AllDown read the collected ok flags.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.CartSimplifyActivity.GrabInfoAsync;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.CheckPriceResult.FreeShippingEntity;
import com.o2o.hkday.model.CheckPriceResult.FreeShippingEntity.DeliveryEntity;
import com.o2o.hkday.model.CheckPriceResult.ProductsEntity;
import com.o2o.hkday.model.CheckPriceResult.ProductsEntity.BranchEntity;
import com.o2o.hkday.model.CheckPriceResult.VendorsEntity;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderCreate.FreeShipping;
import com.o2o.hkday.model.OrderCreate.Vendors;
import com.o2o.hkday.ui.CustomExpListView;
import com.o2o.hkday.ui.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Cart: Step 2 Adapter
 *
 */
public class CartStep2Adapter extends BaseExpandableListAdapter {
    /**
     * Activity that hosts the list; used to inflate layouts, resolve strings, start GrabInfoAsync
     * and, when a vendor lookup fails in DeliveryAdapter, to finish the screen.
     */
    Activity context;
    /**
     * Holds the latest Rx subscription started by DeliveryAdapter.onDeliveryAreaSelected; each new
     * selection overwrites it, so only the most recent one can be cancelled through stopSubscribe.
     */
    private Subscription mSubscription;
    /**
     * Holds the latest Rx subscription started by the free-delivery option spinner in
     * FreeDeliveryAdapter; it is overwritten on each selection with position above 0.
     */
    private Subscription mSubscriptionFree = null;

    /**
     * Guards Step2DeliveryAdapter.addProductsToVendor. That nested adapter is rebuilt every time
     * the delivery child view is drawn, and without this flag the same delivery products would be
     * appended to orderCreate again on each redraw.
     */
    boolean firstload;
    /**
     * Guards the one-time setup in DeliveryAdapter's constructor: it sizes spinner2ok and appends
     * one entry per shop group to updateFlag and firstUpdateInfo, so those lists grow only once.
     */
    boolean first_load_2;
    /**
     * Guards the one-time reset in FreeDeliveryAdapter's constructor, which marks the
     * free-delivery option as not yet chosen and arms first_update_free.
     */
    boolean first_load_free;

    //whether to update whole page when the value is changed
    private ArrayList<Boolean> updateFlag = new ArrayList<>();
    //whether the next selection is the first one
    private ArrayList<Boolean> firstUpdateInfo = new ArrayList<>();
    /**
     * True when the delivery address field holds any text. The constructor sets it to true up
     * front when there are no delivery items, because no address is asked for then.
     */
    private boolean addressok = false;
    /**
     * True when the customer name field is non-empty; set by the name watcher in whichever group
     * renders the contact form.
     */
    private boolean name_ok = false;
    /**
     * True when the phone field is non-empty; set the same way as name_ok.
     */
    private boolean phone_ok = false;
    /**
     * Starts true and is only lowered while DeliveryAdapter renders a B2B date block. It returns
     * to true once a date at a position above 0 is chosen or restored.
     */
    private boolean spinner_b2b_ok = true;
    /**
     * Starts true so carts without free-delivery items pass. FreeDeliveryAdapter's first
     * construction lowers it, and it rises again when a free-delivery option above the placeholder
     * is selected.
     */
    private boolean spinner_free_delivery_ok = true;
    /**
     * Recomputed on each free-delivery spinner callback. When true, the selection is treated as a
     * change and GrabInfoAsync is run to reprice.
     */
    private boolean updateFreeDeliveryFlag;

    /**
     * Makes the first free-delivery selection after the first load always count as a change, even
     * if it equals the stored position.
     */
    private boolean first_update_free;

    /**
     * One flag per self-pickup row, indexed by child position, raised when a real branch (not the
     * placeholder) is selected; every entry must be true for isPage2AllDown.
     */
    private boolean[] spinner1ok;
    /**
     * Per-group delivery-option flags read by isPage2AllDown. They are first sized to the delivery
     * item count, then reallocated to the shop group count by DeliveryAdapter's first load, or set
     * to null when there are no non-free delivery items.
     */
    private boolean[] spinner2ok;

    /**
     * One entry per top-level group, set to true when that group renders the blank layout.
     * isPreviousGroupBlank reads it to choose which group shows the contact form; entries are only
     * ever set to true here.
     */
    private boolean[] isGroupBlank = {false,false,false,false,false};

    /**
     * Captures the activity and arms the first-load flags. It sizes the per-row spinner flag
     * arrays from the current static lists, then builds orderCreate's vendor list; the static
     * lists in CartSimplifyActivity must already be filled before construction.
     */
    public CartStep2Adapter(Activity context) {
        this.context = context;
        firstload = true;
        first_load_2 = true;
        first_load_free = true;
        // With no delivery items no address field is shown, so the address requirement is treated
        // as met from the start.
        if (CartSimplifyActivity.delivery.size() == 0){
            addressok = true;
        }
        // Java boolean arrays start all false, so every self-pickup row counts as unselected until
        // its spinner reports a branch.
        spinner1ok = new boolean[CartSimplifyActivity.self_pickup.size()];
        spinner2ok = new boolean[CartSimplifyActivity.delivery.size()];

        // Must run here, before any view is drawn: the self-pickup spinner listeners and
        // addProductsToVendor both look up vendors in orderCreate's vendor list that this call
        // creates.
        addProducts();
    }

    /**
     * Cancels any pending work from the two Rx pipelines, then drops both references so a later
     * check sees no active subscription.
     */
    public void stopSubscribe(){
        if (mSubscription != null && !mSubscription.isUnsubscribed())
            mSubscription.unsubscribe();
        if (mSubscriptionFree != null && !mSubscriptionFree.isUnsubscribed())
            mSubscriptionFree.unsubscribe();
        mSubscription = null;
        mSubscriptionFree = null;
    }

    /**
     * Rebuilds orderCreate's vendor list in two passes. First, each checkout vendor gets one empty
     * Vendors entry if at least one ticked cart item belongs to it. Then each self-pickup item is
     * added as a product under its vendor. Delivery items are not added here; Step2DeliveryAdapter
     * does that later.
     */
    private void addProducts() {
        List<OrderCreate.Vendors> vendors = new ArrayList<>();
        for (VendorsEntity vendor : CartSimplifyActivity.checkouts.getVendors()) {
            // tickList is called again on every loop test and every comparison, so its list is
            // rebuilt each time rather than held in a local variable.
            for (int i = 0; i < CartSimplifyActivity.tickList(AppApplication.cart_list).size(); i++) {
                if (vendor.getVendor_id().equals(CartSimplifyActivity.tickList(AppApplication.cart_list).get(i).get_vendor_id())) {
                    vendors.add(new OrderCreate.Vendors(vendor.getVendor_id(), null, null, null, null, null, null,
                            null, null, null, null, null, null, null));
                    // Stops at the first ticked item of this vendor so the vendor is added once,
                    // however many items it has in the cart.
                    break;
                }
            }
        }
        // Replaces any previous vendor list, so a reload of step 2 starts from a fresh order
        // structure instead of stacking products on old entries.
        CartSimplifyActivity.orderCreate.setVendors(vendors);
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            for (int j = 0; j < CartSimplifyActivity.self_pickup.size(); j++) {
                if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(CartSimplifyActivity.self_pickup.get(j).get_vendor_id())) {
                    // Stays null when no checkout product shares the item's index; when several
                    // do, the last one's freezed value wins.
                    String freeze = null;
                    for (ProductsEntity productsEntity : CartSimplifyActivity.checkouts.getProducts()) {
                        if (productsEntity.getIndex() == CartSimplifyActivity.self_pickup.get(j).getIndex()) {
                            freeze = productsEntity.getFreezed();
                        }
                    }
                    // Price strings are cleaned of "$" and "," before storage, e.g. "$1,234.50"
                    // becomes "1234.50". The item's index is passed along so the product can later
                    // be matched back to its checkout entry.
                    CartSimplifyActivity.orderCreate.getVendors().get(i).addProduct(new Vendors.Products(CartSimplifyActivity.self_pickup.get(j).get_product_id()
                            , CartSimplifyActivity.self_pickup.get(j).getIsdelivey(), null, null, CartSimplifyActivity.self_pickup.get(j).getSelect_options()
                            , CartSimplifyActivity.self_pickup.get(j).get_quantity(), CartSimplifyActivity.self_pickup.get(j).getPay_price().replace("$", "").replace(",", "")
                            , CartSimplifyActivity.self_pickup.get(j).getPromotion_code(), CartSimplifyActivity.self_pickup.get(j).isProcode_price(), freeze
                            , CartSimplifyActivity.self_pickup.get(j).getIndex()));
                }
            }
        }
    }

    //split the page into main pages
    @Override
    public int getGroupCount() {
        // Fixed at five groups; empty ones still exist but render the blank layout, so positions 0
        // to 4 always mean the same category.
        return 5;
    }

    //split the page into each shops
    @Override
    public int getChildrenCount(int groupPosition) {
        // The delivery group has a single child that hosts the whole nested delivery list,
        // whatever the number of delivery items.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return CartSimplifyActivity.self_pickup.size();
        } else if (groupPosition == 2) {
            return CartSimplifyActivity.enquiry.size();
        } else if (groupPosition == 3) {
            return CartSimplifyActivity.charity.size();
        } else if (groupPosition == 4) {
            return CartSimplifyActivity.edelivery.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns fixed English labels; the headers drawn in getGroupView use string resources
        // instead, so these labels are not what the user sees.
        if (groupPosition == 0) {
            return "Delivery";
        } else if (groupPosition == 1) {
            return "Self-Pickup";
        } else if (groupPosition == 2) {
            return "Enquiry";
        } else if (groupPosition == 3) {
            return "Charity";
        } else if (groupPosition == 4) {
            return "EDelivery";
        } else {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the entire list for the group, not the element at childPosition, so callers
        // receive the same object for every child of a group.
        if (groupPosition == 0) {
            return CartSimplifyActivity.delivery;
        } else if (groupPosition == 1) {
            return CartSimplifyActivity.self_pickup;
        } else if (groupPosition == 2) {
            return CartSimplifyActivity.enquiry;
        } else if (groupPosition == 3) {
            return CartSimplifyActivity.charity;
        } else if (groupPosition == 4) {
            return CartSimplifyActivity.edelivery;
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids, which is consistent with hasStableIds only while the group
        // layout does not change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because only the child position is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids even though ids are plain positions.
        return true;
    }

    //setup the parent views
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Delivery
        if (groupPosition == 0) {
            // A new holder and a freshly inflated view are made on every call; convertView is
            // ignored, so no state survives in recycled views.
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only when there are delivery items does this group show the full contact form, which
            // includes the address field.
            if (CartSimplifyActivity.delivery.size() > 0){
                View view = layoutInflater.inflate(
                        R.layout.cart_step2_customer_contact_delivery, parent, false);
                holder.name = (EditText) view
                        .findViewById(R.id.name);
                holder.phone = (EditText) view
                        .findViewById(R.id.telephone);
                holder.address_checkbox = (CheckBox) view
                        .findViewById(R.id.address_checkbox);
                // The checkbox state is kept in the static CartSimplifyActivity.isAddressChecked
                // so it survives the views being rebuilt.
                holder.address_checkbox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                CartSimplifyActivity.isAddressChecked = isChecked;
                            }
                        });
                holder.address = (EditText) view
                        .findViewById(R.id.address);
                // The watcher is attached before the text is restored below; setText fires
                // afterTextChanged, which recomputes addressok and copies the restored address
                // into orderCreate.
                holder.address
                        .addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(
                                    CharSequence s, int start, int count,
                                    int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Any non-empty text, even a single space, counts as a filled
                                // address.
                                addressok = !s.toString().isEmpty();
                                CartSimplifyActivity.shipping_address = s.toString();
                                CartSimplifyActivity.orderCreate.setShipping_address(CartSimplifyActivity.shipping_address);
                            }
                        });
                // When no address was entered before, the field stays empty and addressok keeps
                // its previous value, because no text change fires.
                if (CartSimplifyActivity.shipping_address != null) {
                    holder.address
                            .setText(CartSimplifyActivity.shipping_address);
                }

                // Same pattern as the address: the watcher is added first so the restored or
                // default name immediately sets name_ok and orderCreate's customer name.
                holder.name
                        .addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(
                                    CharSequence s, int start, int count,
                                    int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                name_ok = !s.toString().isEmpty();
                                CartSimplifyActivity.customer_name = s.toString();
                                CartSimplifyActivity.orderCreate.setCustomer_name(s.toString());
                            }
                        });
                // A previously typed name wins; otherwise the first name of the first entry in
                // UserActivity.usermsg is used, so that list must hold at least one entry here.
                if (CartSimplifyActivity.customer_name != null) {
                    holder.name
                            .setText(CartSimplifyActivity.customer_name);
                } else {
                    holder.name
                            .setText(UserActivity.usermsg.get(0).getFirstname());
                }

                // Phone follows the same order: watcher first, then setText, so phone_ok and
                // orderCreate reflect the shown value at once.
                holder.phone
                        .addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(
                                    CharSequence s, int start, int count,
                                    int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                phone_ok = !s.toString().isEmpty();
                                CartSimplifyActivity.customer_telephone = s
                                        .toString();
                                CartSimplifyActivity.orderCreate.setCustomer_telephone(s.toString());
                            }
                        });
                // A previously typed phone wins; otherwise the profile telephone is filled in.
                if (CartSimplifyActivity.customer_telephone != null) {
                    holder.phone.setText(CartSimplifyActivity.customer_telephone);
                } else {
                    holder.phone.setText(UserActivity.usermsg.get(0)
                            .getTelephone());
                }

                LinearLayout checkbox_layout = (LinearLayout) view
                        .findViewById(R.id.checkbox_layout);

                // The address checkbox is offered only when the profile has a first name,
                // telephone and address. Otherwise it is hidden and forced to checked, and the
                // shared flag is set to true.
                if (!TextUtils.isEmpty(UserActivity.usermsg.get(0).getFirstname())
                        && !TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone())
                        && !UserActivity.usermsg.get(0).getAddress().isEmpty()) {
                    checkbox_layout.setVisibility(View.VISIBLE);
                    holder.address_checkbox
                            .setChecked(CartSimplifyActivity.isAddressChecked);
                } else {
                    checkbox_layout.setVisibility(View.GONE);
                    holder.address_checkbox.setChecked(true);
                    CartSimplifyActivity.isAddressChecked = true;
                }
                return view;
            }
            else{
                // No delivery items: an empty placeholder is shown, and the group is marked blank
                // so a later group can take over the contact form.
                View view = layoutInflater.inflate(
                        R.layout.blanklayout, parent, false);
                isGroupBlank[0] = true;

                return view;
            }
        }
        // pick up
        else if (groupPosition == 1) {
            // Self-pickup header; the contact form is added here only when the delivery group
            // above it rendered blank.
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(CartSimplifyActivity.self_pickup.size() > 0){
                View view = layoutInflater.inflate(
                        R.layout.cart_step2_customer_contact_pickup, parent, false);
                holder.ShippingGroup = (TextView) view.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.selfpick));

                // isPreviousGroupBlank(1) checks only group 0. For example, when the delivery list
                // is empty, the self-pickup header carries the name and phone fields instead.
                if(isPreviousGroupBlank(1)) {
                    customerInfo(holder, view);
                }

                return view;
            }
            else{
                View view = layoutInflater.inflate(
                        R.layout.blanklayout, parent, false);
                // An empty self-pickup group is marked blank so enquiry, charity or e-delivery can
                // host the contact form.
                isGroupBlank[1] = true;

                return view;
            }

        }
        // enquiry
        else if (groupPosition == 2) {
            // Enquiry header; it uses the same pickup-style layout, with only its title text
            // changed.
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(CartSimplifyActivity.enquiry.size() > 0){
                View view = layoutInflater.inflate(
                        R.layout.cart_step2_customer_contact_pickup, parent, false);
                holder.ShippingGroup = (TextView) view.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.inquire));

                // The form appears here only if delivery and self-pickup both rendered blank.
                if(isPreviousGroupBlank(2)) {
                    customerInfo(holder, view);
                }

                return view;
            }
            else{
                View view = layoutInflater.inflate(
                        R.layout.blanklayout, parent, false);
                isGroupBlank[2] = true;

                return view;
            }

        }
        // charity
        else if (groupPosition == 3) {
            // Charity header, built the same way as the other pickup-style headers.
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(CartSimplifyActivity.charity.size() > 0){
                View view = layoutInflater.inflate(
                        R.layout.cart_step2_customer_contact_pickup, parent, false);
                holder.ShippingGroup = (TextView) view.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.donate));

                // The form appears here only if all three groups above it rendered blank.
                if(isPreviousGroupBlank(3)) {
                    customerInfo(holder, view);
                }

                return view;
            }
            else{
                View view = layoutInflater.inflate(
                        R.layout.blanklayout, parent, false);
                isGroupBlank[3] = true;

                return view;
            }

        }
        // edelivery
        else if (groupPosition == 4) {
            // E-delivery header, built the same way as the other pickup-style headers.
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(CartSimplifyActivity.edelivery.size() > 0){
                View view = layoutInflater.inflate(
                        R.layout.cart_step2_customer_contact_pickup, parent, false);
                holder.ShippingGroup = (TextView) view.findViewById(R.id.shipping);
                holder.ShippingGroup.setText(context.getString(R.string.edelivery));

                // The form appears here only if all four earlier groups rendered blank. Because
                // the flags are set during rendering, this relies on earlier headers having been
                // drawn first.
                if(isPreviousGroupBlank(4)) {
                    customerInfo(holder, view);
                }

                return view;
            }
            else{
                View view = layoutInflater.inflate(
                        R.layout.blanklayout, parent, false);
                isGroupBlank[4] = true;

                return view;
            }

        } else {
            // Any position beyond the five known groups gets an empty layout.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.blanklayout, parent, false);

            return view;
        }
    }

    //setup the child views
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The delivery group's single child is a second-level expandable list. A new
        // Step2DeliveryAdapter is built on each call, which redoes the free/other split but adds
        // products to orderCreate only once thanks to firstload.
        if (groupPosition == 0 && CartSimplifyActivity.delivery.size() > 0) {
            CustomExpListView SecondLevelexplv = new CustomExpListView(context);

            Step2DeliveryAdapter deliveryAdapter = new Step2DeliveryAdapter(CartSimplifyActivity.delivery);

            // Returning true consumes group clicks, so the nested groups cannot be collapsed by
            // tapping their headers.
            SecondLevelexplv.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            SecondLevelexplv.setGroupIndicator(null);
            SecondLevelexplv.setAdapter(deliveryAdapter);
            // Every nested group is expanded up front, since clicks can no longer expand them.
            for (int i = 0; i < deliveryAdapter.getGroupCount(); i++) {
                SecondLevelexplv.expandGroup(i);
            }
            return SecondLevelexplv;
        } else if (groupPosition == 1 && CartSimplifyActivity.self_pickup.size() > 0) {
            // One self-pickup product row: name, image, line total, delete button and a branch
            // spinner whose choice is written into orderCreate.
            final ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.cart_step2_detail_pickup, parent, false);
            holder.productname = (TextView) view.findViewById(R.id.productname);
            holder.productprice = (TextView) view.findViewById(R.id.price);
            holder.spinner = (Spinner) view.findViewById(R.id.whicharea);
            holder.ShopAddress = (TextView) view.findViewById(R.id.address);
            holder.imageView = (ImageView) view.findViewById(R.id.productimg);
            holder.delete = (Button) view.findViewById(R.id.delete);
            holder.productname.setText(CartSimplifyActivity.self_pickup.get(childPosition).get_product_name());
            AsynImageLoader.showImageAsyn(holder.imageView, Url.getMainUrl() + CartSimplifyActivity.self_pickup.get(childPosition).get_thumb());
            // childPosition is captured by the listener so the delete dialog knows which
            // self-pickup row to remove.
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = childPosition;
                    dialog(pos);
                }
            });

            // The line total is unit price times quantity, e.g. pay price "$1,200.00" and quantity
            // "2" give 1200.0 × 2 = 2400.0, which NumberFormat then formats. A price or quantity
            // that does not parse makes valueOf throw.
            holder.productprice.setText(NumberFormat.convertFloatToPrice(
                    Float.valueOf(CartSimplifyActivity.self_pickup.get(childPosition).getPay_price().replace("$", "").replace(",", ""))
                    * Integer.valueOf(CartSimplifyActivity.self_pickup.get(childPosition).get_quantity())));

            // The array order defines the spinner mapping: spinner position p (p ≥ 1) refers to
            // branch_id[p - 1], because position 0 is the placeholder.
            final String branch_id[] = getBranchid(CartSimplifyActivity.self_pickup.get(childPosition)
                    .get_product_id());
            // Returns the placeholder followed by branch names in branch_id order, so list
            // positions line up with the array above.
            List<String> branch_names = getAddressFromBranchID(branch_id,
                    CartSimplifyActivity.self_pickup.get(childPosition)
                            .get_product_id());
            // The placeholder at position 0 is disabled in the dropdown, so the user cannot pick
            // it again once a branch is chosen.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2,
                    branch_names) {
                // 禁用第一个
                @Override
                public boolean isEnabled(int position) {
                    return position != 0;
                }

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View view;
                    view = super.getDropDownView(position, convertView, parent);
                    TextView item_text_view = (TextView) view;

                    return view;
                }
            };
            // Handles a branch choice. A real branch is written into orderCreate and its address
            // is shown; the placeholder records 0 and marks the row unselected.
            holder.spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // Position 0 is the placeholder and takes the else branch.
                    if (position > 0) {
                        // A reprice runs only when the new position differs from the stored one.
                        // The callback fired by restoring the saved selection therefore does not
                        // trigger another fetch.
                        if (!(position == getSelfIndex(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id(),
                                productIdIndex(childPosition)))) {
                            new GrabInfoAsync(context, true, true).execute();
                        }
                        // Raised before the address lookup, so the row counts as selected even
                        // when the branch has no address.
                        spinner1ok[childPosition] = true;
                        String address = getBranchAddressFromID(branch_id[position - 1],
                                CartSimplifyActivity.self_pickup.get(childPosition).get_product_id());
                        if (address != null) {
                            holder.ShopAddress.setText(address);
                            // Several rows can share a product id. index is this row's occurrence
                            // number among them, and now_index counts matching orderCreate
                            // products until the same occurrence is reached. For example, the
                            // second row of product P updates the second P product.
                            int now_index = 0;
                            int index = productIdIndex(childPosition);
                            for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                                if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id()
                                        .equals(CartSimplifyActivity.self_pickup.get(childPosition).get_vendor_id())) {
                                    for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts()
                                            .size(); j++) {
                                        // Only products whose shipping method is 1 are counted,
                                        // matching the self-pickup products added in addProducts.
                                        if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getShipping_method() == 1) {
                                            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id()
                                                    .equals(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id())) {
                                                if (now_index == index) {
                                                    // The key is product id plus occurrence, e.g. "P_1",
                                                    // so duplicate products keep separate remembered
                                                    // branches.
                                                    CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id() + "_" + now_index, position);
                                                    CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_id(branch_id[position - 1]);
                                                    CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_address(address);
                                                    // Stops scanning this vendor's products; the outer
                                                    // vendor loop continues but cannot match a second
                                                    // time, since each vendor id appears once.
                                                    break;
                                                } else {
                                                    now_index++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The placeholder is still stored, so a rebuilt row also opens on "please
                        // select", and the row is marked incomplete.
                        CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id() + "_" + productIdIndex(childPosition), position);
                        spinner1ok[childPosition] = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The adapter is set before the saved selection is restored, so setSelection indexes
            // into the branch list.
            holder.spinner.setAdapter(adapter);
            holder.spinner.setSelection(getSelfIndex(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id(),
                    productIdIndex(childPosition)));
            return view;

        } else if (groupPosition == 2 && CartSimplifyActivity.enquiry.size() > 0) {
            // Enquiry children show a fixed layout with no data bound.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.cart_step2_detail_enquiry, parent, false);
            return view;

        } else if (groupPosition == 3 && CartSimplifyActivity.charity.size() > 0) {
            // Charity children show a fixed layout with no data bound.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.cart_step2_detail_charity, parent, false);
            return view;

        } else if (groupPosition == 4 && CartSimplifyActivity.edelivery.size() > 0) {
            // E-delivery children reuse the delivery product-detail layout without binding any
            // product data.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.cart_step2_delivery_product_detail, parent, false);
            return view;

        } else {
            // Fallback for an empty group or an unknown position.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.blanklayout, parent, false);
            return view;
        }

    }

    /**
     * Counts earlier self-pickup rows with the same product id, giving the occurrence number used
     * in spinnerselect keys. For example, ids [A, B, A] give 0, 0 and 1.
     */
    private int productIdIndex(int childPosition) {
        int index = 0;
        for (int i = 0; i < childPosition; i++) {
            if (CartSimplifyActivity.self_pickup.get(i).get_product_id().equals(CartSimplifyActivity.self_pickup.get(childPosition).get_product_id())) {
                index++;
            }
        }
        return index;
    }

    /**
     * Looks up the remembered branch position for a product occurrence, defaulting to 0 (the
     * placeholder) when none was stored.
     */
    private int getSelfIndex(String get_product_id, int index) {
        if (CartSimplifyActivity.spinnerselect.containsKey(get_product_id + "_" + index)) {
            return CartSimplifyActivity.spinnerselect.get(get_product_id + "_" + index);

        } else {
            return 0;
        }
    }

    /**
     * Collects the branch ids of the checkout product with this id; if several products share the
     * id, the last one wins. Returns null when none matches.
     */
    private String[] getBranchid(String get_product_id) {
        String[] branch_id = null;
        for (int i = 0; i < CartSimplifyActivity.checkouts.getProducts().size(); i++) {
            if (CartSimplifyActivity.checkouts.getProducts().get(i).getProduct_id().equals(get_product_id)) {
                branch_id = new String[CartSimplifyActivity.checkouts.getProducts().get(i).getBranch().size()];

                for (int j = 0; j < CartSimplifyActivity.checkouts.getProducts().get(i).getBranch().size(); j++) {
                    branch_id[j] = CartSimplifyActivity.checkouts.getProducts().get(i).getBranch().get(j).getBranch_id();
                }

            }

        }
        // A null result only occurs when no checkout product matches. getAddressFromBranchID then
        // fails the same lookup and never iterates the array.
        return branch_id;
    }

    /**
     * Builds the spinner entries: the placeholder, then for each id in order the name of every
     * branch with that id. It stops at the first product with a matching id.
     */
    private List<String> getAddressFromBranchID(String[] branch_id,
                                                String product_id) {
        List<String> address = new ArrayList<>();
        address.add(context.getString(R.string.pleaseselect));
        for (ProductsEntity products : CartSimplifyActivity.checkouts.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (String aBranch_id : branch_id) {
                    for (BranchEntity branch : products.getBranch()) {
                        if (branch.getBranch_id().equals(aBranch_id)) {
                            address.add(branch.getBranch_name());
                        }
                    }
                }
                // An early return means later checkout products with the same id are ignored here,
                // unlike in getBranchid, which keeps the last match.
                return address;
            }
        }
        return address;

    }

    /**
     * Returns the address of the first matching branch under the first product whose branch list
     * holds that id, or null if nothing matches.
     */
    private String getBranchAddressFromID(String branch_id, String product_id) {
        for (ProductsEntity products : CartSimplifyActivity.checkouts.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (BranchEntity branch : products.getBranch()) {
                    if (branch.getBranch_id().equals(branch_id)) {
                        return branch.getBranch_address();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through their own buttons, spinners and
        // fields.
        return false;
    }

    //check if the previous groups are blank layout
    private boolean isPreviousGroupBlank(int groupPosition){

        // ANDs the blank flags of every group before groupPosition. For example, with flags [true,
        // true, false, …], position 2 gives true and position 3 gives false.
        boolean isAllBlank = true;
        for(int i=0;i<groupPosition;i++){
            isAllBlank = isAllBlank&&isGroupBlank[i];
        }
        return isAllBlank;
    }

    //customer info in each shop group
    private void customerInfo(final ViewHolder holder, View view){

        LinearLayout customer_layout = (LinearLayout) view
                .findViewById(R.id.customer_info_layout);
        // The block is hidden in the layout by default and is revealed only for the group chosen
        // to host the form.
        customer_layout.setVisibility(View.VISIBLE);
        holder.name = (EditText) view
                .findViewById(R.id.name);
        holder.phone = (EditText) view
                .findViewById(R.id.telephone);
        holder.address_checkbox = (CheckBox) view
                .findViewById(R.id.address_checkbox);
        // Shares CartSimplifyActivity.isAddressChecked with the delivery form's checkbox.
        holder.address_checkbox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        CartSimplifyActivity.isAddressChecked = isChecked;
                    }
                });

        // As in the delivery form, the watcher goes in before setText so the restored or default
        // name sets name_ok immediately.
        holder.name
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count,
                            int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        name_ok = !s.toString().isEmpty();
                        CartSimplifyActivity.customer_name = s.toString();
                        CartSimplifyActivity.orderCreate.setCustomer_name(s.toString());
                    }
                });
        // A typed name takes precedence over the profile's first name.
        if (CartSimplifyActivity.customer_name != null) {
            holder.name
                    .setText(CartSimplifyActivity.customer_name);
        } else {
            holder.name
                    .setText(UserActivity.usermsg.get(0).getFirstname());
        }

        // The phone watcher is likewise added before the restored or default value is set.
        holder.phone
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count,
                            int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        phone_ok = !s.toString().isEmpty();
                        CartSimplifyActivity.customer_telephone = s
                                .toString();
                        CartSimplifyActivity.orderCreate.setCustomer_telephone(s.toString());
                    }
                });
        // A typed phone takes precedence over the profile telephone.
        if (CartSimplifyActivity.customer_telephone != null) {
            holder.phone
                    .setText(CartSimplifyActivity.customer_telephone);
        } else {
            holder.phone.setText(UserActivity.usermsg.get(0)
                    .getTelephone());
        }

        LinearLayout checkbox_layout = (LinearLayout) view
                .findViewById(R.id.checkbox_layout);

        // Unlike the delivery form, only name and telephone are required here to offer the
        // checkbox, because this form has no address.
        if (!TextUtils.isEmpty(UserActivity.usermsg.get(0).getFirstname())
                && !TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone())) {
            holder.address_checkbox
                    .setChecked(CartSimplifyActivity.isAddressChecked);
            checkbox_layout.setVisibility(View.VISIBLE);
        } else {
            checkbox_layout.setVisibility(View.GONE);
            holder.address_checkbox.setChecked(true);
            CartSimplifyActivity.isAddressChecked = true;
        }
    }

    //sub class: delivery items child list
    public class Step2DeliveryAdapter extends BaseExpandableListAdapter {


        /**
         * Splits the delivery items into the two static lists, clears spinner2ok when no shop
         * needs a delivery option, and on the first build only adds the delivery products to
         * orderCreate.
         */
        public Step2DeliveryAdapter(List<Items> Items) {
            //separate delivery items into free and other items
            divideByFreeDelivery(Items);

            // With no non-free items, DeliveryAdapter is never built, so the delivery-option check
            // in isPage2AllDown is skipped by nulling the array.
            if (CartSimplifyActivity.other_items.size() < 1){
                spinner2ok = null;
            }

            if (firstload) {
                addProductsToVendor(Items);
                firstload = false;
            }
        }

        /**
         * Recreates both static lists on every build. An item goes to the free list when the
         * checkout product with its index has free_shipping "1", otherwise to the other list. An
         * item with no matching index lands in neither.
         */
        private void divideByFreeDelivery(List<Items> items) {
            CartSimplifyActivity.free_delivery_items = new ArrayList<>();
            CartSimplifyActivity.other_items = new ArrayList<>();
            for(Items item:items){
                for (ProductsEntity productsEntity : CartSimplifyActivity.checkouts.getProducts()) {
                    if (item.getIndex() == productsEntity.getIndex()){
                        if("1".equals(productsEntity.getFree_shipping())){
                            CartSimplifyActivity.free_delivery_items.add(item);
                        }else{
                            CartSimplifyActivity.other_items.add(item);
                        }
                    }
                }
            }
        }


        /**
         * Appends each delivery item of each ordered vendor, either to one shared FreeShipping
         * bucket or to the vendor's own products. It then stores the bucket and prunes vendors
         * that are left without products.
         */
        private void addProductsToVendor(List<Items> Items) {

            // The bucket is seeded from the checkout's free-shipping data, and free items are
            // added to it rather than to their vendors.
            FreeShipping freeShipping = new FreeShipping(CartSimplifyActivity.checkouts.getFree_shipping());

            for (OrderCreate.Vendors vendors : CartSimplifyActivity.orderCreate.getVendors()) {
                for (Items item : Items) {
                    if (item.get_vendor_id().equals(vendors.getVendor_id())) {
                        String freeze = null;
                        for (ProductsEntity productsEntity : CartSimplifyActivity.checkouts.getProducts()) {
                            // Takes the freezed value of the last checkout product sharing the
                            // item's index, or null when none does.
                            if (productsEntity.getIndex() == item.getIndex()) {
                                freeze = productsEntity.getFreezed();
                            }
                        }
                        // Membership is decided by index against free_delivery_items, so
                        // divideByFreeDelivery must have run first, as the constructor ensures.
                        if (isFreeDeliveryItem(item)) {
                            //if free delivery shipping method
                            Vendors.Products products =
                                    new Vendors.Products(item.get_product_id(), item.getIsdelivey(),
                                            null, null, item.getSelect_options(),
                                            item.get_quantity(),
                                            item.getPay_price().replace("$", "").replace(",", ""),
                                            item.getPromotion_code(), item.isProcode_price(),
                                            freeze, item.getIndex());
                            freeShipping.addProducts(products);
                        } else {
                            vendors.addProduct(new Vendors.Products(item.get_product_id(),
                                    item.getIsdelivey(), null, null, item.getSelect_options(),
                                    item.get_quantity(), item.getPay_price().replace("$", "").replace(",", ""),
                                    item.getPromotion_code(), item.isProcode_price(), freeze,
                                    item.getIndex()));
                        }

                    }
                }
            }
            // Stored before pruning, so the free bucket is kept even when its vendors are later
            // removed from the vendor list.
            CartSimplifyActivity.orderCreate.setFree_shipping(freeShipping);

            // The loop runs backwards so removing an entry does not shift the ones still to be
            // checked; any vendor whose getProducts() is null is dropped.
            for (int i = CartSimplifyActivity.orderCreate.getVendors().size() - 1; i > -1; i--) {
                if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts() == null) {
                    CartSimplifyActivity.orderCreate.getVendors().remove(i);
                }
            }
        }

        /**
         * Matches by index rather than object identity, so separate Items objects for the same
         * cart line still count as free.
         */
        private boolean isFreeDeliveryItem(Items items){
            for(Items item2:CartSimplifyActivity.free_delivery_items){
                if(item2.getIndex() == items.getIndex()){
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getGroupCount() {
            // Two fixed groups: position 0 for free-delivery items and position 1 for the rest.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has one child, which hosts a further nested list or a blank layout.
            if (groupPosition == 0) {
                // free delivery group
                return 1;
            } else if (groupPosition == 1){
                // other group
                return 1;
            }else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Draws a header titled for free or other delivery when that list has items, and a blank
         * layout otherwise. The header width is forced to the screen width.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (groupPosition == 0) {
                /*Free delivery group*/
                if (CartSimplifyActivity.free_delivery_items.size() > 0) {
                    convertView = layoutInflater.inflate(
                            R.layout.cart_step2_delivery_header, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView delivery_service = (TextView) convertView.findViewById(R.id.delivery_service);
                    delivery_service.setText(context.getString(R.string.delivery_hkday));
                }else{
                    convertView = layoutInflater.inflate(
                            R.layout.blanklayout, parent, false);
                }
            } else if (groupPosition == 1) {
                    /*other delivery group*/
                if (CartSimplifyActivity.other_items.size() > 0) {
                    convertView = layoutInflater.inflate(
                            R.layout.cart_step2_delivery_header, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView delivery_service = (TextView) convertView.findViewById(R.id.delivery_service);
                    delivery_service.setText(context.getString(R.string.delivery_others));
                }else{
                    convertView = layoutInflater.inflate(
                            R.layout.blanklayout, parent, false);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Builds a third-level list for each delivery kind: FreeDeliveryAdapter for free items
            // and DeliveryAdapter for the rest. Both are rebuilt on every call, and both have
            // their groups expanded and locked open.
            if (groupPosition == 0) {
                /*Free delivery group*/
                if(CartSimplifyActivity.free_delivery_items.size() > 0){
                    final CustomExpListView exp_list_view = new CustomExpListView(context);

                    FreeDeliveryAdapter deliveryAdapter = new FreeDeliveryAdapter(CartSimplifyActivity.free_delivery_items);

                    exp_list_view.setGroupIndicator(null);
                    exp_list_view.setAdapter(deliveryAdapter);
                    for (int i = 0; i < deliveryAdapter.getGroupCount(); i++) {
                        exp_list_view.expandGroup(i);
                    }

                    Log.i("free_delivery_count:",String.valueOf(deliveryAdapter.getGroupCount()));

                    exp_list_view
                            .setOnGroupClickListener(new OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(
                                        ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                                    return true;
                                }
                            });

                    return exp_list_view;
                }else{
                    LayoutInflater layoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(
                            R.layout.blanklayout, parent, false);
                    return view;
                }

            } else if (groupPosition == 1) {
                    /*other delivery group*/
                if(CartSimplifyActivity.other_items.size() > 0){
                    final CustomExpListView exp_list_view = new CustomExpListView(context);

                    DeliveryAdapter deliveryAdapter = new DeliveryAdapter(CartSimplifyActivity.other_items);
                    exp_list_view.setGroupIndicator(null);
                    exp_list_view.setAdapter(deliveryAdapter);
                    for (int i = 0; i < deliveryAdapter.getGroupCount(); i++) {
                        exp_list_view.expandGroup(i);
                    }

                    exp_list_view
                            .setOnGroupClickListener(new OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(
                                        ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                                    return true;
                                }
                            });

                    return exp_list_view;
                } else {
                    LayoutInflater layoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(
                            R.layout.blanklayout, parent, false);
                    return view;
                }
            }
            else{
                // Any other position returns convertView unchanged, which may be null.
                return convertView;
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    //free delivery shop items child list
    public class FreeDeliveryAdapter extends BaseExpandableListAdapter {
        /**
         * Items grouped by vendor in order of first appearance; each inner list is non-empty, and
         * its first element supplies the vendor id and name.
         */
        private List<List<Items>> items = new ArrayList<>();

        /**
         * Groups the free items by shop. On the first build only, it marks the free-delivery
         * option as unchosen and arms first_update_free, so the restored selection will count as a
         * change.
         */
        public FreeDeliveryAdapter(List<Items> items){
            divideByShop(items);

            if(first_load_free){
                spinner_free_delivery_ok = false;
                first_update_free = true;
                updateFreeDeliveryFlag = true;
                first_load_free = false;
            }
        }

        @Override
        public int getGroupCount() {
            // One header group, one group per shop, and one footer group. For example, two shops
            // give four groups: 0 header, 1–2 shops, 3 footer.
            return items.size()+2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Header and footer have no children. A shop group has one row per item plus one
            // extra-charge footer row, so shop group g maps to items.get(g - 1).
            if (groupPosition == 0 || groupPosition == getGroupCount()-1) {
                // select delivery option and date, pay total
                return 0;
            } else{
                // product detail
                return items.get(groupPosition - 1).size()+1;
            }
        }

        /**
         * Starts a new group for an unseen vendor id, otherwise appends the item to the existing
         * group with that vendor. Groups keep the order in which vendors first appear.
         */
        private void divideByShop(List<Items> items) {
            for (Items item : items) {
                if (!isExist(item.get_vendor_id())) {
                    List<Items> temp = new ArrayList<>();
                    temp.add(item);
                    this.items.add(temp);
                } else {
                    for (int i = 0; i < this.items.size(); i++) {
                        if (this.items.get(i).size() > 0) {
                            if (this.items.get(i).get(0).get_vendor_id().equals(item.get_vendor_id())) {
                                this.items.get(i).add(item);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Compares against the first item of each group, which works because divideByShop never
         * creates an empty group.
         */
        private boolean isExist(String get_vendor_id) {
            for (List<Items> temp_items : this.items) {
                if (temp_items.size() > 0) {
                    if (temp_items.get(0).get_vendor_id().equals(get_vendor_id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder = new ViewHolder();
            // Header: a single free-delivery option spinner. Position 0 is the placeholder, and
            // position p maps to checkout free_shipping delivery p - 1.
            if (groupPosition == 0) {
                /*header: delivery services*/
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_option_freedelivery, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.deliveryarea = (Spinner) convertView.findViewById(R.id.delivery_area);

                List<String> description = null;
                description = new ArrayList<>();
                description.add(context.getString(R.string.pleaseselect));
                for (DeliveryEntity deliveryEntity:CartSimplifyActivity.checkouts.getFree_shipping().getDelivery()){
                    description.add(deliveryEntity.getDescription());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2,
                        description) {
                    // 禁用第一个
                    @Override
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }

                    // 为不同item设置不同的视图展示
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View view;
                        view = super.getDropDownView(position, convertView, parent);
                        TextView item_text_view = (TextView) view;
                        // Greys out the placeholder text to match its disabled state.
                        if (position == 0)
                            item_text_view.setTextColor(Color.GRAY);
                        return view;
                    }

                };
                holder.deliveryarea
                        .setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, final int position, long id) {
                                // Must be computed before the new position is stored below. It is
                                // true on the first selection or when the spinner's position
                                // differs from the stored "free_delivery" value.
                                updateFreeDeliveryFlag = first_update_free || (!(holder.deliveryarea.getSelectedItemPosition() == getVendorSelect("free_delivery")));
                                if (first_update_free) {
                                    first_update_free = false;
                                }
                                // Stored for every position, including 0, so a rebuilt header
                                // restores exactly what the user last chose.
                                CartSimplifyActivity.spinnerselect.put("free_delivery",
                                        position);

                                if (position == 0) {
                                    spinner_free_delivery_ok = false;
                                } else {
                                    spinner_free_delivery_ok = true;

                                    //memo down rule_id
                                    if("1".equals(CartSimplifyActivity.checkouts.getFree_shipping().getCustom())){
                                        CartSimplifyActivity.orderCreate.getFree_shipping().setRule_id(CartSimplifyActivity.checkouts.getFree_shipping().getDelivery().get(position-1).getCustom_rule_id());
                                    }else{
                                        CartSimplifyActivity.orderCreate.getFree_shipping().setRule_id(CartSimplifyActivity.checkouts.getFree_shipping().getDelivery().get(position-1).getExpress_rule_id());
                                    }

                                    //memo shipping fee and merchant paid
                                    mSubscriptionFree = Observable.create(new OnSubscribe<CheckPriceResult>() {
                                        @Override
                                        public void call(Subscriber<? super CheckPriceResult> subscriber) {
                                            subscriber.onNext(CartSimplifyActivity.checkouts);
                                        }
                                    })
                                            .map(new Func1<CheckPriceResult, List<FreeShippingEntity.VendorsEntity>>() {
                                                @Override
                                                public List<FreeShippingEntity.VendorsEntity> call(CheckPriceResult checkout) {
                                                    CartSimplifyActivity.orderCreate.getFree_shipping().setMerchant_paid(checkout.getFree_shipping().getMerchant_paid());
                                                    CartSimplifyActivity.orderCreate.getFree_shipping().setShipping_fee(checkout.getFree_shipping().getShipping_fee());
                                                    return checkout.getFree_shipping().getVendors();
                                                }
                                            })
                                            .subscribeOn(AndroidSchedulers.mainThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<List<FreeShippingEntity.VendorsEntity>>() {
                                                @Override
                                                public void call(List<FreeShippingEntity.VendorsEntity> vendors) {
                                                    for(FreeShippingEntity.VendorsEntity vendorsEntity:vendors){
                                                        for (FreeShippingEntity.VendorsEntity vendor : CartSimplifyActivity.orderCreate.getFree_shipping().getVendors()) {
                                                            if(vendor.getVendor_id().equals(vendorsEntity.getVendor_id())){
                                                                vendor.setShipping_fee(vendorsEntity.getShipping_fee());
                                                                vendor.setMerchant_paid(vendorsEntity.getMerchant_paid());
                                                            }
                                                        }
                                                    }
                                                }
                                            });

                                    // Reprices only for a real change or the first selection after
                                    // loading, so restoring the same option on a redraw does not
                                    // fetch again.
                                    if (updateFreeDeliveryFlag) {
                                        new GrabInfoAsync(context, true, true).execute();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                holder.deliveryarea.setAdapter(adapter);
                // Restoring the saved position fires the listener above, which re-derives the rule
                // id and fees for the restored option.
                holder.deliveryarea.setSelection(getVendorSelect(
                        "free_delivery"));

            } else if (groupPosition == items.size() + 1) {
                /*footer: shipping fee, delivery date and time*/
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_footer, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.shippingfee = (TextView) convertView
                        .findViewById(R.id.shipping_fee);
                holder.shippingfee.setText(CartSimplifyActivity.checkouts.getFree_shipping().getDisplay_shipping_fee());

                List<String> dates = new ArrayList<>();
                List<String> times = new ArrayList<>();
                for(FreeShippingEntity.DeliveryNeedEntity.DateEntity dateEntity:CartSimplifyActivity.checkouts.getFree_shipping().getDelivery_need().getDate()){
                    dates.add(dateEntity.getDisplay());
                }
                for(FreeShippingEntity.DeliveryNeedEntity.TimeEntity timeEntity:CartSimplifyActivity.checkouts.getFree_shipping().getDelivery_need().getTime()){
                    times.add(timeEntity.getTime());
                }

                ArrayAdapter<String> date_adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2,
                        dates) {
                    // 禁用第一个
                    @Override
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }

                    // 为不同item设置不同的视图展示
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View view;
                        view = super.getDropDownView(position, convertView, parent);
                        TextView item_text_view = (TextView) view;
                        if (position == 0)
                            item_text_view.setTextColor(Color.GRAY);
                        return view;
                    }

                };

                ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2,
                        times) {
                    // 禁用第一个
                    @Override
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }

                    // 为不同item设置不同的视图展示
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View view;
                        view = super.getDropDownView(position, convertView, parent);
                        TextView item_text_view = (TextView) view;
                        if (position == 0)
                            item_text_view.setTextColor(Color.GRAY);
                        return view;
                    }

                };


            } else {
                /*vendor name*/
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_vendor, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.shopname = (TextView) convertView
                        .findViewById(R.id.vendor_name);
                holder.shopname.setText(items.get(groupPosition-1).get(0).get_vendor_name());
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ProductsEntity product = null;
            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The last child of a shop group is its extra-charge footer, listing the
            // shipping_display entries of the free-shipping vendor with this shop's id.
            if (isLastChild) {
                /*footer: extra charges*/
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_price_footer, parent, false);

                holder.extraChargeListView = (MyListView) convertView.findViewById(R.id.extraChargeList);

                // If no vendor matches or its shipping_display is null, the footer list stays
                // without an adapter and shows nothing.
                for(FreeShippingEntity.VendorsEntity vendorsEntity:CartSimplifyActivity.checkouts.getFree_shipping().getVendors()){
                    if(vendorsEntity.getVendor_id().equals(items.get(groupPosition - 1).get(0).get_vendor_id())){
                        if(vendorsEntity.getShipping_display() != null){
                            List<FreeShippingEntity.VendorsEntity.ShippingDisplayEntity> shippingDisplayList = vendorsEntity.getShipping_display();
                            DelieveryExtraChargeAdapter deliveryExtraChargeAdapter = new DelieveryExtraChargeAdapter(shippingDisplayList, context);
                            holder.extraChargeListView.setAdapter(deliveryExtraChargeAdapter);
                        }
                    }
                }
            } else {
                // Starts from an empty entity so a missing index still yields an object, then
                // takes the last checkout product sharing the item's index.
                ProductsEntity productsEntity = new ProductsEntity();
                for(ProductsEntity products:CartSimplifyActivity.checkouts.getProducts()){
                    if(products.getIndex() == items.get(groupPosition-1).get(childPosition).getIndex()){
                        productsEntity = products;
                    }
                }

                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_product_detail, parent, false);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.productimg);
                holder.productname = (TextView) convertView
                        .findViewById(R.id.productname);
                holder.productprice = (TextView) convertView
                        .findViewById(R.id.price);
                holder.productname.setText(items.get(groupPosition-1).get(childPosition).get_product_name());
                // The price shown is the checkout's p_total for the product, not a locally
                // computed unit price times quantity as in DeliveryAdapter.
                holder.productprice.setText(productsEntity.getP_total());
                AsynImageLoader.showImageAsyn(holder.imageView,
                        Url.getMainUrl() + items.get(groupPosition-1).get(childPosition).get_thumb());

                //set labels
                for (ProductsEntity productsEntity1 : CartSimplifyActivity.checkouts.getProducts()) {
                    if (productsEntity1.getIndex() == items.get(groupPosition - 1).get(childPosition).getIndex())
                        product = productsEntity1;
                }
                if (product != null && product.getLabel() != null) {
                    if (product.getLabel().size() >= 1) {
                        TextView label_1 = (TextView) convertView
                                .findViewById(R.id.label_1);
                        label_1.setText(product.getLabel().get(0).getText());
                        label_1.setVisibility(View.VISIBLE);
                        // The label backgrounds must be GradientDrawable shapes, and each label
                        // colour must be a string Color.parseColor accepts, e.g. "#FF0000".
                        GradientDrawable bgShape = (GradientDrawable) label_1.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(0).getColor()));
                    }
                    if (product.getLabel().size() >= 2) {
                        TextView label_2 = (TextView) convertView
                                .findViewById(R.id.label_2);
                        label_2.setText(product.getLabel().get(1).getText());
                        label_2.setVisibility(View.VISIBLE);
                        GradientDrawable bgShape = (GradientDrawable) label_2.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(1).getColor()));
                    }
                    if (product.getLabel().size() >= 3) {
                        TextView label_3 = (TextView) convertView
                                .findViewById(R.id.label_3);
                        label_3.setText(product.getLabel().get(2).getText());
                        label_3.setVisibility(View.VISIBLE);
                        GradientDrawable bgShape = (GradientDrawable) label_3.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(2).getColor()));
                    }

                }


            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }


    //find vendor by vendor_id
    private VendorsEntity getVendor(String get_vendor_id) {
        for (VendorsEntity vendor : CartSimplifyActivity.checkouts.getVendors()) {
            if (vendor.getVendor_id().equals(
                    get_vendor_id)) {
                return vendor;
            }
        }
        return null;
    }


    //get spinner delivery option selected value by vendor_id
    private int getVendorSelect(final String vendor_id) {
        if (CartSimplifyActivity.spinnerselect.containsKey(vendor_id)) {
            return CartSimplifyActivity.spinnerselect.get(vendor_id);
        }
        return 0;
    }

    //alertdialog for deleting the item
    protected void dialog(int pos) {
        final int poss = pos;
        OnClickListener listener1 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };
        OnClickListener listener2 = new OnClickListener() {// 删除事件

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                if (CartSimplifyActivity.self_pickup.size() > 0) {
                    // Translates the row into its occurrence among rows with the same product id,
                    // then removes that occurrence from the cart among entries with the same
                    // product id and delivery type. For example, rows [A, B, A] with row 2 give
                    // occurrence 1.
                    RemoveFromApp(CartSimplifyActivity.self_pickup.get(poss).get_product_id(),
                            CartSimplifyActivity.self_pickup.get(poss).getIsdelivey(),
                            getItemPos(CartSimplifyActivity.self_pickup,
                                    CartSimplifyActivity.self_pickup.get(poss).get_product_id(),
                                    poss));
                    refreshPage2();
                }

            }

        };
        AppApplication.dialogtwoChoose(context, context.getString(R.string.confirmdeleteorder)
                + "？", context.getString(R.string.abort), context.getString(R.string.confirm),
                listener1, listener2);

    }

    /**
     * Subtracts from poss one for each earlier row with a different product id, leaving the number
     * of earlier same-id rows. For example, [A, B, A] with poss 2 gives 2 - 1 = 1.
     */
    private int getItemPos(ArrayList<Items> items, String product_id, int poss) {
        int pos = poss;
        for (int i = 0; i < poss; i++) {
            if (!items.get(i).get_product_id().equals(product_id)) {
                pos--;
            }
        }
        return pos;
    }

    //return to page 2
    protected void refreshPage2() {
        if (!CartSimplifyActivity.cartIsEmpty(context)) {
            CartSimplifyActivity.loadStep2(context);
        }
    }

    /**
     * Walks cart_list and removes the pos-th entry with this product id and delivery type,
     * counting from 0. At most one entry is removed, and nothing happens when there are too few
     * matches.
     */
    protected void RemoveFromApp(String get_product_id, int isdelivey, int pos) {
        int this_pos = 0;
        for (int i = 0; i < AppApplication.cart_list.size(); i++) {
            if (AppApplication.cart_list.get(i).get_product_id().equals(get_product_id)) {
                if (AppApplication.cart_list.get(i).getIsdelivey() == isdelivey) {
                    if (pos == this_pos) {
                        AppApplication.cart_list.remove(i);
                        break;
                    } else {
                        this_pos++;
                    }
                }
            }
        }
    }

    /**
     * A plain bundle of view references filled and used within a single call; it is never attached
     * to a view as a tag, so nothing is reused across calls.
     */
    private static class ViewHolder {
        private TextView ShopAddress;
        private TextView ShippingGroup;
        private EditText name;
        private EditText address;
        private EditText phone;
        private Spinner spinner;
        private TextView shopname;
        private TextView productname;
        private TextView productprice;
        private TextView shippingfee;
        private CheckBox address_checkbox;
        private Button delete;
        private ImageView imageView;
        private Spinner deliveryarea;
        private Spinner b2b_delivery_date;
        private Spinner b2b_delivery_time;
        private EditText shipping_remark;
        private ListView extraChargeListView;
        private LinearLayout b2b_options_layout;
    }

    //check the page is scrolled down
    public int isStep2ScrolledDown(){
        if (addressok && name_ok && phone_ok) {
            if (spinner_b2b_ok && spinner_free_delivery_ok) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    //check the page is step into page3
    public boolean isPage2AllDown(){
        if (addressok && name_ok
                && phone_ok && spinner_b2b_ok && spinner_free_delivery_ok) {
            if(spinner1ok != null){
                for (boolean aSpinner1ok : spinner1ok) {
                    if (!aSpinner1ok) {
                        return false;
                    }
                }
            }
            if(spinner2ok != null){
                for (boolean aSpinner2ok : spinner2ok) {
                    if (!aSpinner2ok) {
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }
    //sub class: delivery shop items child list
    public class DeliveryAdapter extends BaseExpandableListAdapter {
        /**
         * Non-free delivery items grouped by vendor, one group per shop, in order of first
         * appearance; the first item of each group identifies the vendor.
         */
        private List<List<Items>> items = new ArrayList<>();

        /**
         * Groups the items by shop. On the first build only, it sizes spinner2ok to the shop count
         * and appends one true per shop to updateFlag and firstUpdateInfo, which are indexed by
         * group position.
         */
        public DeliveryAdapter(List<Items> Items) {


            divideByShop(Items);

            if (first_load_2) {
                spinner2ok = new boolean[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    updateFlag.add(true);
                    firstUpdateInfo.add(true);
                }
                first_load_2 = false;
            }
        }

        /**
         * Same grouping rule as FreeDeliveryAdapter.divideByShop: a new group for an unseen
         * vendor, otherwise append to that vendor's group.
         */
        private void divideByShop(List<Items> items) {
            for (Items item : items) {
                if (!isExist(item.get_vendor_id())) {
                    List<Items> temp = new ArrayList<>();
                    temp.add(item);
                    this.items.add(temp);
                } else {
                    for (int i = 0; i < this.items.size(); i++) {
                        if(this.items.get(i).size() > 0){
                            if (this.items.get(i).get(0).get_vendor_id().equals(item.get_vendor_id())) {
                                this.items.get(i).add(item);
                            }
                        }
                    }
                }
            }
        }

        private boolean isExist(String get_vendor_id) {
            for (List<Items> temp_items : this.items) {
                if(temp_items.size() > 0){
                    if (temp_items.get(0).get_vendor_id().equals(get_vendor_id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getGroupCount() {
            // One group per shop.
            return this.items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each shop shows its items plus a last row holding the shipping-fee footer.
            return this.items.get(groupPosition).size()+1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.items.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Per-shop header: shop name, a delivery-option spinner and, when the checkout has a
         * vendor index from getItalMenuVendorIndex, a B2B block with delivery date, time and
         * remark.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder = new ViewHolder();

            convertView = layoutInflater.inflate(
                    R.layout.cart_step2_delivery_option, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.shopname = (TextView) convertView
                    .findViewById(R.id.shopname);
            holder.deliveryarea = (Spinner) convertView
                    .findViewById(R.id.whicharea);

            holder.b2b_options_layout = (LinearLayout) convertView.findViewById(R.id.b2b_options_layout);

            if (items.get(groupPosition).size() > 0) {

                final int ital_index = CartSimplifyActivity.getItalMenuVendorIndex(CartSimplifyActivity.checkouts);
                // The index does not depend on groupPosition, so when it is non-negative every
                // shop header shows the B2B block, and all of them edit the same vendor's date,
                // time and remark.
                if (ital_index > -1) {
                    holder.b2b_delivery_date = (Spinner) convertView.findViewById(R.id.delivery_date);
                    holder.b2b_delivery_time = (Spinner) convertView.findViewById(R.id.delivery_time);
                    holder.shipping_remark = (EditText) convertView.findViewById(R.id.shipping_remark);
                    // The remark is restored before its watcher is attached below, so this setText
                    // does not rewrite orderCreate.
                    holder.shipping_remark.setText(CartSimplifyActivity.shipping_remark);

                    // Reset each time the header is drawn and raised again only if a stored date
                    // above 0 is restored or a date is selected.
                    spinner_b2b_ok = false;//check if date is selected

                    List<String> time_list = new ArrayList<>();
                    for(CheckPriceResult.VendorsEntity.DeliveryNeedEntity.TimeEntity timeEntity:CartSimplifyActivity.checkouts.getVendors().get(ital_index).getDelivery_need().getTime()){
                        time_list.add(timeEntity.getTime());
                    }
                    final B2BDeliveryAdapter date_adapter = new B2BDeliveryAdapter(
                            context, R.layout.simple_dropdown_box2,
                            CartSimplifyActivity.checkouts.getVendors().get(ital_index).getDelivery_need().getDate());
                    ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(
                            context, R.layout.simple_dropdown_box2,
                            time_list);

                    holder.b2b_delivery_date.setAdapter(date_adapter);
                    holder.b2b_delivery_time.setAdapter(time_adapter);

                    // A stored date above 0 restores the spinner and marks the date requirement as
                    // met without waiting for the callback.
                    if (CartSimplifyActivity.spinnerselect.containsKey("delivery_date")) {
                        holder.b2b_delivery_date
                                .setSelection(CartSimplifyActivity.spinnerselect.get("delivery_date"));
                        if (CartSimplifyActivity.spinnerselect.get("delivery_date") > 0) {
                            spinner_b2b_ok = true;
                        }
                    }
                    if (CartSimplifyActivity.spinnerselect.containsKey("delivery_time")) {
                        holder.b2b_delivery_time
                                .setSelection(CartSimplifyActivity.spinnerselect
                                        .get("delivery_time"));
                    }
                    // Index of the same vendor within orderCreate's vendor list; all writes below
                    // are skipped when it is negative.
                    final int ital_vendor_index = CartSimplifyActivity.getItalMenuVendorIndexFromOrderCreate();
                    holder.b2b_delivery_date
                            .setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view, int position, long id) {
                                    if (ital_vendor_index > -1) {
                                        // Position 0 leaves the date unset and blocks moving on.
                                        if (position == 0) {
                                            spinner_b2b_ok = false;//check if date is selected
                                        } else {
                                            spinner_b2b_ok = true;

                                            // The first callback for this shop, usually from
                                            // restoring the saved date, is not treated as a
                                            // change. A later pick equal to the stored date is
                                            // also ignored, while a different date sets updateFlag
                                            // and disables Continue until repricing finishes.
                                            if (firstUpdateInfo.get(groupPosition)) {
                                                updateFlag.set(groupPosition, false);
                                                firstUpdateInfo.set(groupPosition, false);
                                            } else {
                                                if (CartSimplifyActivity.spinnerselect.get("delivery_date") != null && position ==
                                                        CartSimplifyActivity.spinnerselect.get("delivery_date")) {
                                                    updateFlag.set(groupPosition, false);
                                                } else {
                                                    updateFlag.set(groupPosition, true);
                                                    CartSimplifyActivity.setEnableContinue(false);
                                                }
                                            }
                                            CartSimplifyActivity.spinnerselect.put("delivery_date",
                                                    position);
                                            // Date position p reads entry p - 1 of the checkout
                                            // vendor's delivery dates, and records its date,
                                            // extra-shipping price (as a float string, e.g. 30.0f
                                            // becomes "30.0") and special needs.
                                            CartSimplifyActivity.orderCreate.getVendors().get(ital_vendor_index)
                                                    .setDelivery_date(CartSimplifyActivity.checkouts.getVendors().get(ital_index).getDelivery_need().getDate().get(position-1).getDate());
                                            CartSimplifyActivity.orderCreate.getVendors().get(ital_vendor_index)
                                                    .setExtra_shipping(Float.toString(CartSimplifyActivity.checkouts.getVendors().get(ital_index).getDelivery_need().getDate().get(position-1).getPrice()));
                                            CartSimplifyActivity.orderCreate.getVendors().get(ital_vendor_index)
                                                    .setSpecial_needs(CartSimplifyActivity.checkouts.getVendors().get(ital_index).getDelivery_need().getDate().get(position-1).getSpecial_needs());

                                            // Re-applies the current delivery option so the new
                                            // date is priced. If updateFlag was set above, this
                                            // starts GrabInfoAsync.
                                            onDeliveryAreaSelected(holder, holder.deliveryarea.getSelectedItemPosition(), groupPosition);//update delivery price
                                            date_adapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                    holder.b2b_delivery_time
                            .setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view, int position, long id) {
                                    // Stores the time position and writes the selected time text
                                    // into orderCreate; unlike the date, no placeholder check or
                                    // reprice happens here.
                                    if (ital_vendor_index > -1) {
                                        CartSimplifyActivity.spinnerselect.put("delivery_time",
                                                position);
                                        CartSimplifyActivity.orderCreate.getVendors().get(ital_vendor_index)
                                                .setDelivery_time(holder.b2b_delivery_time.getSelectedItem().toString());
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                    holder.shipping_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(
                                CharSequence s, int start, int count,
                                int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s,
                                                  int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The remark is stored statically on every edit, even when the vendor
                            // index is negative, so it is restored when the header is rebuilt.
                            CartSimplifyActivity.shipping_remark = s.toString();
                            if (ital_vendor_index > -1) {
                                CartSimplifyActivity.orderCreate.getVendors().get(ital_vendor_index).setShipping_remark(CartSimplifyActivity.shipping_remark);
                            }
                        }
                    });
                    holder.b2b_options_layout.setVisibility(View.VISIBLE);
                }else{
                    holder.b2b_options_layout.setVisibility(View.GONE);
                }

                holder.shopname.setText(items.get(groupPosition).get(0)
                        .get_vendor_name());
                List<String> description = null;

                // Placeholder plus this vendor's delivery descriptions, so option position p
                // refers to the vendor's delivery entry p - 1.
                description = grabShippingType(items.get(groupPosition).get(0).get_vendor_id());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_box2,
                        description) {
                    // 禁用第一个
                    @Override
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View view;
                        view = super.getDropDownView(position, convertView, parent);
                        TextView item_text_view = (TextView) view;
                        return view;
                    }

                };
                holder.deliveryarea
                        .setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, final int position, long id) {

                                // The first callback for a shop sets updateFlag so the restored
                                // option triggers one reprice. Afterwards, a position equal to the
                                // stored one suppresses it, and a different one disables Continue.
                                // firstUpdateInfo is shared with the B2B date listener, so
                                // whichever fires first consumes it.
                                if (firstUpdateInfo.get(groupPosition)) {
                                    updateFlag.set(groupPosition, true);
                                    firstUpdateInfo.set(groupPosition, false);
                                } else {
                                    if (holder.deliveryarea.getSelectedItemPosition() == getVendorSelect(items.get(groupPosition).get(0).get_vendor_id())) {
                                        updateFlag.set(groupPosition, false);
                                    } else {
                                        Log.d("delivery area", Integer.toString(holder.deliveryarea.getSelectedItemPosition()));
                                        CartSimplifyActivity.setEnableContinue(false);
                                    }
                                }
                                // Handles the option for every callback, including the
                                // placeholder, after updateFlag has been decided.
                                onDeliveryAreaSelected(holder, position, groupPosition);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                // Restoring the saved position after setting the adapter fires the listener above,
                // which re-applies the option to orderCreate.
                holder.deliveryarea.setAdapter(adapter);
                holder.deliveryarea.setSelection(getVendorSelect(
                        items.get(groupPosition).get(0)
                                .get_vendor_id()));
            }
            return convertView;
        }

        /**
         * For a real option, it records the choice and the vendor's custom flag, weight and rule
         * id in orderCreate, reprices if updateFlag is set, and copies the vendor's fee into
         * orderCreate and the totals. For the placeholder, it marks the shop incomplete and arms
         * updateFlag.
         */
        private void onDeliveryAreaSelected(final ViewHolder holder, final int position, final int groupPos) {
            if (position > 0) {
                spinner2ok[groupPos] = true;
                for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                    if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id()
                            .equals(items.get(groupPos).get(0)
                                    .get_vendor_id())) {
                        for (int j = 0; j < CartSimplifyActivity.checkouts.getVendors().size(); j++) {
                            if (CartSimplifyActivity.checkouts.getVendors().get(j).getVendor_id()
                                    .equals(CartSimplifyActivity.orderCreate.getVendors().get(i)
                                            .getVendor_id())) {
                                CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.orderCreate
                                        .getVendors().get(i).getVendor_id(), position);

                                //memo delivery data into orderCreate
                                CartSimplifyActivity.orderCreate.getVendors().get(i).setCustom(CartSimplifyActivity.checkouts.getVendors().get(j).getCustom());
                                // Weight is stored as text, e.g. 1.5f becomes "1.5".
                                CartSimplifyActivity.orderCreate.getVendors().get(i).setWeight(String.valueOf(CartSimplifyActivity.checkouts.getVendors().get(j).getWeight()));
                                Log.d("Check Weight",Float.toString(CartSimplifyActivity.checkouts.getVendors().get(j).getWeight()));
                                // Here a custom value of "0" selects the express rule id and
                                // anything else selects the custom rule id; the choice is taken
                                // from delivery entry position - 1.
                                if(CartSimplifyActivity.checkouts.getVendors().get(j).getCustom().equals("0")){
                                    CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(CartSimplifyActivity.checkouts.getVendors().get(j).getDelivery().get(position-1).getExpress_rule_id());
                                }else{
                                    CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(CartSimplifyActivity.checkouts.getVendors().get(j).getDelivery().get(position-1).getCustom_rule_id());
                                }
                            }
                        }
                    }
                }

                // When no reprice is needed this time, the flag is re-armed so the next real
                // change does reprice.
                if (updateFlag.get(groupPos)) {
                    new GrabInfoAsync(context, true, true).execute();
                } else {
                    updateFlag.set(groupPos, true);
                }

                // Finds this shop's checkout vendor on a new thread (the last match wins, null if
                // none). Then, on the main thread, it writes that vendor's shipping fee and
                // merchant-paid values into orderCreate and refreshes the three total text views
                // in CartSimplifyActivity.
                mSubscription = Observable.create(new OnSubscribe<CheckPriceResult>() {
                    @Override
                    public void call(Subscriber<? super CheckPriceResult> subscriber) {
                        subscriber.onNext(CartSimplifyActivity.checkouts);
                    }
                })
                        .map(new Func1<CheckPriceResult, CheckPriceResult.VendorsEntity>() {
                            @Override
                            public CheckPriceResult.VendorsEntity call(CheckPriceResult checkout) {
                                CheckPriceResult.VendorsEntity vendors = null;
                                for (CheckPriceResult.VendorsEntity vendor : checkout.getVendors()) {
                                    if (vendor.getVendor_id().equals(items.get(groupPos).get(0)
                                            .get_vendor_id())) {
                                        vendors = vendor;
                                    }
                                }
                                return vendors;
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<CheckPriceResult.VendorsEntity>() {
                            @Override
                            public void call(CheckPriceResult.VendorsEntity vendor) {
                                for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                                    Float vendor_shipping_fee = vendor.getShipping_fee();
                                    if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(items.get(groupPos).get(0)
                                            .get_vendor_id())) {
                                        CartSimplifyActivity.orderCreate.getVendors().get(i)
                                                .setShipping_fee(vendor_shipping_fee
                                                        .toString());
                                        CartSimplifyActivity.orderCreate.getVendors().get(i)
                                                .setMerchant_paid(String.valueOf(vendor.getMerchant_paid()));

                                        CartSimplifyActivity.totalshippingfee.setText(CartSimplifyActivity.getTotalShippingFee());
                                        CartSimplifyActivity.totalproductprice.setText(CartSimplifyActivity.getTotalProductPrice());
                                        CartSimplifyActivity.totalprice.setText(CartSimplifyActivity.getTotalPrice());

                                    }
                                }
                            }
                        });

            } else {
                // Choosing the placeholder stores 0, marks the shop incomplete and arms
                // updateFlag, so the next real option always reprices.
                updateFlag.set(groupPos, true);
                CartSimplifyActivity.spinnerselect.put(items.get(groupPos).get(0)
                        .get_vendor_id(), position);
                spinner2ok[groupPos] = false;
            }
        }

        /**
         * Builds the option list for a vendor: the placeholder first, then each delivery
         * description in checkout order. A vendor with no deliveries gets only the placeholder.
         */
        private List<String> grabShippingType(final String get_vendor_id) {
            List<String> description;
            description = new ArrayList<>();
            description.add(context
                    .getString(R.string.pleaseselect));

            for (VendorsEntity vendor : CartSimplifyActivity.checkouts.getVendors()) {
                if (vendor.getVendor_id().equals(
                        get_vendor_id)) {
                    if (vendor.getDelivery() != null) {
                        for (int i = 0; i < vendor.getDelivery().size(); i++) {
                            description.add(vendor.getDelivery().get(i)
                                    .getDescription());
                        }
                    }
                }
            }
            return description;
        }


        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The last child is the shop footer. If the vendor is missing from the checkout, a
            // toast is shown and the activity is finished; otherwise the display shipping fee is
            // shown when delivery_need is present.
            if (isLastChild) {
                VendorsEntity vendor = getVendor(items.get(groupPosition).get(0).get_vendor_id());

                int i = 0;
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_footer, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppApplication.SCREENwidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.shippingfee = (TextView) convertView
                        .findViewById(R.id.shipping_fee);

                if (vendor == null) {
                    Toast.makeText(context, context.getString(R.string.obtainproductinforfailed),
                            Toast.LENGTH_SHORT).show();
                    context.finish();
                } else {

                    if (vendor.getDelivery_need() != null) {
                        holder.shippingfee.setText(vendor
                                .getDisplay_shipping_fee());
                        for (i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id()
                                    .equals(vendor.getVendor_id())) {
                            }
                        }

                    }
                }

            } else {
                // A product row: image, name, up to three coloured labels from the checkout
                // product with the same index, a line total and a delete button.
                convertView = layoutInflater.inflate(
                        R.layout.cart_step2_delivery_product_detail, parent, false);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.productimg);
                holder.productname = (TextView) convertView
                        .findViewById(R.id.productname);
                holder.delete = (Button) convertView
                        .findViewById(R.id.delete);
                holder.productprice = (TextView) convertView
                        .findViewById(R.id.price);
                ProductsEntity product = null;
                for (ProductsEntity productsEntity : CartSimplifyActivity.checkouts.getProducts()) {
                    if (productsEntity.getIndex() == items.get(groupPosition).get(childPosition).getIndex())
                        product = productsEntity;
                }
                // Labels follow the same rules as in FreeDeliveryAdapter: shape backgrounds and
                // colour strings that Color.parseColor accepts.
                if (product != null && product.getLabel() != null) {
                    if (product.getLabel().size() >= 1) {
                        TextView label_1 = (TextView) convertView
                                .findViewById(R.id.label_1);
                        label_1.setText(product.getLabel().get(0).getText());
                        label_1.setVisibility(View.VISIBLE);
                        GradientDrawable bgShape = (GradientDrawable) label_1.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(0).getColor()));
                    }
                    if (product.getLabel().size() >= 2) {
                        TextView label_2 = (TextView) convertView
                                .findViewById(R.id.label_2);
                        label_2.setText(product.getLabel().get(1).getText());
                        label_2.setVisibility(View.VISIBLE);
                        GradientDrawable bgShape = (GradientDrawable) label_2.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(1).getColor()));
                    }
                    if (product.getLabel().size() >= 3) {
                        TextView label_3 = (TextView) convertView
                                .findViewById(R.id.label_3);
                        label_3.setText(product.getLabel().get(2).getText());
                        label_3.setVisibility(View.VISIBLE);
                        GradientDrawable bgShape = (GradientDrawable) label_3.getBackground();
                        bgShape.setColor(Color.parseColor(product.getLabel().get(2).getColor()));
                    }

                }

                AsynImageLoader.showImageAsyn(holder.imageView,
                        Url.getMainUrl() + items.get(groupPosition).get(childPosition).get_thumb());
                holder.productname.setText(items.get(groupPosition).get(childPosition).get_product_name());
                // Line total is unit pay price times quantity, e.g. "$50.00" × "3" gives 150.0
                // before formatting.
                holder.productprice.setText(NumberFormat.convertFloatToPrice(
                        Float.valueOf(items.get(groupPosition).get(childPosition).getPay_price().replace("$", "").replace(",", ""))
                        * Integer.valueOf(items.get(groupPosition).get(childPosition).get_quantity())));
                holder.delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog(childPosition, groupPosition);
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        //alertdialog for deleting the item
        protected void dialog(int child, int group) {
            final int childPos = child;
            final int groupPos = group;
            OnClickListener listener1 = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                }
            };
            OnClickListener listener2 = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                    if (CartSimplifyActivity.delivery.size() > 0) {
                        // indexOf uses equals on the Items objects, so it relies on the grouped
                        // items being the same entries as in CartSimplifyActivity.delivery. For
                        // example, delivery [A, B, A] with the second A gives index 2, and
                        // getItemPos then gives occurrence 1.
                        RemoveFromApp(items.get(groupPos).get(childPos).get_product_id(),
                                items.get(groupPos).get(childPos).getIsdelivey(),
                                getItemPos(CartSimplifyActivity.delivery,
                                        items.get(groupPos).get(childPos).get_product_id(),
                                        CartSimplifyActivity.delivery.indexOf(items.get(groupPos).get(childPos))));
                        refreshPage2();
                    }

                }

            };
            AppApplication.dialogtwoChoose(context, context.getString(R.string.confirmdeleteorder)
                    + "？", context.getString(R.string.abort), context.getString(R.string.confirm),
                    listener1, listener2);

        }

        /**
         * Removes every delivery item of the given vendor through the iterator, which avoids the
         * ConcurrentModificationException a list removal inside a for-each loop would cause.
         */
        protected void iteratorRemove(String get_vendor_id) {
            Iterator<Items> items = CartSimplifyActivity.delivery.iterator();
            while (items.hasNext()) {
                Items item = (Items) items.next();
                if (item.get_vendor_id().equals(get_vendor_id)) {
                    items.remove();
                }

            }
        }
    }
}
