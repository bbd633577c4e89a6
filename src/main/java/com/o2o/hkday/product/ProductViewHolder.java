/*
 * Binds the product detail screen's views with ButterKnife and carries out the IProductView render
 * calls that a ProductPresenter makes. The constructor binds the views, builds the like-tip
 * animations and connects the scroll view to the pager's scroll callbacks. init must then supply
 * the presenter before any click handler or render method that uses it runs. renderBaseLayout
 * fills prices, the image carousel, similar products and vendor info from an Items model.
 * renderOptionTable rebuilds the option rows in table2 and sends each value change back to
 * presenter.stateOptionListItem by option index. It also creates the quantity spinner that
 * renderQuantityOptions later fills.
 */
package com.o2o.hkday.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.ProductDetail;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.SingleEventPaymentActivity;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.Share;
import com.o2o.hkday.adapter.ProductPagerAdapter;
import com.o2o.hkday.adapter.SearchProductAdapter;
import com.o2o.hkday.adapter.SimilarProductAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.EventOptionViewBuilder;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.ProductItemClickListener;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.model.Product_Images;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.presenters.StateBindings;
import com.o2o.hkday.ui.MyGridView;
import com.o2o.hkday.ui.ObservableScrollView;
import com.o2o.hkday.ui.forms.OptionView;
import com.o2o.hkday.ui.forms.OptionViewDate;
import com.o2o.hkday.ui.forms.OptionViewSelect;
import com.o2o.hkday.ui.forms.OptionViewText;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductViewHolder implements IProductView {

    /**
     * Public bound views are read and changed directly by other classes, such as the presenter's
     * closeCart and DetailInfoRenderer, which receive this holder.
     */
    @BindView(R.id.scrollView) public ObservableScrollView mObservableScrollView;
    @BindView(R.id.seemoredetail) public TextView btnSeeMoreDetail;

    @BindView(R.id.product_detail_cart) public RelativeLayout productDetailCart;
    @BindView(R.id.clickloadmore) public TextView clickloadmore;
    @BindView(R.id.imgscrollView) public ViewPager scroller;
    @BindView(R.id.indicator) public CirclePageIndicator mIndicator;
    @BindView(R.id.productname) public TextView productname;
    @BindView(R.id.oldprice) public TextView oldprice;
    @BindView(R.id.newprice) public TextView newprice;
    @BindView(R.id.buy_text) public TextView buyPrice;
    @BindView(R.id.description) public TextView details;
    @BindView(R.id.devided7) public View devided7;
    @BindView(R.id.horizon_listview_similarproduct)
    public MyGridView similarListView;
    @BindView(R.id.table2) public TableLayout table2;
    @BindView(R.id.addtocart) public ImageView add_to_cart;
    @BindView(R.id.switcher) public RelativeLayout switcher;
    @BindView(R.id.downbutton) public Button down_button;
    @BindView(R.id.extra1) public TableLayout extra1;
    @BindView(R.id.extra2) public TableLayout extra2;
    @BindView(R.id.extra3) public TableLayout extra3;
    @BindView(R.id.extra_agreement_box) public LinearLayout extra_agreement_box;
    @BindView(R.id.extra_agreement) public CheckBox extra_agreement;

    @BindView(R.id.cashprice) public TextView cashprice;
    @BindView(R.id.label_1) public TextView label_1;
    @BindView(R.id.label_2) public TextView label_2;
    @BindView(R.id.label_3) public TextView label_3;

    @BindView(R.id.discountlay) public TextView newprice_text;

    @BindView(R.id.backpage) public LinearLayout backpage;

     /**
      * Brand logo; renderBaseLayout caps its size from the screen width, and renderBrandLogo hides
      * it when there is no usable logo URL.
      */
     @BindView(R.id.brand) public ImageView brand;
     @BindView(R.id.productnamelay) public RelativeLayout productNameLayer;
     @BindView(R.id.searchlist) public ListView searchproduct;
     @BindView(R.id.share_img) public ImageView share;
     @BindView(R.id.like_img) public ImageView like;

     @BindView(R.id.tvGoToBuy) public TextView tvGoToBuy;
     @BindView(R.id.shopNameTitle) public TextView shopNameTitle;
     @BindView(R.id.shopname) public TextView tvShopName;

     @BindView(R.id.addcartbutton) public TextView addcartbutton;
     @BindView(R.id.addtocart2) public LinearLayout btnAddToCart;
     @BindView(R.id.btnGoToBuy) public LinearLayout btnGoToBuy;

    @BindView(R.id.similar) public RelativeLayout similar;

    /**
     * Option panel: the go-to-buy button scrolls to its top, renderExpiredMessage hides it, and it
     * is handed to ProductConstantMethod.receiptePrice to build the receipt rows.
     */
    @BindView(R.id.option_layout) public RelativeLayout pnlAddToCart;

    /**
     * Floating "liked" tip; showLikedTip pops it in with animShow and hides it again after a
     * delay.
     */
    @BindView(R.id.likeit) public ImageView msgLikeIt;
    /**
     * Both sets are built once by initAnim in the constructor and reused for every like tip.
     */
    public AnimationSet animShow, animHide;

    /**
     * Null until init is called; the click handlers and several render methods dereference it.
     */
    private ProductPresenter presenter;

    /**
     * Replaced with a fresh adapter each time renderBaseLayout runs.
     */
    public ProductPagerAdapter proPagerAdapter;


    /**
     * Request code used both for opening the shop page and for login, so results from either
     * arrive at the activity under the same code.
     */
    private static final int REQUEST_LIKE_STATUS = 200;

    private final Activity activity;
    /**
     * Host pager that supplies the scroll callbacks, the action bar title, the progress dialog and
     * the cart badge update.
     */
    private ProductStaticStyledPager.PagerLifeCycle pager;
    /**
     * Root view used for binding and for every findViewById lookup of views that are not bound
     * fields.
     */
    private final ViewGroup container;

    public ProductViewHolder(Activity activity, ViewGroup container, ProductStaticStyledPager.PagerLifeCycle pager) {
        this.activity = activity;
        this.pager = pager;
        this.container = container;

        // Must run before the next lines, which dereference the bound mObservableScrollView.
        ButterKnife.bind(this, container);

        initAnim(this);
        mObservableScrollView.setCallbacks(pager.getScrollCallbacks());
        // Fires on every layout pass and reports the current scroll offset, so the pager stays in
        // step even when layout changes without a scroll event; the listener is never removed.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                pager.onScrollChanged(mObservableScrollView.getScrollY());
            }
        });
    }

    /**
     * Must be called before any user interaction, because every handler below forwards to this
     * presenter.
     */
    @Override public void init(ProductPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only forwards the checkbox state; the presenter decides what an unchecked agreement blocks.
     */
    @OnCheckedChanged(R.id.extra_agreement) public void onAgreementCheckedChanged(CompoundButton btn, boolean isChecked) {
        presenter.stateUserAgreement(isChecked);
    }

    @OnClick(R.id.like_img) public void onLikeButtonClick(View btn) {
        presenter.doToggleLike();
    }

    /**
     * Scrolls to the option panel's top offset within its parent, bringing the add-to-cart options
     * into view.
     */
    @OnClick(R.id.btnGoToBuy) public void onGoToBuyButtonClick(View btn) {
        mObservableScrollView.smoothScrollTo(0, pnlAddToCart.getTop());
    }

    /**
     * Builds the share link from the share base URL, a type segment and the product id; for
     * example, an event with id 42 shares getShareUrl() + "event-signup/42", and any other type
     * uses "product/42".
     */
    @OnClick(R.id.share_img) public void onShareButtonClick(View btn) {
        Log.d("ProductURLp", presenter.getProduct().getProduct_url());
        Log.d("ProductURLp2", presenter.getProduct().get_product_id());
        String shareType = "product/";

        if ("event".equals(presenter.getProduct().getType()))
            shareType = "event-signup/";

        // Uses the productimages field, which is empty until renderBaseLayout runs, so a share
        // before that sends no image; otherwise the first image's popup path is appended to the
        // main URL.
        if (productimages.size() > 0) {
            Share.share(activity,
                    presenter.getProduct().get_product_name(),
                    Url.getMainUrl() + presenter.getProduct().get_product_images().get(0).get_popup(),
                    Url.getShareUrl() + shareType + presenter.getProduct().get_product_id());
        } else {
            Share.share(activity,
                    presenter.getProduct().get_product_name(),
                    null,
                    Url.getShareUrl() + shareType + presenter.getProduct().get_product_id());
        }
    }

    @OnClick(R.id.addtocart2) public void onAddToCart2Click(View btn) {
        presenter.doCartAdding();
    }

    /**
     * Stores the receipt flag in the presenter's receiptRequired holder and shows or hides the
     * receipt message row; the hint text is looked up through the activity, not the container.
     */
    @OnCheckedChanged(R.id.notification) public void OnReceiptFeatureCheckedChanged(CompoundButton box, boolean receiptRequired) {
        Log.i("Receipt", Boolean.toString(receiptRequired));
        presenter.receiptRequired.set(receiptRequired);
        if (receiptRequired) {
            ((TextView)activity.findViewById(R.id.receipthint)).setText(activity.getString(R.string.receipthint));
            container.findViewById(R.id.reciptmsglay).setVisibility(View.VISIBLE);
        }
        else
            container.findViewById(R.id.reciptmsglay).setVisibility(View.GONE);
    }

    /**
     * A price that parses to 0 shows the free label in parentheses, and any other value fills the
     * fee-indicator format with the converted price; the result is prefixed with the
     * register-event or buy label, depending on the product type.
     */
    @Override public void renderPriceText(String priceText) {
        CharSequence formattedPrice;
        if (0 == NumberFormat.convertPriceStringToFloat(priceText)) {
            formattedPrice = "(" + activity.getString(R.string.text_free) + ")";
        } else {
            formattedPrice = String.format(activity.getString(R.string.text_fee_indicator),
                    NumberFormat.convertPricetoPrice(priceText));
        }

        // compound buy text
        SpannableStringBuilder s = new SpannableStringBuilder();

        // Needs the presenter's product, so this must not be called before init and product
        // loading.
        if ("event".equals(presenter.getProduct().getType()))
            s.append(activity.getString(R.string.text_register_event)).append(" ");
        else
            s.append(activity.getString(R.string.text_buy)).append(" ");

        s.append(formattedPrice);

        buyPrice.setText(s);
    }

    @Override public void showTip(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps error codes carried in the exception message to string resources. String.valueOf turns
     * a null message into "null", so the switch never throws on it and falls through to the
     * generic network-failure tip.
     */
    @Override public void showErrorMessage(Throwable err, String... params) {
        switch (String.valueOf(err.getMessage())) {
            case "ERR_CONNECTION_TIMEOUT":
                showTip(getActivity().getString(R.string.networktimeout));
                break;
            case "ERR_NO_SUCH_PRODUCT_TYPE":
                showTip(getActivity().getString(R.string.nosuchproducttype));
                break;
            case "ERR_PRODUCT_NOT_AVAILABLE":
                showTip(getActivity().getString(R.string.productNotFound));
                break;
            case "ERR_INVALID_PRODUCT_PRICE":
                showTip(getActivity().getString(R.string.productpriceerror));
                break;
            case "ERR_REQUIRED_OPTION_INCOMPLETE":
                showTip(getActivity().getString(R.string.complete_required_options));
                break;
            case "ERR_OPTION_VALIDATION_FAILED":
                // A validation failure shows a tip only when exactly one parameter, the option
                // name, is passed; with none or several, nothing is shown.
                if (params.length == 1)
                    showTip(String.format(activity.getString(R.string.please_input_valid_option_value), params[0]));
                break;
            case "ERR_PRODUCT_SOLD_OUT":
                showTip(getActivity().getString(R.string.soldout));
                break;
            case "ERR_MORE_THAN_ONE_SPECIAL_PRODUCT":
                showTip(getActivity().getString(R.string.onlyonespecialproductincart));
                break;
            case "ERR_RECEIPT_INFO_NOT_FILLED":
                showTip(getActivity().getString(R.string.pleaseFillReceiptMsg));
                break;
            default:
                showTip(getActivity().getString(R.string.networkfailed));
                break;
        }
    }

    /**
     * The box is always made visible; only the default case replaces its text, and otherwise the
     * text set in the layout stays.
     */
    @Override public void renderExtraAgreementCheckbox(boolean isDefaultCheckbox) {
        extra_agreement_box.setVisibility(View.VISIBLE);

        if (isDefaultCheckbox)
            extra_agreement.setText(getActivity().getString(R.string.extra_agreement_common));
    }

    /**
     * Liking also clears any running animation on the tip, so an animation that is still going
     * does not keep playing over the new icon.
     */
    @Override public void renderLikeButton(boolean likeStatus) {
        if (!likeStatus) {
            like.setBackgroundResource(R.drawable.ic_favorite_blank_24dp);
        } else {
            like.setBackgroundResource(R.drawable.ic_favorite_filled_24dp);
            msgLikeIt.clearAnimation();
        }
    }

    /**
     * The tip pops in with the 500 ms show set; after 800 ms, so after the show animation ends, it
     * is hidden and the 300 ms hide set is started.
     */
    @Override public void showLikedTip() {
        msgLikeIt.startAnimation(animShow);
        msgLikeIt.setVisibility(View.VISIBLE);

        msgLikeIt.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgLikeIt.clearAnimation();
                msgLikeIt.setVisibility(View.GONE);
                msgLikeIt.startAnimation(animHide);
            }
        }, 800);
    }

    /**
     * With a usable logo URL, the image loads asynchronously and the product name layer gets a
     * 250-pixel right margin; the margin is changed on the existing layout params object.
     */
    @Override public void renderBrandLogo(String logoUrl) {
        if (AppApplication.usefulStr(logoUrl)) {
            AsynImageLoader.showImageAsyn(brand, Url.getMainUrl() + logoUrl);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) productNameLayer.getLayoutParams();
            params.setMargins(0, 0, 250, 0);
        } else {
            brand.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both shop-name views when the vendor name is null or the literal text "null";
     * otherwise it shows them and makes the name open the shop page with the shop URL, street name
     * and shop id as extras.
     */
    public void updateVendorName(String vendorName, String vendorId, String streetName) {
        if (vendorName == null || vendorName.equals("null")) {
            tvShopName.setVisibility(View.GONE);
            shopNameTitle.setVisibility(View.GONE);
            return;
        }

        tvShopName.setVisibility(View.VISIBLE);
        shopNameTitle.setVisibility(View.VISIBLE);
        tvShopName.setText(vendorName);
        tvShopName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, ShopDetailAcitivity.class);
                i.setFlags(268435456);
                i.putExtra("shopdetailsurl", Url.getShopUrl() + vendorId);
                i.putExtra("streetname", streetName);
                i.putExtra("shopid", vendorId);
                activity.startActivityForResult(i, REQUEST_LIKE_STATUS);
            }
        });
    }

    /**
     * Fills at most three label views, up to the list size: five labels fill all three and drop
     * the rest, while one label fills only label_1 and leaves the others as they were.
     * Color.parseColor throws on a color string it cannot parse.
     */
    @Override public void renderLabels(List<Items.Label> label) {
        TextView[] labels = {label_1, label_2, label_3};
        for (int i = 0; i < labels.length && i < label.size(); i++) {
            labels[i].setText(label.get(i).getText());
            labels[i].setBackgroundColor(Color.parseColor(label.get(i).getColor()));
            labels[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Events get the register-event texts, the charity button backgrounds, a hidden similar
     * section and the organisation caption; products recognised by is3HKAPI get a pay label; every
     * other type only gets the product-detail title.
     */
    @Override public void updateInterfaceByProductType(Items product) {
        if (ProductConstantMethod.isEvent(product)) {
            add_to_cart.setBackgroundResource(R.drawable.ic_assignment_black_24dp);
            tvGoToBuy.setText(R.string.register_event);
            addcartbutton.setText(R.string.continue2);
            btnGoToBuy.setBackground((activity.getResources().getDrawable(R.drawable.charity_primary_touchable)));
            btnAddToCart.setBackground((activity.getResources().getDrawable(R.drawable.charity_primary_touchable)));

            similar.setVisibility(View.GONE);

            //hide price if price is zero
            if (0 == NumberFormat.convertPriceStringToFloat(product.get_price())) {
                newprice.setVisibility(View.GONE);
                oldprice.setVisibility(View.GONE);
            }

            shopNameTitle.setText(R.string.text_org_name);
            pager.setActionBarTitle(getActivity().getString(R.string.text_event_detail));
        }
        else if (ProductConstantMethod.is3HKAPI(product)){
            tvGoToBuy.setText(R.string.pay);
            pager.setActionBarTitle(getActivity().getString(R.string.productdetail));
        }
        else {
            pager.setActionBarTitle(getActivity().getString(R.string.productdetail));
        }
    }

    /**
     * Shows the back overlay together with the pager's progress dialog while loading, and hides
     * both when loading ends.
     */
    @Override public void renderLoadingView(boolean willLoad) {
        if (!willLoad) {
            backpage.setVisibility(View.GONE);
            pager.getTransparentProgressDialog().dismiss();
        } else {
            backpage.setVisibility(View.VISIBLE);
            pager.getTransparentProgressDialog().show();
        }
    }

    /**
     * Started for a result under the same request code as the shop page, so the activity handles
     * the return.
     */
    @Override public void redirectToLogin() {
        Intent login = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(login, REQUEST_LIKE_STATUS);
    }

    @Override public void redirectToNormalCheckout() {
        mObservableScrollView.setClickable(false);   //disable screen as the dialog is showing
        ProductConstantMethod.checkoutornotDialog(getActivity());
    }

    /**
     * Event sign-ups open the single event payment screen with the type and registration email as
     * extras and request code 1; other types go to ProductConstantMethod.gotoSinglePayment.
     */
    @Override public void redirectToSingleCheckout(String type, String email) {
        if ("event".equals(type)) {
            Intent intent = new Intent(getActivity(), SingleEventPaymentActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("regEmail", email);
            getActivity().startActivityForResult(intent, 1);
        } else {
            ProductConstantMethod.gotoSinglePayment(getActivity(), type, email);
        }
    }

    @Override public void terminate() {
        activity.finish();
    }

    /**
     * Only enables or disables the add-to-cart button; its look is left to the button's background
     * drawable.
     */
    @Override public void renderContinueEnabled(boolean continueEnabled) {
        btnAddToCart.setEnabled(continueEnabled);
    }

    /**
     * When receiptePrice reports that it set up the receipt rows, the presenter's receipt name and
     * address state are linked to the fullname and address option views found in the container.
     */
    @Override public void renderReceiptedPriceAndDetail(float receiptedPrice) {
        if (ProductConstantMethod.receiptePrice(activity, receiptedPrice, pnlAddToCart)) {
            OptionViewText ovFullName = (OptionViewText) container.findViewById(R.id.fullname);
            OptionViewText ovAddress = (OptionViewText) container.findViewById(R.id.address);
            CheckBox box = (CheckBox) container.findViewById(R.id.notification);
            Log.i("Receipt", "bindings");
            StateBindings.linkOptionView(presenter.receiptFullName, ovFullName);
            StateBindings.linkOptionView(presenter.receiptAddress, ovAddress);
        }
    }

    /**
     * Show set: fade from 0 to 1 while scaling from 0.2 to full size around the view's center over
     * 500 ms. Hide set: the reverse fade and scale over 300 ms.
     */
    private void initAnim(ProductViewHolder productViewHolder) {
        Animation aShow1 = new AlphaAnimation(0.0f, 1.0f);
        aShow1.setDuration(500);
        //放大
        Animation aShow2 = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        aShow2.setDuration(500);
        // The true argument makes the set's overshoot interpolator apply to both child animations.
        animShow = new AnimationSet(true);
        //弹性，回弹
        animShow.setInterpolator(activity, android.R.anim.overshoot_interpolator);
        animShow.addAnimation(aShow1);
        animShow.addAnimation(aShow2);
        Animation aHide1 = new AlphaAnimation(1.0f, 0.0f);
        aHide1.setDuration(300);
        //缩小
        Animation aHide2 = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        aHide2.setDuration(300);
        animHide = new AnimationSet(true);
        animHide.addAnimation(aHide1);
        animHide.addAnimation(aHide2);
    }

     /**
      * Filled by renderBaseLayout and renderOptionTable, not by binding, so they stay null until
      * those have run.
      */
     public List<View> carouselPageView;
     public SearchProductAdapter adapter;
     public List<Street_Items_List> similarproduct;
     public SimilarProductAdapter similarproductListAdapter;
     /**
      * Assigned only in renderOptionTable; renderQuantityOptions dereferences it, so the option
      * table must be rendered first.
      */
     public Spinner quantitySpinner;
     /**
      * Starts empty so the share handler can check its size before renderBaseLayout replaces it
      * with the product's image list.
      */
     public List<Product_Images> productimages = new ArrayList<>();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Delegates the cart badge refresh to the pager, which owns the action bar.
     */
    @Override public void renderCartCount() {
        pager.updateHotCountOfActionBar();
    }

    /**
     * A null text hides the old price view; any other value shows it with the given text.
     * renderNewPrice below follows the same rule.
     */
    @Override public void renderOldPrice(CharSequence priceText) {
        if (priceText == null) {
            oldprice.setVisibility(View.GONE);
        } else {
            oldprice.setVisibility(View.VISIBLE);
            oldprice.setText(priceText);
        }
    }

    @Override public void renderNewPrice(CharSequence priceText) {
        if (priceText == null) {
            newprice.setVisibility(View.GONE);
        } else {
            newprice.setVisibility(View.VISIBLE);
            newprice.setText(priceText);
        }
    }

    /**
     * Acts only when expired: the buy button is disabled and relabelled, and the option panel is
     * hidden. Passing false restores nothing.
     */
    @Override public void renderExpiredMessage(boolean isExpired) {
        if (isExpired) {
            tvGoToBuy.setText(R.string.registration_closed);
            btnGoToBuy.setEnabled(false);
            pnlAddToCart.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the static parts of the screen from the product: tracking, brand and vendor, cash
     * price, description, labels and prices, the image carousel, similar products, charity
     * styling, detail info and the more-details page. The listeners set here capture the product
     * and the morelay and closemore views.
     */
    @Override public void renderBaseLayout(final Items product, String streetName) {
        final LinearLayout morelay = (LinearLayout) container.findViewById(R.id.morelay);
        final Button closemore = (Button) container.findViewById(R.id.closemorelay);

        // Forces the options menu to be rebuilt now that product data is present.
        getActivity().getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        searchproduct.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
        AppApplication.pagetracker(getActivity(), "Android_Product_" + product.get_product_id() + "_" + product.get_product_name());
        AppApplication.doPiwikRecordScreen(getActivity(), product.getGa_tag(), product.getGa_tag());

        // Integer division: a 1080-pixel screen gives a 180 px max height and 180 / 2 * 3 = 270 px
        // max width, while a 1000-pixel screen gives 166 and 83 * 3 = 249.
        brand.setMaxHeight(AppApplication.SCREENwidth / 6);
        brand.setMaxWidth(AppApplication.SCREENwidth / 6 / 2 * 3);

        renderBrandLogo(product.getBrand_logo());
        updateVendorName(product.get_vendor_name(), product.get_vendor_id(), streetName);

        // The cash price row is shown only when the product has a cash price; the corporate-price
        // branch below hides it again.
        if (product.getCash_price() != null) {
            cashprice.setText(NumberFormat.convertPricetoPrice(product.getCash_price()));
            container.findViewById(R.id.cashlay).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.cashlay).setVisibility(View.GONE);
        }

        // A description equal to the text "null" leaves the layout's text unchanged.
        if(!product.get_description().equals("null"))
            details.setText(product.get_description());

        if(product.getLabel() != null)
            renderLabels(product.getLabel());

        renderPriceText(product.get_price());

        // Three price displays. A promo-code price gets the corporate color and badge with the old
        // price struck through. A non-empty old price that differs from the price gets a discount
        // badge and a struck old price. Otherwise only the old price shows, at 20sp. For example,
        // price "80" with old price "100" takes the second branch, and equal values take the
        // third.
        if (product.isProcode_price()) {
            newprice.setText(NumberFormat.convertPricetoPrice(product.get_price()));
            newprice.setTextColor(getActivity().getResources().getColor(R.color.corporatediscount));
            newprice_text.setVisibility(View.VISIBLE);
            newprice_text.setText(getActivity().getString(R.string.corporateprice));
            newprice_text.setBackgroundResource(R.drawable.rounded_corporate);
            container.findViewById(R.id.cashlay).setVisibility(View.GONE);
            // OR-ing keeps the paint's existing flags and only adds the strike-through.
            oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldprice.setText("HK" + product.getOldprice());
        } else if (
                !product.getOldprice().equals("") &&
                !product.get_price().equals(product.getOldprice())) {
            newprice.setText(NumberFormat.convertPricetoPrice(product.get_price()));
            newprice_text.setVisibility(View.VISIBLE);
            oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldprice.setText("HK" + product.getOldprice());
        } else {
            newprice.setVisibility(View.GONE);
            newprice_text.setVisibility(View.GONE);
            oldprice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            oldprice.setText(NumberFormat.convertPricetoPrice(product.getOldprice()));
        }

        // Returning false leaves the touch unconsumed, so the panel's own touch handling still
        // runs.
        pnlAddToCart.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The down button, the black overlay and the cart area (set further below) all close the
        // cart through the same presenter call.
        down_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.closeCart(ProductViewHolder.this, container);
            }
        });
        container.findViewById(R.id.blacklay).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.closeCart(ProductViewHolder.this, container);
            }
        });

        productimages = product.get_product_images();
        final int imgnum = productimages.size();
        // The carousel is the screen width minus 8dp wide and two thirds of that high, with
        // integer division; for example, 1080 px and an 8dp value of 24 px give 1056 by 1056 / 3 *
        // 2 = 704.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                AppApplication.SCREENwidth - DensityUtil.dip2px(getActivity(), 8),
                ((AppApplication.SCREENwidth - DensityUtil.dip2px(getActivity(), 8)) / 3) * 2);
        switcher.setLayoutParams(parms);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        carouselPageView = new ArrayList<>();
        // One page view per image is inflated without a parent; the pager adapter receives the
        // list and owns adding the pages.
        for (int i = 0; i < imgnum; i++) {
            carouselPageView.add(layoutInflater.inflate(R.layout.productimgscroll, null));
        }

        proPagerAdapter = new ProductPagerAdapter(imgnum, carouselPageView, productimages, getActivity());
        scroller.setAdapter(proPagerAdapter);
        // The indicator reads its page count from the pager, so the adapter has to be set on the
        // pager before this call.
        mIndicator.setViewPager(scroller);
        //Set circle indicator radius
        final float density = getActivity().getResources().getDisplayMetrics().density;
        // 3dp radius converted to pixels by the display density, for example 9 px at density 3.
        mIndicator.setRadius(3 * density);
        //when scrolling
        mIndicator.setPageColor(0xFF888888);
        mIndicator.setFillColor(0xFF5EC7CD);
        mIndicator.setStrokeColor(0xFF888888);
        mIndicator.setStrokeWidth(0);

        // Height is screen width / 5 / 3 * 2 with integer division, for example 1080 → 216 → 72 →
        // 144. The new params drop any earlier rules, so the BELOW rule is added again on the next
        // line.
        container.findViewById(R.id.placeholder).setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,AppApplication.SCREENwidth / 5 / 3 * 2));
        ((RelativeLayout.LayoutParams)container.findViewById(R.id.placeholder).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.titlelay);
        similarproduct = product.getSimilar();
        // More than four similar items start with an adapter limited to 4 and a load-more link;
        // clicking it swaps in an adapter for the full list and hides the link. For example, 7
        // items show 4 and then all 7.
        if (similarproduct.size() > 0) {
            if(similarproduct.size() > 4 ) {   // show only one line data
                similarproductListAdapter = new SimilarProductAdapter(getActivity(), similarproduct, 4);
                clickloadmore.setVisibility(View.VISIBLE);
                clickloadmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        similarproductListAdapter = new SimilarProductAdapter(getActivity(), similarproduct, similarproduct.size());
                        similarListView.setAdapter(similarproductListAdapter);
                        clickloadmore.setVisibility(View.GONE);
                    }
                });
            }
            else
                similarproductListAdapter = new SimilarProductAdapter(getActivity(), similarproduct, similarproduct.size());
            similarListView.setAdapter(similarproductListAdapter);
            // The click listener gets the full similar list, whatever limit the current adapter
            // uses.
            ProductItemClickListener clickListener = new ProductItemClickListener(getActivity(), similarproduct, BaseItemClickListener.DETAIL);
            similarListView.setOnItemClickListener(clickListener);
            // Events never show the similar section, even when similar products exist.
            if(!ProductConstantMethod.isEvent(product))
                similar.setVisibility(View.VISIBLE);
        } else {
            similar.setVisibility(View.GONE);
        }

        productDetailCart.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.closeCart(ProductViewHolder.this, container);
            }
        });

        // Charity products reveal the receipt section and restyle the product details view.
        if (ProductConstantMethod.isCharityProduct(product)) {
            receiptExtra(container);
            ProductConstantMethod.changeToCharityStyle(getActivity(), container.findViewById(R.id.productdetails));
        }

        // Renders the remaining detail info into this holder's public views.
        new DetailInfoRenderer(activity, product).render(this);

        // Opening and closing the more-details page both go through ProductConstantMethod with the
        // morelay view and the product name captured above.
        btnSeeMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Deprecated
            @Override public void onClick(View v) {
                ProductConstantMethod.showMorePage(getActivity(), morelay, product.get_product_name());
            }
        });
        closemore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ProductConstantMethod.dismissMorePage(getActivity(), morelay, product.get_product_name());
            }
        });
    }

    private void receiptExtra(ViewGroup container) {
        ViewGroup v = (ViewGroup) container.findViewById(R.id.receiptlay);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds table2 from scratch: a quantity row first, then one row per option whose type is
     * known. Each row reports changes to presenter.stateOptionListItem with its option index; only
     * select rows pass true as the last argument.
     */
    @Override public void renderOptionTable(List<Option> productOptions, String remainQuantity, boolean isOptionSelectNotNullable, boolean isQuantityRowRequired, boolean hasDynamicEmail, String userEmail) {
        // Parses limit dates in year-month-day form, as used by the date and datetime limits
        // below.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        table2.removeAllViews();
        // Resets the shared static row counter in ProductDetail along with the table contents.
        ProductDetail.producttable_count = 0;

        Log.i("product options count", "" + productOptions.size());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // 數量操作
        View quantityOption = layoutInflater.inflate(R.layout.event_option_view_quantity, table2, false);
         quantitySpinner = (Spinner) quantityOption.findViewById(R.id.quantity);

        if (!isQuantityRowRequired)
            quantityOption.setVisibility(View.GONE);

        presenter.doRemainQuantityCalculation();

        // The unit caption is set only when a non-empty remaining quantity was passed.
        if (remainQuantity != null && remainQuantity.length() > 0) {
            TextView tvQuantityUnit = (TextView) quantityOption.findViewById(R.id.text_quantity);
            tvQuantityUnit.setText(presenter.getProduct().getUnit());
        }
        table2.addView(quantityOption, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> shopListString = new ArrayList<>();

        //selection under product option
        for (int optionIndex=0; optionIndex<productOptions.size(); optionIndex++) {
            final int index = optionIndex;
            // The option type string drives the field kind: when it contains ';', MetaOptionType
            // supplies the field type and metadata; otherwise the first path segment is used. An
            // empty path falls back to the option's plain type, but metaoptType still reads
            // option_type.
            TypePath path = new TypePath(productOptions.get(optionIndex).getOption_type());
            boolean isMetadataAvailable = productOptions.get(optionIndex).getOption_type().contains(";");
            MetaOptionType metaoptType = new MetaOptionType(productOptions.get(optionIndex).getOption_type());
            if (path.length() == 0) {
                Log.w("ProductViewHolder", "`option_type` not exist in API, fallback to be `type`");
                path = new TypePath(productOptions.get(optionIndex).getType());
            }

            String optionType = isMetadataAvailable ? metaoptType.getFieldType() : path.at(0);
            Log.i("ProductViewHolder", "optionType = " + productOptions.get(optionIndex).getType() + "; fieldType = " + optionType);

            // Option types not listed here add no row to the table.
            switch (optionType) {
                case "radio":
                case "select":
                    int spinnerLen;
                    // Non-nullable selects list exactly the option values. Nullable ones put the
                    // select prompt first, so spinnerLen is one larger and the loop subtracts it
                    // back. For example, 3 values give [prompt, a, b, c].
                    if (isOptionSelectNotNullable) {
                        shopListString = new ArrayList<>();
                        spinnerLen = productOptions.get(optionIndex).getOption_value().size();
                    } else {
                        shopListString = new ArrayList<>();
                        shopListString.add(getActivity().getString(R.string.spinner_select));
                        spinnerLen = productOptions.get(optionIndex).getOption_value().size() + 1;
                    }

                    for (int sIndex = 0; sIndex < (spinnerLen - ((isOptionSelectNotNullable)?0:1)); sIndex++) {
                        shopListString.add(productOptions.get(optionIndex).getOption_value().get(sIndex).getName());
                    }

                    OptionViewSelect optionViewSelect = new OptionViewSelect(activity);
                    optionViewSelect.setOnValueChangeListener(new OptionView.OnValueChangeListener() {
                        @Override public void onValueChanged(String value) {
                            presenter.stateOptionListItem(index, value, true);
                        }
                    });
                    optionViewSelect.setSelectList(shopListString);
                    // An option is marked required only when its required field is exactly "1";
                    // the same test is used for every row type below.
                    optionViewSelect.setCaption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()));
                    table2.addView(optionViewSelect);
                    break;
                case "date":
                    java.util.Date min = null, max = null, init = null;

                    // Birth dates default to February 1st, ten years before the current year, and
                    // allow nothing after today; Calendar.set keeps the current time of day.
                    if ("birth".equals(path.at(1))) {
                        Calendar calendar = Calendar.getInstance();
                        max = new java.util.Date();
                        calendar.set(calendar.get(Calendar.YEAR) - 10, Calendar.FEBRUARY, 1);
                        init = calendar.getTime();
                    }

                    // An allow rule first pins both bounds to today, then "past" removes the lower
                    // bound and "future" removes the upper one. For example, allow=past permits
                    // any day up to today.
                    if (isMetadataAvailable && metaoptType.getMetadata("allow").length != 0) {
                        final String[] rules = metaoptType.getMetadata("allow");
                        max = min = new java.util.Date();
                        Set<String> allowset = new HashSet<>(Arrays.asList(rules));

                        if (allowset.contains("past"))
                            min = null;

                        if (allowset.contains("future"))
                            max = null;
                    }

                    // Init metadata must have exactly three parts: year, month and day. They are
                    // applied from day back to year; an entry starting with + or - is an offset
                    // added to the current field, and any other entry is an absolute value.
                    // Integer.valueOf accepts a leading '+'.
                    if (isMetadataAvailable && metaoptType.getMetadata("init").length == 3) {
                        String[] initvalue = metaoptType.getMetadata("init");
                        // y 1 m 2 d 5
                        int[] types = new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };

                        Calendar calendar = Calendar.getInstance();
                        int initStart = initvalue.length - 1;

                        for (int idx = initStart; idx >= 0; idx--) {
                            boolean plus = "+".equals(initvalue[idx].substring(0, 1));
                            boolean minus = "-".equals(initvalue[idx].substring(0, 1));

                            if (plus || minus) {
                                // For example, ["+0", "+1", "5"] sets day 5, then adds one month,
                                // then adds no years, giving the 5th of next month.
                                calendar.set(types[idx], calendar.get(types[idx]) + Integer.valueOf(initvalue[idx]));

                                if (types[idx] == Calendar.DAY_OF_MONTH && 0 == Integer.valueOf(initvalue[idx])) {
                                    // a zero day offset with an absolute, non-zero month resets the day to 1
                                    if (0 != Integer.valueOf(initvalue[1])) {
                                        if (!("+".equals(initvalue[1].substring(0, 1)) || "-".equals(initvalue[1].substring(0, 1))))
                                            calendar.set(types[idx], 1);
                                    }
                                }
                            } else {
                                if (types[idx] != Calendar.MONTH) {
                                    calendar.set(types[idx], Integer.valueOf(initvalue[idx]));
                                } else { // Month
                                    // Absolute months are written 1-based, so "3" becomes Calendar
                                    // index 2.
                                    calendar.set(types[idx], Integer.valueOf(initvalue[idx]) - 1);   // starting from zero
                                }
                            }
                        }

                        init = calendar.getTime();
                    }

                    // Limits from the API override any bounds set by birth or allow rules. If
                    // parsing throws, the trace is printed and any bound already assigned here
                    // stays, so a bad end date still keeps the parsed start.
                    if (productOptions.get(optionIndex).getLimits() != null && productOptions.get(optionIndex).getLimits().size() > 0) {
                        try {
                            min = formatter.parse(productOptions.get(optionIndex).getLimits().get(0).getDate().get(0).getStart());
                            max = formatter.parse(productOptions.get(optionIndex).getLimits().get(0).getDate().get(0).getEnd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    OptionViewDate optionViewDate = new OptionViewDate(activity);
                    optionViewDate.setOnValueChangeListener(new OptionView.OnValueChangeListener() {
                        @Override public void onValueChanged(String value) {
                            presenter.stateOptionListItem(index, value, false);
                        }
                    });
                    optionViewDate.setCaption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()));
                    optionViewDate.setupDatePickerLimit(min, max, init);
                    table2.addView(optionViewDate);
                    break;
                case "time":
                    // The time row takes start and end from the first time limit, or null for both
                    // when there are no limits.
                    EventOptionViewBuilder.create(getActivity(), table2)
                        .time(
                            (productOptions.get(optionIndex).getLimits() != null && 0 != productOptions.get(optionIndex).getLimits().size()) ? productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getStart() : null,
                            (productOptions.get(optionIndex).getLimits() != null && 0 != productOptions.get(optionIndex).getLimits().size()) ? productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getEnd() : null
                        )
                        .caption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()))
                        .onChange(new OptionView.OnValueChangeListener() {
                            @Override public void onValueChanged(String value) {
                                presenter.stateOptionListItem(index, value, false);
                            }
                        }).
                        buildAndAppend();

                    break;
                case "datetime":
                    java.util.Date date_start = null, date_end = null;
                    // Defaults allow the whole day from 0:00 to 23:59; limit values are parsed in
                    // order, and a failure keeps everything parsed before it. For example, "09:30"
                    // gives hour 9 and minute 30.
                    int start_hour = 0, start_min = 0, end_hour = 23, end_min = 59;

                    if (productOptions.get(optionIndex).getLimits() != null && productOptions.get(optionIndex).getLimits().size() > 0) {
                        try {
                            date_start = formatter.parse(productOptions.get(optionIndex).getLimits().get(0).getDate().get(0).getStart());
                            date_end = formatter.parse(productOptions.get(optionIndex).getLimits().get(0).getDate().get(0).getEnd());
                            start_hour = Integer.valueOf(productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getStart().split(":")[0]);
                            start_min = Integer.valueOf(productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getStart().split(":")[1]);
                            end_hour = Integer.valueOf(productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getEnd().split(":")[0]);
                            end_min = Integer.valueOf(productOptions.get(optionIndex).getLimits().get(0).getTime().get(0).getEnd().split(":")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    EventOptionViewBuilder.create(getActivity(), table2)
                        .datetime(date_start, date_end, start_hour, end_hour, start_min, end_min)
                        .caption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()))
                        .onChange(new OptionView.OnValueChangeListener() {
                            @Override public void onValueChanged(String value) {
                                presenter.stateOptionListItem(index, value, false);
                            }
                        })
                        .buildAndAppend();
                    break;
                case "text":
                    OptionViewText optionViewText = new OptionViewText(getActivity());
                    optionViewText.setOnValueChangeListener(new OptionView.OnValueChangeListener() {
                        @Override public void onValueChanged(String value) {
                            presenter.stateOptionListItem(index, value, false);
                        }
                    });

                    // A profile email row is editable only when no user email is known; with a
                    // known email it is prefilled, shows the change notice as hint and gets black
                    // text.
                    if ("email.profile".equals(path.range(1, 2)) || "email".equals(metaoptType.getMetadata("profile", 0))) {
                        optionViewText.getInputView().setEnabled(userEmail == null);
                        optionViewText.setHint(null == userEmail? null : getActivity().getString(R.string.text_event_alter_email_notice));
                        optionViewText.setValue(userEmail);
                        optionViewText.getInputView().setTextColor(Color.BLACK);
                    }

                    optionViewText.setCaption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()));

                    EditText textInput = optionViewText.getInputView();
                    // The second path segment picks the keyboard: email gets the email variation,
                    // with the disabled text color for profile emails, replacing the black set
                    // above; tel gets the phone keyboard and an 8-character limit.
                    switch (path.length() > 1 ? path.at(1) : "") {
                        case "email":
                            textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

                            if (path.length() > 2 && "profile".equals(path.at(2)))
                                textInput.setTextColor(getActivity().getResources().getColor(R.color.bolder_disabled_edittext));

                            break;
                        case "tel":
                            textInput.setInputType(InputType.TYPE_CLASS_PHONE);
                            textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
                            break;
                        default:
                            break;
                    }

                    // setFilters replaces the whole filter array, so a len metadata value
                    // overrides the tel limit of 8.
                    if (!metaoptType.getMetadata("len", 0).isEmpty())
                        textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(metaoptType.getMetadata("len", 0))) });

                    // Runs after the path-based switch, so fmt metadata wins over any input type
                    // set there.
                    switch (metaoptType.getMetadata("fmt", 0)) {
                        case "number":
                            textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case "email":
                            textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                            break;
                        default:
                            break;
                    }

                    table2.addView(optionViewText);
                    break;
                case "date_range":
                    EventOptionViewBuilder.create(getActivity(), table2)
                            .dateRange()
                            .caption(productOptions.get(optionIndex).getName(), "1".equals(productOptions.get(optionIndex).getRequired()))
                            .onChange(new OptionView.OnValueChangeListener() {
                                @Override public void onValueChanged(String value) {
                                    presenter.stateOptionListItem(index, value, false);
                                }
                            })
                            .buildAndAppend();
                    break;
            }
        }
    }

    /**
     * Zero remaining gives a single "0" entry; otherwise the entries are "1" up to the remaining
     * count, for example 3 gives 1, 2, 3. Each selection passes the chosen text to
     * presenter.stateQuantity.
     */
    @Override public void renderQuantityOptions(int remainQuantity) {
        String[] spinnerArray;
        if (remainQuantity == 0) {
            spinnerArray = new String[] { "0" };
        } else {
            spinnerArray = new String[remainQuantity];
            for (int a = 0; a < spinnerArray.length; a++) {
                spinnerArray[a] = String.valueOf(a + 1);
            }
        }

        ArrayAdapter<String> q_adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        quantitySpinner.setAdapter(q_adapter);
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.stateQuantity(quantitySpinner.getSelectedItem().toString());
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
    }

    /**
     * Sold-out and low-stock markers apply only to non-virtual products, and sold-out is checked
     * first; in every other case the name is shown plainly.
     */
    @Override public void renderStockStatus(Items product) {
        if (!ProductConstantMethod.isVirtualProduct(product) && ProductConstantMethod.isSoldOut(product)) {
            ProductConstantMethod.addSoldOut(getActivity(), productname, product.get_product_name());
        }
        else if (!ProductConstantMethod.isVirtualProduct(product) && ProductConstantMethod.isLowInStock(product)) {
            ProductConstantMethod.addLowInStock(getActivity(), productname, product.get_product_name());
        }
        else {
            productname.setText(product.get_product_name());
        }
    }
}
