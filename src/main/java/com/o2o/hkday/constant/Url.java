/*
 * Holds the absolute addresses of the server endpoints and static pages the app calls, each a
 * private static final String that outside code reaches only through a matching public static
 * getter. Most values point at one index.php script and pick the server handler through the route
 * query parameter. Many end with a parameter name and '=' so callers append an id, and the qr
 * entries end with '/' so callers append a path segment. Nothing here changes, so the getters can
 * be called in any order. Two getters return string literals with no backing field.
 */
package com.o2o.hkday.constant;

/**
 * Has no instance fields and every member is static, so callers use Url.getX() directly and never
 * need an object; the implicit public constructor creates an instance with nothing in it.
 */
public class Url {

    /**
     * Ends with the route value and no trailing '=', so it is used as is; because '?' already
     * appears in it, any further query parameter a caller adds has to begin with '&', not '?'.
     */
    private static final String beforeLoginUrl = "https://app.shop.example/index.php?route=app/account/beforelogin";

    private static final String getThreeHKafterorder = "https://app.shop.example/index.php?route=app/secret/order_after_register";

    /**
     * Its route has no "app/" prefix, unlike most entries; the same holds for PayPalUrl,
     * RalvolixCheckStatus, PayLaterUrl, PayPalCreditCardUrl, RalvolixUrl and octopusUrl, so these
     * address a different handler tree on the same script.
     */
    private static final String ralvolixComplete = "https://app.shop.example/index.php?route=secret/ralvolix/complete";

    private static final String MainPage = "https://app.shop.example/index.php?route=app/home";

    private static final String postErrorAndroid = "https://app.shop.example/index.php?route=app/secret/post_error_android";

    /**
     * Starts the account group, whose routes all sit under "app/account/"; the last path part of
     * the route picks the action, for example register, edit, logout or login.
     */
    private static final String RegisterUrl = "https://app.shop.example/index.php?route=app/account/register";
    /**
     * Holds exactly the same string as EditUsermsgUrl further down, so getEditUrl() and
     * getEditUsermsgUrl() return equal values; changing one without the other would send the two
     * call paths to different handlers.
     */
    private static final String EditUrl = "https://app.shop.example/index.php?route=app/account/edit";
    private static final String LogoutUrl = "https://app.shop.example/index.php?route=app/account/logout";
    private static final String AccountUrl = "https://app.shop.example/index.php?route=app/account/account";
    private static final String LoginUrl = "https://app.shop.example/index.php?route=app/account/login";
    private static final String StreetUrl = "https://app.shop.example/index.php?route=app/streets2";
    /**
     * Ends with "&path=", so callers append the path value: getStreetClassificationUrl() + "12"
     * gives "...route=app/street/classification&path=12". The appended value is raw query text, so
     * it would need URL encoding if it held '&', '=' or spaces.
     */
    private static final String StreetClassificationUrl = "https://app.shop.example/index.php?route=app/street/classification&path=";
    /**
     * Same append pattern keyed by vendor: getShopUrl() + "7" yields
     * "...route=app/shop&vendor_id=7". ShopProductUrl, ShopOfferturl and ShopNewsturl use the same
     * key under other shop routes.
     */
    private static final String ShopUrl = "https://app.shop.example/index.php?route=app/shop&vendor_id=";
    /**
     * Appending a product id gives the product address, e.g. "...route=app/product&product_id=55";
     * LikeUrl, UnlikeUrl, ChecklikeUrl, TotallikeUrl, RateUrl and EventURL share the same
     * product_id key.
     */
    private static final String ProductUrl = "https://app.shop.example/index.php?route=app/product&product_id=";
    private static final String HightlightUrl = "https://app.shop.example/index.php?route=app/banner";
    /**
     * Starts the reservation group. AddreserveUrl and ReserveCancelUrl are complete routes, while
     * the detail entries below end with "LocCode=" or "SpecialistID=" and expect an id to be
     * appended.
     */
    private static final String AddreserveUrl = "https://app.shop.example/index.php?route=app/reservation/add";
    private static final String ReserveScheduleUrl = "https://app.shop.example/index.php?route=app/reservation/view/getSlot";
    /**
     * ReserveSpecialistUrl and ReserveVenderUrl share the route "app/reservation/view"; the vender
     * form only adds "&SpecialistID=", so getReservevender() + id narrows the same view to one
     * specialist.
     */
    private static final String ReserveSpecialistUrl = "https://app.shop.example/index.php?route=app/reservation/view";
    private static final String ReserveDoctorUrl = "https://app.shop.example/index.php?route=app/reservation/view/doctor";
    private static final String ReserveLocationDetailUrl = "https://app.shop.example/index.php?route=app/reservation/view/Location&LocCode=";
    private static final String ReserveSpecialistDetailUrl = "https://app.shop.example/index.php?route=app/reservation/view/Specialist&SpecialistID=";
    private static final String ReservePurposeUrl = "https://app.shop.example/index.php?route=app/reservation/view/Purpose";
    private static final String ReserveVenderUrl = "https://app.shop.example/index.php?route=app/reservation/view&SpecialistID=";
    private static final String ReserveCancelUrl = "https://app.shop.example/index.php?route=app/reservation/add/cancel";

    private static final String PayPalUrl = "https://app.shop.example/index.php?route=secret/paypal";

    private static final String PayPalOrderUrl = "https://app.shop.example/index.php?route=app/secret/paypal2";

    private static final String RalvolixCheckStatus = "https://app.shop.example/index.php?route=secret/ralvolix/check";

