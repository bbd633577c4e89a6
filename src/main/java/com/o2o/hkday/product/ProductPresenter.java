/*
 * Drives a product detail screen through IProductView: the constructor fetches the product and the
 * user's like status in parallel, and only when both succeed does it render the layout; on any
 * failure it shows the error and terminates the view. After that the view calls the do* and state*
 * methods as the user changes quantity, options, agreement or like state. These update shared
 * presenter fields (option answers, per-option price deltas, quantity) and push recalculated
 * prices back to the view. doCartAdding validates the answers and stock, then builds an Items copy
 * and routes it to single checkout, event checkout, login or the shared cart list by product kind.
 */
package com.o2o.hkday.product;

import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.o2o.hkday.Jsonparse.JsonParseItems;
import com.o2o.hkday.SingleEventPaymentActivity;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.presenters.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class ProductPresenter {
    /**
     * Like state of the product; the consumer redraws the like button with the new value. It is
     * set by fetchLike, by the optimistic toggle in doToggleLike and by the rollback in
     * handleProductLike.
     */
    private final State<Boolean> liked = new State<>(new State.Consumer2<Boolean, Boolean>() {
        @Override
        public void consume(Boolean newVal, Boolean oldVal) {
            onLikeStateChanged(newVal);
        }
    });
    private final IProductView view;
    private final String productId;
    private final String streetName;
    /**
     * Null until fetchProduct succeeds; every method that calls getProduct assumes the
     * constructor's stream has already completed.
     */
    private Items product;
    /**
     * Overwritten by doReload on each render: false for events so consent is required, true for
     * everything else.
     */
    private boolean isAgreedByUser = true;
    private String eventRegEmail;
    /**
     * Chosen option values, filled by stateOptionListItem and read by doCartAdding for validation
     * and by addToCart for the request arrays.
     */
    private final List<OptionAnswer> optionAnswers = new ArrayList<OptionAnswer>();
    /**
     * Signed price delta per option, indexed like getProduct().getOptions(); allocated in
     * fetchProduct with one zero per option and summed by calculateCurrentPrice.
     */
    private float[] optionsPrice;
    /**
     * Raw quantity text from the view; "" and "0" both count as 1 in price calculation and cart
     * building.
     */
    private String quantity = "";
    /**
     * Login state at the last render, compared in onResume to detect a login or logout made
     * elsewhere.
     */
    private boolean isLogin = false;
    /**
     * Receipt fields bound by the view; read only for charity products in addToCart, and only when
     * receiptRequired is true.
     */
    public final State<String> receiptFullName = new State<>("");
    public final State<String> receiptAddress = new State<>("");
    public final State<Boolean> receiptRequired = new State<>(false);

    /**
     * Guards onResume so it cannot reload before the product has been fetched and rendered.
     */
    private boolean isInit = false;

    public ProductPresenter(IProductView view, String productId, final String streetName) {
        this.view = view;
        this.streetName = streetName;
        this.productId = productId;
        // The view receives the presenter before any fetch so callbacks have somewhere to render.
        view.init(this);
        // zip emits only after both fetches emit once; if either errors, the error handler runs
        // once and the other result is dropped.
        Observable.zip(fetchProduct(), fetchLike(), new Func2<Void, Void, Object>() {
            @Override
            public Object call(Void aVoid, Void aVoid2) {
                return null; // to keep this stream working, but performing nothing in here.
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // fetched all data
                isLogin = AppApplication.isHasLogin();
                init();
                // Set after init so a failed or pending load never triggers a reload from
                // onResume.
                isInit = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
                view.terminate();
            }
        });
    }

    /**
     * Initialize details from Items and render the UI.
     * Keep calling this method to update UI instead of building UI from scratch.
     */
    private void init() {
        // The base layout is built once here; later refreshes go through doReload only.
        view.renderBaseLayout(getProduct(), streetName);
        doReload();
    }

    public void doReload() {
        view.updateInterfaceByProductType(getProduct());

        // Events start with agreement unset, which disables the continue control until the user
        // consents.
        boolean isEvent = ProductConstantMethod.isEvent(getProduct());
        if (isEvent) { // if it's EVENT then
            stateUserAgreement(false); // initialize the user agreement state
            Log.i("ProductPresenter", "GetCondition: " + getProduct().getCondition());
            // The flag passed to the view is the inverse of AppApplication.usefulStr on the
            // product's condition text.
            if (!AppApplication.usefulStr(getProduct().getCondition())) {
                view.renderExtraAgreementCheckbox(true);
            } else {
                view.renderExtraAgreementCheckbox(false);
            }
        } else {
            stateUserAgreement(true);
        }

        // Event registration emails assignment
        String userEmail = null;
        if (isLogin) {
            // Assumes UserActivity.usermsg holds the logged-in user at index 0; the email becomes
            // the default registration email and is also passed to the option table.
            userEmail = UserActivity.usermsg.get(0).getEmail();
            stateEventRegEmail(userEmail);
        }

        // Stays false when the expiry string is missing or fails to parse, so options are still
        // rendered.
        boolean expired = false;
        // check if it's after event's signup date
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date edongdate = formatter.parse(getProduct().getEvent_signup_expired());
            // Expired only when now is past the expiry and the parsed time is after the epoch; a
            // time at or before the epoch means no expiry.
            expired = new Date().getTime() > edongdate.getTime() && edongdate.getTime() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!expired) {
            // Passes the unit, whether it is a 3HK API product, whether it is physical (not
            // virtual), whether it is an event, and the default email.
            view.renderOptionTable(getProduct().getOptions(), getProduct().getUnit(), ProductConstantMethod.is3HKAPI(getProduct()), !ProductConstantMethod.isVirtualProduct(getProduct()), isEvent, userEmail);
        } else {
            view.renderExpiredMessage(true);
        }
        view.renderStockStatus(getProduct());
        view.renderLoadingView(false);
    }

    public void doToggleLike() {
        if (AppApplication.isHasLogin()) {
            // The state flips before the request so the button redraws at once; handleProductLike
            // reverts it if the request fails.
            final boolean willLike = !liked.get(); // toggle like
            liked.set(willLike); // update state
            handleProductLike(willLike); // perform action.
        } else {
            // Liking requires login, so the state is left unchanged and the user is sent to log
            // in.
            view.redirectToLogin();
        }
    }

    public void doCartAdding() {

        /*
         * Option validation 
         * Must select all required option(s)
         * Must follow the restriction of options (specified by "option_type")
         */
        int requiredsize = 0;
        // requiredsize sums the required flag over all options and answersize sums it over the
        // answers; a mismatch means a required option has no answer. Example: options with
        // required 1, 1, 0 and an answer only for the third give 2 against 0.
        int answersize = 0;

        // Try to extract first missing required option for tooltips retrieval.
        String firstMissingOptionName = null;

        // Each option's getRequired must parse as an integer, otherwise Integer.valueOf throws.
        for (Option options : getProduct().getOptions()) {
            final int requiredSize = Integer.valueOf(options.getRequired());
            requiredsize += requiredSize;
            // Only the first missing required option is recorded, to name it in the error tooltip.
            if (requiredSize == 1 && firstMissingOptionName == null) {
                boolean okay = false;
                for (OptionAnswer answer : optionAnswers) {
                    if (answer.option_id.equals(options.getProduct_option_id())) {
                        okay = true;
                        break;
                    }
                }
                if (!okay) {
                    firstMissingOptionName = options.getName();
                }
            }
        }


        // Try extracting first option failed validation.
        // Esp. for text email case
        String firstValidationError = null;

        for (OptionAnswer ans : optionAnswers) {
            answersize += Integer.valueOf(ans.option.getRequired());
            // Only the first failing answer is kept; later answers still add to answersize.
            if (firstValidationError == null) {
                firstValidationError = extractValidationError(ans);
            }
        }

        Log.i("ProductPresenter", "firstMissingOptionName = " + firstMissingOptionName);
        if (requiredsize != answersize || firstValidationError != null) {
            Log.i("ProductPresenter", "totalRequiredSize = " + requiredsize + "filledRequiredSize = " + answersize);
            // A missing required option is reported before any validation failure.
            if (requiredsize != answersize) {
                view.showErrorMessage(new Throwable(ERR_REQUIRED_OPTION_INCOMPLETE), firstMissingOptionName);
            } else if (firstValidationError != null) {
                view.showErrorMessage(new Throwable(ERR_OPTION_VALIDATION_FAILED), firstValidationError);
            }
            Gson gson = new Gson();
            Log.i("ProductPresenter", "optionAnswers = " + gson.toJson(optionAnswers));
            return;
        }

        // Passes when max quantity is a positive number or subtract is not "1"; otherwise the
        // product counts as sold out. Example: subtract "1" with max "0" is sold out, subtract "0"
        // with max "0" passes.
        if ((AppApplication.usefulStr(getProduct().get_max_quantity()) && Integer.valueOf(getProduct().get_max_quantity()) > 0) || !"1".equals(getProduct().getSubtract())) { // subtract == 1 means manually turn on to syn with stock quantity


            /*
             * If it is enquiry product
             * or 3HK API product
             * limit to 1 product only
             */
            if (ProductConstantMethod.isEnquiryor3HKAPI(getProduct()) && AppApplication.hasEnquiryOr3HKAPI()) {
                view.showErrorMessage(new Throwable(ERR_MORE_THAN_ONE_SPECIAL_PRODUCT));
            } else {
                // The presenter is passed in so addToCart reads its option answers.
                addToCart(eventRegEmail, this);
            }


        } else {
            Log.i(ProductPresenter.class.getName(), "quantity = " + getProduct().get_max_quantity());
            view.showErrorMessage(new Throwable(ERR_PRODUCT_SOLD_OUT));
        }

    }

    private String extractValidationError(OptionAnswer ans) {
        TypePath optionType = new TypePath(ans.option.getOption_type());
        MetaOptionType optionMetaType = new MetaOptionType(ans.option.getOption_type());
        if (!"text.email".equals(optionType.range(0, 1)) && !"email".equals(optionMetaType.getMetadata("fmt", 0))) {
            // not applicable for email case
            return null;
        } else {
            if (!ans.option_value.matches("^[^@]+@.*\\.[a-zA-Z]{2,6}$") || ans.option_value.length() >= 96) {
                // current email UI do not support for too long inputted string.
                return ans.option.getName();
            }
            return null;
        }
    }


    /**
     * Used after quantity changes; unlike the spinner path it does not touch the old-price and
     * new-price labels.
     */
    public void doCurrentPriceCalculation() {
        float p = calculateCurrentPrice();
        Log.d("ProductPagerPrice", Float.toString(p));
        view.renderPriceText(Float.toString(p));

        // Calculate the total price for receipted case:
        view.renderReceiptedPriceAndDetail(p);
    }

    public void doRemainQuantityCalculation() {
        // get_max_quantity must parse as an integer when stock is tracked and it is set.
        // The result is capped at 99. A null type or type "code" always allows exactly 1. Subtract
        // "0" means stock is not tracked. Otherwise the limit is max minus the quantity already in
        // the cart, clamped to 0..99. Example: max 5 with 2 in the cart gives 3.
        if (getProduct().getType() != null && !getProduct().getType().equals("code")) {
            if (getProduct().getSubtract() != null && getProduct().getSubtract().equals("0")) {
                view.renderQuantityOptions(99);
            } else if (getProduct().get_max_quantity() != null) {
                int remainquantity = Integer.valueOf(getProduct().get_max_quantity()) - AppApplication.getQuantityInCartByID(getProduct().get_product_id());
                if (Integer.valueOf(getProduct().get_max_quantity()) < 1) {
                    view.renderQuantityOptions(0);
                } else if (remainquantity < 99) {
                    if (remainquantity < 1) {
                        view.renderQuantityOptions(0);
                    } else {
                        view.renderQuantityOptions(remainquantity);
                    }
                } else {
                    view.renderQuantityOptions(99);
                }
            } else {
                view.renderQuantityOptions(99);
            }
        } else {
            view.renderQuantityOptions(1);
        }
    }

    /**
     * Any quantity change recomputes the price right away.
     */
    public void stateQuantity(String newQuantity) {
        quantity = newQuantity;
        doCurrentPriceCalculation();// call refresh
    }

    public void stateUserAgreement(boolean consent) {
        isAgreedByUser = consent;
        view.renderContinueEnabled(isAgreedByUser);
    }

    public void stateEventRegEmail(String registeredEmail) {
        eventRegEmail = registeredEmail;
    }

    /**
     * i indexes both getOptions() and optionsPrice. A spinner value is matched by name against the
     * option's values to get its id and signed price; free text carries no price and leaves
     * optionsPrice[i] untouched.
     */
    public void stateOptionListItem(int i, String value, boolean isFromSpinner) {
        final List<Option> optionList = getProduct().getOptions();
        String option_id = optionList.get(i).getProduct_option_id();
        String optionValue = value, option_value_id = "0", option_price = "0", option_price_prefix = "+";


            /*
             *  Remove the item from optionAnswers first, and then re-add the item.
             */

        for (int k = 0; k < optionAnswers.size(); k++) {
            if (option_id.equals(optionAnswers.get(k).option_id)) {
                optionAnswers.remove(k);
            }
        }


        if (isFromSpinner) {
            // from Spinner - full information
            // A cleared or unlisted value leaves this option with no price delta.
            optionsPrice[i] = 0;
            for (int j = 0; j < optionList.get(i).getOption_value().size(); j++) {
                if (optionList.get(i).getOption_value().get(j).getName().equals(value)) {
                    if (option_id.equals(option_id)) {
                        option_value_id = optionList.get(i).getOption_value().get(j).getProduct_option_value_id();
                        optionValue = optionList.get(i).getOption_value().get(j).getName();
                        option_price = optionList.get(i).getOption_value().get(j).getPrice();
                        option_price_prefix = optionList.get(i).getOption_value().get(j).getPrice_prefix();

                        // "+" stores the price, "-" stores its negative, and any other prefix
                        // leaves 0. Example: "$1,200.00" with "-" becomes -1200.
                        if (option_price_prefix.equals("+")) {
                            optionsPrice[i] = Float.parseFloat(option_price.replace("$", "").replace(",", ""));
                        } else if (option_price_prefix.equals("-")) {
                            optionsPrice[i] = 0 - Float.parseFloat(option_price.replace("$", "").replace(",", ""));
                        }

                        break;
                    }
                }
            }

            // OnChanged execution
            // 2 realistic OnChanged points: Qty, Option
            Float newPrice = calculateCurrentPrice();
            view.renderPriceText(Float.toString(newPrice));
            // The old-price label is used when there is no old price or it equals the current
            // price; otherwise the new-price label shows the recalculated total.
            if (getProduct().getOldprice().equals("") || getProduct().get_price().equals(getProduct().getOldprice())) {
                view.renderOldPrice(NumberFormat.convertFloatToPrice(newPrice));
            } else {
                view.renderNewPrice(NumberFormat.convertFloatToPrice(newPrice));
            }

            // add extra list item if necessary
            view.renderReceiptedPriceAndDetail(newPrice);
        } else {
            // from free text - partial information
            option_value_id = "0";
            optionValue = value;
            option_price = "0";
            option_price_prefix = "+";
        }

        // Free-text answers carry value id "0", price "0" and prefix "+", so they never change pay
        // price in addToCart.
        OptionAnswer ratt = new OptionAnswer(option_id, option_value_id, optionValue, option_price_prefix, option_price, optionList.get(i));
        // An empty value adds nothing, so clearing a field leaves that option unanswered.
        if (AppApplication.usefulStr(value)) {
            // If [the selected/inputted value != "" ]
            optionAnswers.add(ratt);
        }

    }

    private void onLikeStateChanged(boolean newVal) {
        view.renderLikeButton(newVal);
    }

    public Items getProduct() {
        return product;
    }

    /**
     * Network failures are wrapped as ERR_CONNECTION_TIMEOUT with the original cause attached.
     */
    private Observable<Void> fetchProduct() {
        return HkdayRestClient.get(Url.getEventUrl() + productId, null)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HkdayRestClient.Response>>() {
                    @Override
                    public Observable<? extends HkdayRestClient.Response> call(Throwable throwable) {
                        return Observable.error(new Exception(ERR_CONNECTION_TIMEOUT, throwable));
                    }
                })
                .flatMap(new Func1<HkdayRestClient.Response, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(HkdayRestClient.Response response) {
                        try {
                            String res = new String(response.getBody(), "UTF-8");
                            // The server answers with this exact plain-text body instead of JSON
                            // when the product cannot be shown.
                            if (res.equals("This product is not available")) {
                                throw new Exception(ERR_PRODUCT_NOT_AVAILABLE);
                            }
                            // Only the first parsed item is used; an empty list throws inside the
                            // try and becomes an error.
                            List<Items> product = JsonParseItems.getListItems(res);
                            // update data to the view if there's no error
                            // Case for "addon" - no such type in app
                            if ("addon".equals(product.get(0).getType())) {
                                throw new Exception(ERR_NO_SUCH_PRODUCT_TYPE);
                            }
                            // Case for negative price product
                            final Float price = Float.valueOf(product.get(0).get_price().replace("$", "").replace(",", ""));
                            if (price < 0) {
                                throw new Exception(ERR_INVALID_PRODUCT_PRICE);
                            }
                            // The product must be assigned before optionsPrice, whose size comes
                            // from getProduct().
                            ProductPresenter.this.product = product.get(0);

                            Log.d("ProductInfo", res);
                            ProductPresenter.this.optionsPrice = new float[getProduct().getOptions().size()];
                            // A single null emission is what zip waits for.
                            return Observable.just(null);
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Any body other than "true" counts as not liked; a decoding failure also sets false and then
     * errors, which aborts the constructor's stream.
     */
    private Observable<Void> fetchLike() {
        return HkdayRestClient.get(Url.getChecklikeUrl() + productId, null)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HkdayRestClient.Response>>() {
                    @Override
                    public Observable<? extends HkdayRestClient.Response> call(Throwable throwable) {
                        return Observable.error(new Exception(ERR_CONNECTION_TIMEOUT, throwable));
                    }
                })
                .flatMap(new Func1<HkdayRestClient.Response, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(HkdayRestClient.Response response) {
                        try {
                            String res = new String(response.getBody(), "UTF-8");
                            if (res.equals("true")) {
                                liked.set(true);
                            } else if (res.equals("false")) {
                                liked.set(false);
                            } else {
                                liked.set(false);
                            }
                            return Observable.just(null);
                        } catch (Exception e) {
                            liked.set(false);
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Calls the like or unlike URL for the product. On success it shows a tip only when liking and
     * refreshes the account; on failure it shows the error and reverts the state.
     */
    private void handleProductLike(final boolean willLike) {
        String url;
        if (willLike) {
            url = Url.getLikeUrl() + getProduct().get_product_id();
        } else {
            url = Url.getUnlikeUrl() + getProduct().get_product_id();
        }

        HkdayRestClient.get(url, null)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HkdayRestClient.Response>>() {
            @Override
            public Observable<? extends HkdayRestClient.Response> call(Throwable throwable) {
                return Observable.error(new Exception(ERR_CONNECTION_TIMEOUT, throwable));
            }
        })
                .subscribe(new Action1<HkdayRestClient.Response>() {
                    @Override
                    public void call(HkdayRestClient.Response res) {
                        if (willLike) {
                            view.showLikedTip();
                        }
                        AppApplication.updateAccount();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                        liked.set(!willLike); // unset the state as it's failed
                    }
                });
    }

    private void handleError(Throwable throwable) {
        Log.e("ProductPresenter", "Error", throwable);
        // The view receives the throwable itself, so the ERR_* identifiers travel as its message.
        view.showErrorMessage(throwable);
    }

    /**
     * Base price plus every option delta, multiplied by quantity. Example: price "$100", deltas
     * +20 and -5, quantity "3" give (100 + 20 - 5) * 3 = 345.
     */
    private float calculateCurrentPrice() {
        // "$" becomes a comma, then all commas are removed, so both symbols are stripped.
        float price = Float.valueOf(getProduct().get_price().replace("$", ",").replace(",", ""));

        int num;
        // Empty or "0" quantity counts as one unit.
        if (quantity.equals("0") || quantity.equals("") || quantity.isEmpty() || quantity == null) {
            num = 1;
        } else {
            num = Integer.valueOf(quantity);
        }

        for (int i = 0; i < getProduct().getOptions().size(); i++) {
            price += optionsPrice[i];
        }
        return num * price;
    }

    /**
     * Answers become select_options arrays of [id, value id, value, prefix, price]; pay price is
     * base price adjusted by indices 3 and 4. Example: "$100" with answers "+" "$20" and "-" "5"
     * gives 115, stored as "$115.00".
     */
    private void addToCart(String email, ProductPresenter presenter) {
        Log.d("Cart Product Type", getProduct().getType());
        try {
            List<String[]> optionlist;
            optionlist = new ArrayList<String[]>();
            for (OptionAnswer optionitem : presenter.optionAnswers) {
                optionlist.add(optionitem.buildRequestArray());
            }
            getProduct().setSelect_options(optionlist);

            Float pay_price = Float.parseFloat(getProduct().get_price().replace("$", "").replace(",", ""));
            for (int x = 0; x < getProduct().getSelect_options().size(); x++) {
                if (getProduct().getSelect_options().get(x)[3].equals("+")) {
                    pay_price = pay_price + Float.parseFloat(getProduct().getSelect_options().get(x)[4].replace("$", "").replace(",", ""));
                } else if (getProduct().getSelect_options().get(x)[3].equals("-")) {
                    pay_price = pay_price - Float.parseFloat(getProduct().getSelect_options().get(x)[4].replace("$", "").replace(",", ""));
                }
            }

            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            getProduct().setPay_price("$" + String.format(Locale.US, "%.2f", pay_price));

            Float nowprice;
            // Quantity falls back to "1" here; the total price is only set when an explicit
            // quantity was given.
            if (quantity.equals("0") || quantity.equals("") || quantity.isEmpty() || quantity == null) {
                getProduct().set_quantity("1");
            } else {
                getProduct().set_quantity(quantity);
                nowprice = Integer.parseInt(quantity) * pay_price;
                getProduct().setTotalprice("$" + String.format(Locale.US, "%.2f", nowprice));
            }
            // use the "_product_id" for product identification
            Items temp = new Items(getProduct().get_product_id(),
                    getProduct().get_product_name(), getProduct().get_thumb(), getProduct().get_product_images(),
                    getProduct().get_manufacturer(), getProduct().get_model(), getProduct().get_price(), getProduct().get_tax(),
                    getProduct().get_description(), getProduct().get_review_status(), getProduct().get_reviews(),
                    getProduct().get_product(), getProduct().getType(), getProduct().get_quantity(), getProduct().getDeliery(), getProduct().getTotalprice(), getProduct().get_rating(),
                    getProduct().get_product_tags(), getProduct().get_vendor_name(), getProduct().get_vendor_image(), getProduct().get_vendor(),
                    getProduct().getSimilar(), getProduct().getOptions(), getProduct().getSelect_options(), getProduct().getPurchase_limit(), getProduct().getShipping(), getProduct().isIspay(),
                    getProduct().getWeight(), getProduct().getPay_price(), getProduct().getCash_price(), getProduct().get_max_quantity(), getProduct().getPay_price(), getProduct().getEnquiry(),
                    getProduct().getSubtract(), getProduct().isProcode_price(), getProduct().getGa_tag(), getProduct().getUnit(), getProduct().getCheckout_notice(), getProduct().getEvent_signup_expired());
            // Routing order: 3HK API, then charity, e-delivery, enquiry, service types, event, and
            // finally the normal cart. Only the 3HK API branch and the event and normal-cart
            // branches skip the login check.
            if (ProductConstantMethod.is3HKAPI(getProduct())) {
                ProductConstantMethod.addSinglePayment(temp);
                ProductConstantMethod.add3HKPay(temp);
                view.redirectToSingleCheckout(temp.getType(), email);
            } else if (ProductConstantMethod.isCharityProduct(getProduct())) {
                Log.d("isCharity", "HI");
                if (receiptRequired.get()) {
                    Log.d("Receipt", "checked");
                    // Blank name or address stops the flow with ERR_RECEIPT_INFO_NOT_FILLED before
                    // the login check.
                    if (receiptFullName.get().isEmpty() || receiptAddress.get().isEmpty()) {
                        handleError(new Throwable(ERR_RECEIPT_INFO_NOT_FILLED));
                        return;
                    } else {
                        temp.setRecceipt(1);
                        // Fill the "_donor_name" and "_donor_address"
                        temp.setDonor_name(receiptFullName.get());
                        temp.setDonor_address(receiptAddress.get());
                    }
                }
                if (AppApplication.isHasLogin()) {
                    ProductConstantMethod.addSinglePayment(temp);
                    view.redirectToSingleCheckout(temp.getType(), email);
                } else {
                    view.redirectToLogin();
                }
            } else {
                if (ProductConstantMethod.isEDelivery(getProduct())) {
                    if (AppApplication.isHasLogin()) {
                        ProductConstantMethod.addSinglePayment(temp);
                        view.redirectToSingleCheckout(temp.getType(), email);
                    } else {
                        view.redirectToLogin();
                    }
                } else if ("1".equals(temp.getEnquiry())) {
                    if (AppApplication.isHasLogin()) {
                        ProductConstantMethod.addSinglePayment(temp);
                        view.redirectToSingleCheckout(temp.getType(), email);
                    } else {
                        view.redirectToLogin();
                    }
                    // Single service handling
                } else if ("service".equals(temp.getType()) || "pickup_service".equals(temp.getType()) || "restaurant".equals(temp.getType())) {
                    if (AppApplication.isHasLogin()) {
                        ProductConstantMethod.addSinglePayment(temp);
                        view.redirectToSingleCheckout(temp.getType(), email);
                    } else {
                        view.redirectToLogin();
                    }
                } else {
                    if ("event".equals(temp.getType())) {
                        // Events replace the single-event checkout list instead of joining the
                        // shared cart.
                        SingleEventPaymentActivity.mItem.clear();
                        SingleEventPaymentActivity.mItem.add(temp);
                        view.redirectToSingleCheckout(temp.getType(), email);
                    } else {
                        // Ordinary products join the shared cart, whose count the view then
                        // redraws.
                        AppApplication.cart_list.add(temp);
                        view.renderCartCount();
                        view.redirectToNormalCheckout();
                    }
                }
            }
            // Cart contents may have changed, so the remaining quantity is recomputed; the receipt
            // early return and any exception skip this.
            doRemainQuantityCalculation();
        } catch (Exception e) {
            // Parse failures, such as a non-numeric price or quantity, are reported to the view
            // instead of crashing.
            view.showErrorMessage(e);
        }
    }

    @Deprecated
    void closeCart(ProductViewHolder holder, ViewGroup container) {
        // Extraction from order. This method should be extracted as an indivisual code for processing orders.
    }

    // Error Identifiers
    public static final String ERR_NO_SUCH_PRODUCT_TYPE = "ERR_NO_SUCH_PRODUCT_TYPE";
    public static final String ERR_PRODUCT_NOT_AVAILABLE = "ERR_PRODUCT_NOT_AVAILABLE";
    public static final String ERR_PRODUCT_SOLD_OUT = "ERR_PRODUCT_SOLD_OUT";
    public static final String ERR_INVALID_PRODUCT_PRICE = "ERR_INVALID_PRODUCT_PRICE";
    public static final String ERR_CONNECTION_TIMEOUT = "ERR_CONNECTION_TIMEOUT";
    public static final String ERR_REQUIRED_OPTION_INCOMPLETE = "ERR_REQUIRED_OPTION_INCOMPLETE";
    public static final String ERR_OPTION_VALIDATION_FAILED = "ERR_OPTION_VALIDATION_FAILED";
    public static final String ERR_RECEIPT_INFO_NOT_FILLED = "ERR_RECEIPT_INFO_NOT_FILLED";
    // Restriction for one product for specifc products
    public static final String ERR_MORE_THAN_ONE_SPECIAL_PRODUCT = "ERR_MORE_THAN_ONE_SPECIAL_PRODUCT";

    /**
     * One chosen option value; field order matches buildRequestArray, whose indices addToCart
     * reads.
     */
    private static class OptionAnswer {
        public final String option_id;
        public final String value_id;
        public final String option_value;
        public final String option_price_prefix;
        public final String option_price;
        public final Option option;

        public OptionAnswer(String option_id, String value_id, String option_value, String option_price_prefix, String option_price, Option option) {
            this.option_id = option_id;
            this.value_id = value_id;
            this.option_value = option_value;
            this.option_price_prefix = option_price_prefix;
            this.option_price = option_price;
            this.option = option;
        }

        String[] buildRequestArray() {
            return new String[]{option_id, value_id, option_value, option_price_prefix, option_price};
        }

        /**
         * Returns a copy with only the displayed value replaced.
         */
        public OptionAnswer withOptionValue(String newOptionValue) {
            return new OptionAnswer(option_id, value_id, newOptionValue, option_price_prefix, option_price, option);
        }
    }

    public void onResume() {
        // check for re-rendering changes
        if (isInit && AppApplication.isHasLogin() != isLogin) {
            isLogin = AppApplication.isHasLogin();
            doReload();
        }
    }
}
