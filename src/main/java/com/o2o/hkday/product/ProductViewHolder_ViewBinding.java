/*
 * Looks up every view the product detail holder needs inside a source view, stores each in a field
 * of the holder, and wires the click and check listeners that forward to the holder's handler
 * methods. The constructor does all binding at once, so the layout passed in must contain every id
 * listed. unbind later clears the holder's fields and detaches the listeners. The six private View
 * fields keep the views that carry listeners, because unbind has to reach them after the holder's
 * own references are gone. The notification toggle has no holder field at all.
 */
package com.o2o.hkday.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.o2o.hkday.R;
import com.o2o.hkday.ui.MyGridView;
import com.o2o.hkday.ui.ObservableScrollView;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Binding for one holder instance; it can be unbound at most once, and after that it holds no
 * references to the holder or its views.
 */
public class ProductViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value marks the bindings as already
   * cleared.
   */
  private ProductViewHolder target;

  /**
   * Views kept only so unbind can remove the listeners it set; each is assigned in the constructor
   * just after its view is found.
   */
  private View likeImgView;
  private View shareImgView;
  private View addToCart2View;
  private View goToBuyView;
  private View extraAgreementView;
  private View notificationView;

  /**
   * Each required lookup throws if the id is missing from source, with the quoted field or method
   * description in the message, so a layout lacking any of these views fails here rather than at
   * first use.
   */
  @UiThread
  public ProductViewHolder_ViewBinding(final ProductViewHolder target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and gets a listener, so the single view found
    // is both cast into the field and wired.
    View view;
    target.devided7 = Utils.findRequiredView(source, R.id.devided7, "field 'devided7'");
    target.switcher = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'switcher'", RelativeLayout.class);
    target.scroller = Utils.findRequiredViewAsType(source, R.id.imgscrollView, "field 'scroller'", ViewPager.class);
    target.productname = Utils.findRequiredViewAsType(source, R.id.productname, "field 'productname'", TextView.class);
    target.shopNameTitle = Utils.findRequiredViewAsType(source, R.id.shopNameTitle, "field 'shopNameTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.like_img, "field 'like' and method 'onLikeButtonClick'");
    // castView checks the found view against the declared type and throws if it is another class,
    // so the holder field never holds a mistyped view.
    target.like = Utils.castView(view, R.id.like_img, "field 'like'", ImageView.class);
    likeImgView = view;
    // The debouncing listener ignores a second click that arrives before the first has been handed
    // on, so a quick double tap on like calls onLikeButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_img, "field 'share' and method 'onShareButtonClick'");
    target.share = Utils.castView(view, R.id.share_img, "field 'share'", ImageView.class);
    shareImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick(p0);
      }
    });
    target.brand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'brand'", ImageView.class);
    target.cashprice = Utils.findRequiredViewAsType(source, R.id.cashprice, "field 'cashprice'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.description, "field 'details'", TextView.class);
    target.buyPrice = Utils.findRequiredViewAsType(source, R.id.buy_text, "field 'buyPrice'", TextView.class);
    target.newprice = Utils.findRequiredViewAsType(source, R.id.newprice, "field 'newprice'", TextView.class);
    target.oldprice = Utils.findRequiredViewAsType(source, R.id.oldprice, "field 'oldprice'", TextView.class);
    target.newprice_text = Utils.findRequiredViewAsType(source, R.id.discountlay, "field 'newprice_text'", TextView.class);
    target.clickloadmore = Utils.findRequiredViewAsType(source, R.id.clickloadmore, "field 'clickloadmore'", TextView.class);
    target.table2 = Utils.findRequiredViewAsType(source, R.id.table2, "field 'table2'", TableLayout.class);
    target.similar = Utils.findRequiredViewAsType(source, R.id.similar, "field 'similar'", RelativeLayout.class);
    target.similarListView = Utils.findRequiredViewAsType(source, R.id.horizon_listview_similarproduct, "field 'similarListView'", MyGridView.class);
    target.add_to_cart = Utils.findRequiredViewAsType(source, R.id.addtocart, "field 'add_to_cart'", ImageView.class);
    // Two cart views exist: addtocart fills a plain image field with no listener, while addtocart2
    // is the one whose clicks reach onAddToCart2Click.
    view = Utils.findRequiredView(source, R.id.addtocart2, "field 'btnAddToCart' and method 'onAddToCart2Click'");
    target.btnAddToCart = Utils.castView(view, R.id.addtocart2, "field 'btnAddToCart'", LinearLayout.class);
    addToCart2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToCart2Click(p0);
      }
    });
    target.productDetailCart = Utils.findRequiredViewAsType(source, R.id.product_detail_cart, "field 'productDetailCart'", RelativeLayout.class);
    target.pnlAddToCart = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'pnlAddToCart'", RelativeLayout.class);
    target.down_button = Utils.findRequiredViewAsType(source, R.id.downbutton, "field 'down_button'", Button.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.shopname, "field 'tvShopName'", TextView.class);
    target.searchproduct = Utils.findRequiredViewAsType(source, R.id.searchlist, "field 'searchproduct'", ListView.class);
    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mObservableScrollView'", ObservableScrollView.class);
    target.btnSeeMoreDetail = Utils.findRequiredViewAsType(source, R.id.seemoredetail, "field 'btnSeeMoreDetail'", TextView.class);
    target.extra1 = Utils.findRequiredViewAsType(source, R.id.extra1, "field 'extra1'", TableLayout.class);
    target.extra2 = Utils.findRequiredViewAsType(source, R.id.extra2, "field 'extra2'", TableLayout.class);
    target.extra3 = Utils.findRequiredViewAsType(source, R.id.extra3, "field 'extra3'", TableLayout.class);
    target.msgLikeIt = Utils.findRequiredViewAsType(source, R.id.likeit, "field 'msgLikeIt'", ImageView.class);
    target.label_1 = Utils.findRequiredViewAsType(source, R.id.label_1, "field 'label_1'", TextView.class);
    target.label_2 = Utils.findRequiredViewAsType(source, R.id.label_2, "field 'label_2'", TextView.class);
    target.label_3 = Utils.findRequiredViewAsType(source, R.id.label_3, "field 'label_3'", TextView.class);
    target.productNameLayer = Utils.findRequiredViewAsType(source, R.id.productnamelay, "field 'productNameLayer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnGoToBuy, "field 'btnGoToBuy' and method 'onGoToBuyButtonClick'");
    target.btnGoToBuy = Utils.castView(view, R.id.btnGoToBuy, "field 'btnGoToBuy'", LinearLayout.class);
    goToBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToBuyButtonClick(p0);
      }
    });
    target.tvGoToBuy = Utils.findRequiredViewAsType(source, R.id.tvGoToBuy, "field 'tvGoToBuy'", TextView.class);
    target.addcartbutton = Utils.findRequiredViewAsType(source, R.id.addcartbutton, "field 'addcartbutton'", TextView.class);
    target.backpage = Utils.findRequiredViewAsType(source, R.id.backpage, "field 'backpage'", LinearLayout.class);
    target.extra_agreement_box = Utils.findRequiredViewAsType(source, R.id.extra_agreement_box, "field 'extra_agreement_box'", LinearLayout.class);
    // Check changes are not debounced; every toggle of the agreement box reaches
    // onAgreementCheckedChanged with the new checked state.
    view = Utils.findRequiredView(source, R.id.extra_agreement, "field 'extra_agreement' and method 'onAgreementCheckedChanged'");
    target.extra_agreement = Utils.castView(view, R.id.extra_agreement, "field 'extra_agreement'", CheckBox.class);
    extraAgreementView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onAgreementCheckedChanged(p0, p1);
      }
    });
    // The notification view is bound only for its listener, so the holder gets no field for it;
    // the cast below requires it to be a CompoundButton or construction fails with a
    // ClassCastException.
    view = Utils.findRequiredView(source, R.id.notification, "method 'OnReceiptFeatureCheckedChanged'");
    notificationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnReceiptFeatureCheckedChanged(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the holder's fields lets the views be collected even while the holder itself is
    // still referenced; any later use of them through the holder fails with a
    // NullPointerException.
    target.devided7 = null;
    target.switcher = null;
    target.scroller = null;
    target.productname = null;
    target.shopNameTitle = null;
    target.like = null;
    target.share = null;
    target.brand = null;
    target.cashprice = null;
    target.details = null;
    target.buyPrice = null;
    target.newprice = null;
    target.oldprice = null;
    target.newprice_text = null;
    target.clickloadmore = null;
    target.table2 = null;
    target.similar = null;
    target.similarListView = null;
    target.add_to_cart = null;
    target.btnAddToCart = null;
    target.productDetailCart = null;
    target.pnlAddToCart = null;
    target.down_button = null;
    target.mIndicator = null;
    target.tvShopName = null;
    target.searchproduct = null;
    target.mObservableScrollView = null;
    target.btnSeeMoreDetail = null;
    target.extra1 = null;
    target.extra2 = null;
    target.extra3 = null;
    target.msgLikeIt = null;
    target.label_1 = null;
    target.label_2 = null;
    target.label_3 = null;
    target.productNameLayer = null;
    target.btnGoToBuy = null;
    target.tvGoToBuy = null;
    target.addcartbutton = null;
    target.backpage = null;
    target.extra_agreement_box = null;
    target.extra_agreement = null;

    // The anonymous listeners capture target, so removing them here stops the views from keeping
    // the holder reachable after unbinding.
    likeImgView.setOnClickListener(null);
    likeImgView = null;
    shareImgView.setOnClickListener(null);
    shareImgView = null;
    addToCart2View.setOnClickListener(null);
    addToCart2View = null;
    goToBuyView.setOnClickListener(null);
    goToBuyView = null;
    ((CompoundButton) extraAgreementView).setOnCheckedChangeListener(null);
    extraAgreementView = null;
    ((CompoundButton) notificationView).setOnCheckedChangeListener(null);
    notificationView = null;
  }
}