    private static final String PayLaterUrl = "https://app.shop.example/index.php?route=secret/pay_later";

    /**
     * A complete route with nothing to append; the account handler it selects is "validate2".
     */
    private static final String SmsUrl = "https://app.shop.example/index.php?route=app/account/validate2";

    /**
     * The search text is appended directly after "search=", so text containing spaces, '&' or '#'
     * would have to be URL-encoded first or the query string would split at those characters.
     */
    private static final String SearchUrl = "https://app.shop.example/index.php?route=app/search&search=";

    /**
     * FollowVender and FollowVenderState use the "app/follow/" route family, while FollowUrl,
     * UnfollowUrl, CheckfollowUrl, FollowlistUrl and TotalfollowUrl use "app/follows/"; the two
     * families are different routes, and the former two take no appended vendor id.
     */
    private static final String FollowVender = "https://app.shop.example/index.php?route=app/follow/follow";
    private static final String FollowVenderState = "https://app.shop.example/index.php?route=app/follow/check";

    private static final String PayPalCreditCardUrl = "https://app.shop.example/index.php?route=secret/creditcard";

    private static final String LanguageUrl = "https://app.shop.example/index.php?route=app/language";
    private static final String ProductHistoryUrl = "https://app.shop.example/index.php?route=app/account/history_checkout_level";
    private static final String LikeUrl = "https://app.shop.example/index.php?route=app/like/like&product_id=";
    private static final String UnlikeUrl = "https://app.shop.example/index.php?route=app/like/unlike&product_id=";
    private static final String ChecklikeUrl = "https://app.shop.example/index.php?route=app/like/check&product_id=";
    /**
     * Ends with a '/' inside the route value rather than an '=', so nothing is expected to be
     * appended; FollowlistUrl has the same shape.
     */
    private static final String LikelistUrl = "https://app.shop.example/index.php?route=app/like/";
    private static final String FollowlistUrl = "https://app.shop.example/index.php?route=app/follows/";
    private static final String FollowUrl = "https://app.shop.example/index.php?route=app/follows/follow&vendor_id=";
    private static final String UnfollowUrl = "https://app.shop.example/index.php?route=app/follows/unfollow&vendor_id=";
    private static final String CheckfollowUrl = "https://app.shop.example/index.php?route=app/follows/check&vendor_id=";
    private static final String TotallikeUrl = "https://app.shop.example/index.php?route=app/like/totallike&product_id=";
    private static final String TotalfollowUrl = "https://app.shop.example/index.php?route=app/follows/totalfollow&vendor_id=";
    private static final String RateUrl = "https://app.shop.example/index.php?route=app/product/rate&product_id=";
    /**
     * Street-scoped lists use one of two keys: this one and Streetproducthighlighturl,
     * BlogListUrl, NewsListUrl, StreetAdsUrl and StreetNameUrl take "street_id=", whereas the
     * vendor-highlight, vendor-list and highlight entries below take "path=".
     */
    private static final String StreetOfferlisturl = "https://app.shop.example/index.php?route=app/street/offerlist&street_id=";
    private static final String Streetvendorhighlighturl = "https://app.shop.example/index.php?route=app/street/venhigh&path=";
    private static final String StreetVenderlisturl = "https://app.shop.example/index.php?route=app/street/vendorlist&path=";
    private static final String StreetHighlightsUrl = "https://app.shop.example/index.php?route=app/street/highlights&path=";
    private static final String Reservelist = "https://app.shop.example/index.php?route=app/reserve/list";
    private static final String ComplainUrl = "https://app.shop.example/index.php?route=app/complaint";
    private static final String StreetOfferUrl = "https://app.shop.example/index.php?route=app/street_offer&street_offer_id=";
    private static final String ShopProductUrl = "https://app.shop.example/index.php?route=app/shop/plist&vendor_id=";
    private static final String Streetproducthighlighturl = "https://app.shop.example/index.php?route=app/street/bannerlist&street_id=";
    private static final String ReceivedUrl = "https://app.shop.example/index.php?route=checkout/complete_product";
    private static final String FeedbackUrl = "https://app.shop.example/index.php?route=app/feedback";
    /**
     * CartInforUrl targets route "app/checkout/price", while CartInfoUrl further down targets
     * "app/checkout/price_reward"; their getters, getCartInforUrl() and getCartInfoUrl(), differ
     * by one letter, so picking the wrong one reaches the other handler.
     */
    private static final String CartInforUrl = "https://app.shop.example/index.php?route=app/checkout/price";
    private static final String CheckoutUrl = "https://app.shop.example/index.php?route=app/secret/checkout_reward";
    private static final String CouponUrl = "https://app.shop.example/index.php?route=app/coupon&coupon_id=";
    private static final String CouponlistUrl = "https://app.shop.example/index.php?route=app/coupon";
    /**
     * The policy entries are static HTML files under "/policy/" rather than index.php routes; each
     * page comes in a base, an English and a "-cn" file, and the English privacy file ends in
     * "-en" while the QA and TC files end in "-eng".
     */
    private static final String QAUrl = "https://app.shop.example/policy/QA.html";
    private static final String QA_engUrl = "https://app.shop.example/policy/QA-eng.html";
    private static final String TCUrl = "https://app.shop.example/policy/TC.html";
    private static final String TC_engUrl = "https://app.shop.example/policy/TC-eng.html";
    private static final String privacyUrl = "https://app.shop.example/policy/privacy.html";
    private static final String privacy_engUrl = "https://app.shop.example/policy/privacy-en.html";
    private static final String UpdateVersionUrl = "https://app.shop.example/index.php?route=app/version";
    private static final String OfferUrl = "https://app.shop.example/index.php?route=app/offer&offer_id=";
    private static final String NewsUrl = "https://app.shop.example/index.php?route=app/news&news_id=";
    private static final String ShopOfferturl = "https://app.shop.example/index.php?route=app/shop/getOffer&vendor_id=";
    private static final String ShopNewsturl = "https://app.shop.example/index.php?route=app/shop/getNews&vendor_id=";
    private static final String BlogListUrl = "https://app.shop.example/index.php?route=app/street/bloglist&street_id=";
    private static final String NewsListUrl = "https://app.shop.example/index.php?route=app/street/newslist&street_id=";
    private static final String BlogUrl = "https://app.shop.example/index.php?route=app/blog&blog_id=";
    /**
     * Ends at the route value, so the picture itself is not placed in the address; how it is sent
     * is left to the caller.
     */
    private static final String EditpUserIcondUrl = "https://app.shop.example/index.php?route=app/account/propic";
    private static final String EditpwdUrl = "https://app.shop.example/index.php?route=app/account/editpw";
    private static final String EditUsermsgUrl = "https://app.shop.example/index.php?route=app/account/edit";
    /**
     * The diary entries share the "app/diary" route prefix: "view", "add", "delete" and "edit" are
     * complete routes, while DiaryAddVacUrl ends with "VacID=" for an appended id.
     */
    private static final String DiaryVacListUrl = "https://app.shop.example/index.php?route=app/diary/view";
    private static final String AgreementUrl = "https://app.shop.example/index.php?route=app/account/townhealth_agreement";
    private static final String AgreeTermUrl = "https://app.shop.example/index.php?route=app/account/townhealth_agreement/agree";
    /**
     * The intro page exists in three language forms chosen by the last route segment: this one
     * ends "zh_HK", TownHealthIntroEnUrl ends "en" and TownHealthIntroCnUrl ends "cn";
     * TownHealthAboutUrl is the same route without any language segment.
     */
    private static final String TownHealthIntroUrl = "https://app.shop.example/index.php?route=townhealth/about/zh_HK";
    private static final String TownHealthAboutUrl = "https://app.shop.example/index.php?route=townhealth/about";
    private static final String TownHealthClinicUrl = "https://app.shop.example/index.php?route=townhealth/clinic";
    private static final String DiaryEarnUrl = "https://app.shop.example/index.php?route=app/diary";
    private static final String DiaryAddUrl = "https://app.shop.example/index.php?route=app/diary/add";
    private static final String DiaryDeleteUrl = "https://app.shop.example/index.php?route=app/diary/delete";
    private static final String DiaryEditUrl = "https://app.shop.example/index.php?route=app/diary/edit";
    private static final String DiaryAddVacUrl = "https://app.shop.example/index.php?route=app/diary/addVaccination&VacID="; //新增施打疫苗
    private static final String BlogWebUrl = "https://app.shop.example/index.php?route=app/blog/blog&blog_id=";
    private static final String CancelTermUrl = "https://app.shop.example/index.php?route=app/account/townhealth_agreement/cancel";
    /**
     * Keyed by "order_product_id=", as are InstorePickUpUrl, BatchClaimPickupPasswordUrl,
     * Codeorderconfirm and CouponorderConfirm, so each of these expects the id of a single ordered
     * item appended.
     */
    private static final String OrderDetailUrl = "https://app.shop.example/index.php?route=app/account/history/product&order_product_id=";
    private static final String TownHealthIntroEnUrl = "https://app.shop.example/index.php?route=townhealth/about/en";
    private static final String MainTab = "https://app.shop.example/index.php?route=app/tab2";

