/*
 * Contract for the product screen: a ProductPresenter, handed over in init, pushes product data,
 * prices, options, stock and cart state into the view and triggers tips, errors and redirects to
 * checkout or login.
 */
package com.o2o.hkday.product;

import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.Option;

import java.util.List;

public interface IProductView {

    void init(ProductPresenter presenter);

    void terminate();

    void renderLoadingView(boolean show);

    void renderBaseLayout(Items product, String lastLocation);

    void renderExpiredMessage(boolean show);

    void renderBrandLogo(String brandLogoUrl);

    void renderNewPrice(CharSequence price);

    void renderReceiptedPriceAndDetail(float extraCharge);

    void renderOldPrice(CharSequence price);

    void renderPriceText(String text);

    void renderQuantityOptions(int maxCount);

    void renderStockStatus(Items product);

    void renderLabels(List<Items.Label> labels);

    /**
     * Receives the option list with the default and selected ids plus product-type and cart flags,
     * so the view can decide how options are shown and enabled.
     */
    void renderOptionTable(List<Option> optionList, String defaultOptionId, boolean isGroupProduct, boolean isVirtualProduct, boolean addToCartEnabled, String selectedId);

    void renderCartCount();

    void renderLikeButton(boolean liked);

    void updateInterfaceByProductType(Items product);

    void renderExtraAgreementCheckbox(boolean detailIsNotEmpty);

    void renderContinueEnabled(boolean canContinue);

    void showTip(String body);

    void showLikedTip();

    /**
     * Takes the error together with any number of message strings, including none.
     */
    void showErrorMessage(Throwable error,String... messages);

    void redirectToSingleCheckout(String itemId, String optionId);

    void redirectToNormalCheckout();

    void redirectToLogin();

}