    private static final String CharityDonationUrl = "https://app.shop.example/index.php?route=app/charity/url&charity_type=";
    private static final String RalvolixUrl = "https://app.shop.example/index.php?route=secret/ralvolix";

    /**
     * Uses the same "app/street/highlights" route as StreetHighlightsUrl but keys it by
     * "scheme_id=" instead of "path=", so the caller chooses the entry by which identifier it
     * holds.
     */
    private static final String StreethighlightSchemesurl = "https://app.shop.example/index.php?route=app/street/highlights&scheme_id=";

    /**
     * The three scheme entries mirror SpecificListSortFilterUrl, SpecificListClassificationUrl and
     * SpecificListUrl, which use the same routes with "path=" in place of "scheme_id="; swapping
     * one family for the other changes the parameter name the server receives.
     */
    private static final String SpecificListSortFilterSchemeUrl = "https://app.shop.example/index.php?route=app/street/specificlist/getSortAndFilter&scheme_id=";
    private static final String SpecificListClassificationSchemeUrl = "https://app.shop.example/index.php?route=app/street/specificlist/classification&scheme_id=";
    private static final String SpecificSchemeUrl = "https://app.shop.example/index.php?route=app/street/specificlist&scheme_id=";

    private static final String StreetAdsUrl = "https://app.shop.example/index.php?route=app/street/popup&street_id=";

    private static final String ResendEmailUrl = "https://app.shop.example/index.php?route=app/account/register/resend";

    private static final String ReservationTrulyName = "https://app.shop.example/index.php?route=app/reservation/legal";

    private static final String TC_cnUrl = "https://app.shop.example/policy/TC-cn.html";
    private static final String Privacy_cnUrl = "https://app.shop.example/policy/privacy-cn.html";
    private static final String QA_cnUrl = "https://app.shop.example/policy/QA-cn.html";

    private static final String CharityvolunteerCNUrl = "https://app.shop.example/index.php?route=charity/charity_volunteer_cn";
    private static final String TownHealthIntroCnUrl = "https://app.shop.example/index.php?route=townhealth/about/cn";

    private static final String RegisterInfoUrl = "https://app.shop.example/index.php?route=app/account/register_info";

    private static final String InstorePickUpUrl = "https://app.shop.example/index.php?route=app/account/claim_pickup&order_product_id=";

    /**
     * The batch pick-up group: the listing and claim routes are complete, while
     * BatchClaimPickupPasswordUrl ends with "order_product_id=" and expects an id appended.
     */
    private static final String BatchClaimPickUpListUrl = "https://app.shop.example/index.php?route=app/account/batch_claim_pickup/listing";

    private static final String BatchClaimPickUpUrl = "https://app.shop.example/index.php?route=app/account/batch_claim_pickup";

    private static final String BatchClaimPickupPasswordUrl = "https://app.shop.example/index.php?route=app/account/batch_claim_pickup/checkPassword&order_product_id=";

    private static final String SpecificListUrl = "https://app.shop.example/index.php?route=app/street/specificlist&path=";
    private static final String SpecificListClassificationUrl = "https://app.shop.example/index.php?route=app/street/specificlist/classification&path=";
    private static final String SpecificListSortFilterUrl = "https://app.shop.example/index.php?route=app/street/specificlist/getSortAndFilter&path=";

    private static final String Checkout3HKUrl = "https://app.shop.example/index.php?route=app/secret/checkout3HK";

    private static final String babycharityHK_url = "https://app.shop.example/index.php?route=charity/charity_volunteer_chinese";
    private static final String babycharityEN_url = "https://app.shop.example/index.php?route=charity/charity_volunteer";
    private static final String CharityaboutUrl = "https://app.shop.example/index.php?route=app/charity_street";

    private static final String Codeorderconfirm = "https://app.shop.example/index.php?route=app/account/expire_check&order_product_id=";

    /**
     * B2BAuthorize and B2Bapply differ only by the trailing "/request" segment on the same route.
     */
    private static final String B2BAuthorize = "https://app.shop.example/index.php?route=app/B2Bauthorized";
    private static final String B2Bapply = "https://app.shop.example/index.php?route=app/B2Bauthorized/request";

    /**
     * The B2B street entries are complete routes with no trailing key, unlike the path- or
     * scheme-keyed street lists, so callers use them without appending anything.
     */
    private static final String B2Blist = "https://app.shop.example/index.php?route=app/street/B2B";
    private static final String B2BclassificationUrl = "https://app.shop.example/index.php?route=app/street/B2B/classification";
    private static final String B2Bbanner = "https://app.shop.example/index.php?route=app/street/B2B/banner";
    private static final String B2BListSortFilterUrl = "https://app.shop.example/index.php?route=app/street/B2B/getSortAndFilter";

    /**
     * The corporate code group shares the route prefix "app/special_street/procode"; the last
     * segment chooses the list (offers, blogs, products, shops), the tabs, the banner or sort and
     * filter, and none of them ends with '='.
     */
    private static final String CorporateCodeUrl = "https://app.shop.example/index.php?route=app/special_street/procode";
    private static final String CorporateCodeSortFilterUrl = "https://app.shop.example/index.php?route=app/special_street/procode/cands";
    private static final String CorporateCodeOfferUrl = "https://app.shop.example/index.php?route=app/special_street/procode/olist";
    private static final String CorporateCodeBlogUrl = "https://app.shop.example/index.php?route=app/special_street/procode/blist";
    private static final String CorporateCodeProductUrl = "https://app.shop.example/index.php?route=app/special_street/procode/plist";
    private static final String CorporateCodeShopUrl = "https://app.shop.example/index.php?route=app/special_street/procode/slist";
    private static final String CorporateCodeTabUrl = "https://app.shop.example/index.php?route=app/special_street/procode/classification";
    private static final String CorporateCodeBannerUrl = "https://app.shop.example/index.php?route=app/special_street/procode/banner";

    private static final String VerificationThreeHK_url = "https://app.shop.example/index.php?route=app/secret/verify3HK";

    private static final String CartInfoUrl = "https://app.shop.example/index.php?route=app/checkout/price_reward";

    private static final String FacebookLinkUrl = "https://app.shop.example/index.php?route=app/account/facebook/linking";
    private static final String FacebookLogInUrl = "https://app.shop.example/index.php?route=app/account/facebook/index2";

    private static final String NGO_listUrl = "https://app.shop.example/index.php?route=app/charity/ngo_list";

    /**
     * NGO_vendorUrl and NGO_clasification_Url both use route "app/street/v_classification" keyed
     * by "path="; the second adds the "/classifications" segment.
     */
    private static final String NGO_vendorUrl = "https://app.shop.example/index.php?route=app/street/v_classification&path=";

    private static final String NGO_clasification_Url = "https://app.shop.example/index.php?route=app/street/v_classification/classifications&path=";

    /**
     * Both NGO vendor entries are keyed by "vendor_id=" and differ only in the last route segment,
     * "info" or "event".
     */
    private static final String NGO_vendor_info_Url = "https://app.shop.example/index.php?route=app/charity/detail/info&vendor_id=";
    private static final String NGO_vendor_event_Url = "https://app.shop.example/index.php?route=app/charity/detail/event&vendor_id=";

    /**
     * Its route has no "app/" prefix, like the charity volunteer pages, and it ends with
     * "product_id=" for an appended product id.
     */
    private static final String DonationServiceUrl = "https://app.shop.example/index.php?route=charity/product_freetext&product_id=";

    /**
     * The reward group shares route "app/account/reward"; the history and terms entries add
     * "/history" and "/tnc".
     */
    private static final String GetPointsSummaryUrl = "https://app.shop.example/index.php?route=app/account/reward";
    private static final String GetPointsHitoryUrl = "https://app.shop.example/index.php?route=app/account/reward/history";
    private static final String GetRewardTncUrl = "https://app.shop.example/index.php?route=app/account/reward/tnc";

    private static final String StreetNameUrl = "https://app.shop.example/index.php?route=app/street/info&street_id=";

    /**
     * Both qr entries are plain paths on the host rather than index.php routes and end with '/',
     * so callers append a path segment: getQrCodeUrl() + "abc" gives ".../qr/abc", and
     * getQrJsonUrl() + "abc" gives ".../qr-json/abc".
     */
    private static final String qrCodeUrl = "https://app.shop.example/qr/";
    private static final String qrJsonUrl = "https://app.shop.example/qr-json/";

    /**
     * The message group shares the route prefix "app/message/"; the list, detail, read, badge and
     * delete entries are all complete routes with nothing to append.
     */
    private static final String msgListUrl = "https://app.shop.example/index.php?route=app/message/ls";
    private static final String msgDetailUrl = "https://app.shop.example/index.php?route=app/message/detail";
    private static final String msgReadUrl = "https://app.shop.example/index.php?route=app/message/read";
    private static final String msgBadgeUrl = "https://app.shop.example/index.php?route=app/message/badge";
    private static final String msgDeleteUrl = "https://app.shop.example/index.php?route=app/message/delete";

    private static final String EventURL = "https://app.shop.example/index.php?route=app/event&product_id=";

    /**
     * getQuietRegisterUrl() returns this; it is the RegisterUrl route with "/quiet" appended.
     */
    private static final String RegisterWithoutEmail = "https://app.shop.example/index.php?route=app/account/register/quiet";

    private static final String CharityVendorsUrl = "https://app.shop.example/index.php?route=app/secret/checkout_reward/charity_vendors";
    private static final String DonateRewardUrl = "https://app.shop.example/index.php?route=app/secret/checkout_reward/donate_reward";

    /**
     * The base is a complete route; the three fragments after it each start with '&' and end with
     * '=', so callers build the query by joining pieces: base + getEventCalendarWithStartDate() +
     * s + getEventCalendarWithEndDate() + e gives ".../calendar&start_date=s&end_date=e". The base
     * must come first because only it carries the '?'; the fragments can follow in any order.
     */
    private static final String EventCalendarBaseUrl = "https://app.shop.example/index.php?route=app/charity/calendar";
    /**
     * Not a full address: on its own it has no scheme, host or '?', so it only works when appended
     * after the calendar base.
     */
    private static final String EventCalendarWithStartDate = "&start_date=";
    private static final String EventCalendarWithEndDate = "&end_date=";
    private static final String EventCalendarWithEventType = "&event_type=";

    /**
     * The two street filter entries both take "path=", but this one asks route
     * "getSortingFilteringByStreet" under "app/street/filter2" while the base form uses
     * "app/street/filter".
     */
    private static final String StreetSortFilterUrl = "https://app.shop.example/index.php?route=app/street/filter2/getSortingFilteringByStreet&path=";
    private static final String StreetSortFilterBaseUrl = "https://app.shop.example/index.php?route=app/street/filter&path=";

    /**
     * Same pairing as the street filter entries but keyed by "vendor_id=": this one names the
     * "getSortingFilteringByShop" handler, while ShopSortFilterBaseUrl is the bare
     * "app/shop_filter" route.
     */
    private static final String ShopSortFilterUrl = "https://app.shop.example/index.php?route=app/shop_filter/getSortingFilteringByShop&vendor_id=";
    private static final String ShopSortFilterBaseUrl = "https://app.shop.example/index.php?route=app/shop_filter&vendor_id=";

    private static final String CouponorderConfirm = "https://app.shop.example/index.php?route=app/account/claim_coupon&order_product_id=";

    private static final String notificationReg = "https://app.shop.example/index.php?route=app/fcm_token";
    private static final String octopusUrl = "https://app.shop.example/index.php?route=secret/octopus/addOctopusPayment";
    private static final String PromotionCodeUrl = "https://app.shop.example/index.php?route=app/pro2code/plist";

    /**
     * Ends with "vendor_id=", so the questions are fetched for the single vendor id the caller
     * appends.
     */
    private static final String QuestionnaireUrl = "https://app.shop.example/index.php?route=app/checkout/questions&vendor_id=";
    private static final String FullAdsUrl = "https://app.shop.example/index.php?route=app/fullads";
    private static final String uploadTowngasImageUrl = "https://app.shop.example/index.php?route=app/secret/upload_image";


    /**
     * A complete route with no trailing key; whatever the server parses is not carried in the
     * address.
     */
    private static final String VendorQrCodeToken = "https://app.shop.example/index.php?route=app/vendor/parse_qrcode/token";


    /**
     * The getter has exactly the field's name, whereas most other getters add "get" to a
     * capitalised field name.
     */
    public static String getThreeHKafterorder() {
        return getThreeHKafterorder;
    }

    public static String getRalvolixComplete() {
        return ralvolixComplete;
    }

    public static String getMainPage() {
        return MainPage;
    }


    /**
     * The getter name uses "3HK" while the field it returns is VerificationThreeHK_url.
     */
    public static String getVerification3HKUrl() {
        return VerificationThreeHK_url;
    }

    public static String getBeforeLoginUrl() {
        return beforeLoginUrl;
    }

    public static String getPostErrorAndroid() {
        return postErrorAndroid;
    }

    public static String getCodeorderconfirm() {
        return Codeorderconfirm;
    }

    /**
     * Returns babycharityHK_url even though the getter says "Charityvolunteer";
     * getCharityvolunteer_ENUrl and getCharityvolunteer_CNUrl pair with babycharityEN_url and
     * CharityvolunteerCNUrl.
     */
    public static String getCharityvolunteer_HKUrl() {
        return babycharityHK_url;
    }

    public static String getCharityvolunteer_ENUrl() {
        return babycharityEN_url;
    }

    public static String getCharityaboutUrl() {
        return CharityaboutUrl;
    }

    public static String getCartInforUrl() {
        return CartInforUrl;
    }

    public static String getCheckoutUrl() {
        return CheckoutUrl;
    }

    public static String getCouponUrl() {
        return CouponUrl;
    }

    public static String getCouponlistUrl() {
        return CouponlistUrl;
    }

    /**
     * Returns a literal instead of a field, so this address lives only here; its route
     * "account/forgotten" has no "app/" prefix.
     */
    public static String getResetPwd() {
        return "https://app.shop.example/index.php?route=account/forgotten";
    }

    /**
     * Also a literal with no field; it ends with "coupon_id=", so callers append the coupon id the
     * same way they do with getCouponUrl().
     */
    public static String getUseCouponUrl() {
        return "https://app.shop.example/index.php?route=app/coupon/use_coupon&coupon_id=";
    }

    public static String getFeedbackUrl() {
        return FeedbackUrl;
    }

    public static String getReceivedUrl() {
        return ReceivedUrl;
    }

    public static String getQAUrl() {
        return QAUrl;
    }

    public static String getQA_engUrl() {
        return QA_engUrl;
    }

    public static String getTCUrl() {
        return TCUrl;
    }


    public static String getTC_engUrl() {
        return TC_engUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static String getPrivacy_engUrl() {
        return privacy_engUrl;
    }

    public static String getUpdateVersionUrl() {
        return UpdateVersionUrl;
    }

    public static String getOfferUrl() {
        return OfferUrl;
    }


    public static String getNewsUrl() {
        return NewsUrl;
    }

    public static String getShopOfferturl() {
        return ShopOfferturl;
    }

    public static String getShopNewsturl() {
        return ShopNewsturl;
    }

    public static String getBlogListUrl() {
        return BlogListUrl;
    }

    public static String getNewsListUrl() {
        return NewsListUrl;
    }

    public static String getBlogUrl() {
        return BlogUrl;
    }

    public static String getShopProductUrl() {
        return ShopProductUrl;
    }

    public static String getEditpUserIcondUrl() {
        return EditpUserIcondUrl;
    }

    public static String getEditpwdUrl() {
        return EditpwdUrl;
    }

    public static String getEditUsermsgUrl() {
        return EditUsermsgUrl;
    }

    public static String getReservelist() {
        return Reservelist;
    }

    public static String getStreetproducthighlighturl() {
        return Streetproducthighlighturl;
    }

    public static String getStreetvendorhighlighturl() {
        return Streetvendorhighlighturl;
    }

    public static String getStreetVenderlisturl() {
        return StreetVenderlisturl;
    }

    public static String getStreetHighlightsUrl() {
        return StreetHighlightsUrl;
    }

    public static String getRegisterUrl() {
        return RegisterUrl;
    }

    public static String getEditUrl() {
        return EditUrl;
    }

    public static String getLogoutUrl() {
        return LogoutUrl;
    }

    public static String getAccountUrl() {
        return AccountUrl;
    }

    public static String getLoginUrl() {
        return LoginUrl;
    }

    /**
     * The bare host root, with no script or route, on the same host as every index.php entry.
     */
    public static String getMainUrl() {
        return "https://app.shop.example/";
    }

    public static String getShareUrl() {
        return "https://www.shop.example/";
    }

    public static String getStreetUrl() {
        return StreetUrl;
    }

    public static String getStreetSortFilterUrl() {
        return StreetSortFilterUrl;
    }

    public static String getStreetSortFilterBaseUrl() {
        return StreetSortFilterBaseUrl;
    }

    public static String getShopSortFilterUrl() {
        return ShopSortFilterUrl;
    }

    public static String getShopSortFilterBaseUrl() {
        return ShopSortFilterBaseUrl;
    }

    public static String getCouponOrderConfirm() {
        return CouponorderConfirm;
    }

    public static String getNotificationReg() {
        return notificationReg;
    }

    public static String getOctopusUrl() {
        return octopusUrl;
    }

    public static String getPromotionCodeUrl() {
        return PromotionCodeUrl;
    }

    public static String getQuestionnaireUrl() {
        return QuestionnaireUrl;
    }

    public static String getFullAdsUrl() {
        return FullAdsUrl;
    }

    public static String getUploadTowngasImageUrl() {
        return uploadTowngasImageUrl;
    }

    public static String getStreetClassificationUrl() {
        return StreetClassificationUrl;
    }

    public static String getB2Bauthorized() {
        return B2BAuthorize;
    }

    public static String getB2Bapply() {
        return B2Bapply;
    }

    public static String getCorporateCodeUrl() {
        return CorporateCodeUrl;
    }

    public static String getCorporateCodeSortFilterUrl() {
        return CorporateCodeSortFilterUrl;
    }

    public static String getCorporateCodeOfferUrl() {
        return CorporateCodeOfferUrl;
    }

    public static String getCorporateCodeBlogUrl() {
        return CorporateCodeBlogUrl;
    }

    public static String getCorporateCodeProductUrl() {
        return CorporateCodeProductUrl;
    }

    public static String getCorporateCodeShopUrl() {
        return CorporateCodeShopUrl;
    }

    public static String getCorporateCodeTabUrl() {
        return CorporateCodeTabUrl;
    }

    public static String getCorporateCodeBannerUrl() {
        return CorporateCodeBannerUrl;
    }

    public static String getCheckout3HKUrl() {
        return Checkout3HKUrl;
    }

    public static String getShopUrl() {
        return ShopUrl;
    }

    public static String getProductUrl() {
        return ProductUrl;
    }

    public static String getHightlightUrl() {
        return HightlightUrl;
    }

    /**
     * The reservation getters drop the "Url" suffix from their field names: getAddreserve()
     * returns AddreserveUrl, and so on through getReservecancel().
     */
    public static String getAddreserve() {
        return AddreserveUrl;
    }

    public static String getReserveschedule() {
        return ReserveScheduleUrl;
    }

    public static String getReservespecialist() {
        return ReserveSpecialistUrl;
    }

    public static String getReservedoctor() {
        return ReserveDoctorUrl;
    }

    public static String getReservelocationdetail() {
        return ReserveLocationDetailUrl;
    }

    public static String getReservespecialistdetail() {
        return ReserveSpecialistDetailUrl;
    }

    public static String getReservepurpose() {
        return ReservePurposeUrl;
    }

    public static String getReservevender() {
        return ReserveVenderUrl;
    }

    public static String getReservecancel() {
        return ReserveCancelUrl;
    }

    /**
     * Returns a route without the "app/" prefix, unlike PayPalOrderUrl returned by the next
     * getter, which sits under "app/secret".
     */
    public static String getPayPalUrl() {
        return PayPalUrl;
    }

    public static String getPayPalOrderUrl() {
        return PayPalOrderUrl;
    }

    public static String getPayLaterUrl() {
        return PayLaterUrl;
    }

    public static String getSmsUrl() {
        return SmsUrl;
    }

    public static String getSearchUrl() {
        return SearchUrl;
    }

    public static String getFollowVender() {
        return FollowVender;
    }

    public static String getFollowVenderState() {
        return FollowVenderState;
    }

    public static String getPayPalCreditCardUrl() {
        return PayPalCreditCardUrl;
    }

    public static String getLanguageUrl() {
        return LanguageUrl;
    }

    public static String getProductHistoryUrl() {
        return ProductHistoryUrl;
    }

    public static String getLikeUrl() {
        return LikeUrl;
    }

    public static String getUnlikeUrl() {
        return UnlikeUrl;
    }

    public static String getChecklikeUrl() {
        return ChecklikeUrl;
    }

    public static String getLikelistUrl() {
        return LikelistUrl;
    }

    public static String getFollowlistUrl() {
        return FollowlistUrl;
    }

    public static String getFollowUrl() {
        return FollowUrl;
    }

    public static String getUnfollowUrl() {
        return UnfollowUrl;
    }

    public static String getCheckfollowUrl() {
        return CheckfollowUrl;
    }

    public static String getTotallikeUrl() {
        return TotallikeUrl;
    }

    public static String getTotalfollowUrl() {
        return TotalfollowUrl;
    }

    public static String getRateUrl() {
        return RateUrl;
    }

    public static String getStreetOfferlisturl() {
        return StreetOfferlisturl;
    }

    public static String getComplainUrl() {
        return ComplainUrl;
    }

    public static String getStreetOfferUrl() {
        return StreetOfferUrl;
    }

    public static String getDiaryEarnUrl() {
        return DiaryEarnUrl;
    }

    public static String getDiaryAddUrl() {
        return DiaryAddUrl;
    }

    public static String getDiaryDeleteUrl() {
        return DiaryDeleteUrl;
    }

    public static String getDiaryEditUrl() {
        return DiaryEditUrl;
    }

    public static String getAgreementUrl() {
        return AgreementUrl;
    }

    public static String getAgreeTermUrl() {
        return AgreeTermUrl;
    }

    public static String getTownHealthAboutUrl() {
        return TownHealthAboutUrl;
    }

    public static String getTownHealthClinicUrl() {
        return TownHealthClinicUrl;
    }

    public static String getDiaryVacListUrl() {
        return DiaryVacListUrl;
    }

    public static String getDiaryAddVacUrl() {
        return DiaryAddVacUrl;
    }

    public static String getBlogWebUrl() {
        return BlogWebUrl;
    }

    public static String getCancelTermUrl() {
        return CancelTermUrl;
    }

    public static String getTownHealthIntroUrl() {
        return TownHealthIntroUrl;
    }

    public static String getOrderDetailUrl() {
        return OrderDetailUrl;
    }

    public static String getTownHealthIntroEnUrl() {
        return TownHealthIntroEnUrl;
    }

    /**
     * Returns the "app/tab2" route, a complete address with nothing to append.
     */
    public static String getMainTab() {
        return MainTab;
    }

    public static String getCharityDonationUrl() {
        return CharityDonationUrl;
    }

    /**
     * Returns RalvolixUrl. The getter name drops "Url".
     */
    public static String getRalvolix() {
        return RalvolixUrl;
    }

    public static String getStreethighlightSchemesurl() {
        return StreethighlightSchemesurl;
    }

    public static String getSpecificListSortFilterSchemeUrl() {
        return SpecificListSortFilterSchemeUrl;
    }

    public static String getSpecificListClassificationSchemeUrl() {
        return SpecificListClassificationSchemeUrl;
    }

    public static String getSpecificSchemeUrl() {
        return SpecificSchemeUrl;
    }

    public static String getStreetAdsUrl() {
        return StreetAdsUrl;
    }

    public static String getResendEmailUrl() {
        return ResendEmailUrl;
    }

    /**
     * Same route family as RalvolixUrl and ralvolixComplete, with "/check" appended to the route.
     */
    public static String getRalvolixCheckStatus() {
        return RalvolixCheckStatus;
    }

    public static String getReservationTrulyName() {
        return ReservationTrulyName;
    }

    public static String getTC_cnUrl() {
        return TC_cnUrl;
    }

    public static String getPrivacy_cnUrl() {
        return Privacy_cnUrl;
    }

    public static String getQA_cnUrl() {
        return QA_cnUrl;
    }

    public static String getCharityvolunteer_CNUrl() {
        return CharityvolunteerCNUrl;
    }

    public static String getTownHealthIntroCnUrl() {
        return TownHealthIntroCnUrl;
    }

    public static String getRegisterInfoUrl() {
        return RegisterInfoUrl;
    }

    public static String getInstorePickUpUrl() {
        return InstorePickUpUrl;
    }

    public static String getBatchClaimPickUpListUrl() {
        return BatchClaimPickUpListUrl;
    }

    public static String getBatchClaimPickUpUrl() {
        return BatchClaimPickUpUrl;
    }

    public static String getBatchClaimPickupPasswordUrl() {
        return BatchClaimPickupPasswordUrl;
    }

    public static String getSpecificListUrl() {
        return SpecificListUrl;
    }

    public static String getSpecificListClassificationUrl() {
        return SpecificListClassificationUrl;
    }

    public static String getSpecificListSortFilterUrl() {
        return SpecificListSortFilterUrl;
    }

    /**
     * The B2B getters use "B2b" in their names while the fields use "B2B"; getB2bListUrl() returns
     * B2Blist.
     */
    public static String getB2bListSortFilterUrl() {
        return B2BListSortFilterUrl;
    }

    public static String getB2bListUrl() {
        return B2Blist;
    }

    public static String getB2bClassificationUrl() {
        return B2BclassificationUrl;
    }

    public static String getB2bBanner() {
        return B2Bbanner;
    }

    public static String getCartInfoUrl() {
        return CartInfoUrl;
    }

    public static String getFacebookLinkUrl() {
        return FacebookLinkUrl;
    }

    public static String getFacebookLogInUrl() {
        return FacebookLogInUrl;
    }

    public static String getNgoListUrl() {
        return NGO_listUrl;
    }

    /**
     * Returns NGO_clasification_Url; the getter name spells the word differently from the field.
     */
    public static String getNgoClassificationUrl() {
        return NGO_clasification_Url;
    }

    public static String getNgoVendorUrl() {
        return NGO_vendorUrl;
    }

    public static String getNgoVendorInfoUrl() {
        return NGO_vendor_info_Url;
    }

    public static String getNgoVendorEventUrl() {
        return NGO_vendor_event_Url;
    }

    public static String getDonationServiceUrl() {
        return DonationServiceUrl;
    }

    /**
     * The getter is "get" followed by the field name, which itself starts with "Get";
     * getGetPointsHitoryUrl() and getGetRewardTncUrl() follow the same pattern.
     */
    public static String getGetPointsSummaryUrl() {
        return GetPointsSummaryUrl;
    }

    public static String getGetPointsHitoryUrl() {
        return GetPointsHitoryUrl;
    }

    public static String getGetRewardTncUrl() {
        return GetRewardTncUrl;
    }

    public static String getStreetNameUrl() {
        return StreetNameUrl;
    }

    public static String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public static String getQrJsonUrl() {
        return qrJsonUrl;
    }

    public static String getMsgListUrl() {
        return msgListUrl;
    }

    public static String getMsgDetailUrl() {
        return msgDetailUrl;
    }

    public static String getMsgReadUrl() {
        return msgReadUrl;
    }

    public static String getMsgBadgeUrl() {
        return msgBadgeUrl;
    }

    public static String getMsgDeleteUrl() {
        return msgDeleteUrl;
    }

    public static String getEventUrl() {
        return EventURL;
    }

    public static String getQuietRegisterUrl() {
        return RegisterWithoutEmail;
    }

    public static String getCharityVendorsUrl() {
        return CharityVendorsUrl;
    }

    public static String getDonateRewardUrl() {
        return DonateRewardUrl;
    }

    public static String getEventCalendarBaseUrl() {
        return EventCalendarBaseUrl;
    }

    /**
     * Returns only the "&start_date=" fragment, not an address; see the calendar fields for how it
     * is joined after getEventCalendarBaseUrl().
     */
    public static String getEventCalendarWithStartDate() {
        return EventCalendarWithStartDate;
    }

    public static String getEventCalendarWithEndDate() {
        return EventCalendarWithEndDate;
    }

    public static String getEventCalendarWithEventType() {
        return EventCalendarWithEventType;
    }

    /**
     * The getter adds "Url" to the field name VendorQrCodeToken.
     */
    public static String getVendorQrCodeTokenUrl() {
        return VendorQrCodeToken;
    }
}
