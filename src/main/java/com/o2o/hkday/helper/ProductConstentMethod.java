/*
 * Static helpers shared by product and checkout screens. Stock checks read an item's subtract flag
 * and max quantity, and the matching add methods put a badge image in front of a TextView's text.
 * The dialog helpers use AppApplication's shared dialog, and Yes leads either to gotocart or to a
 * browser. The goto methods open the cart when its lists are not both empty, or the 3HK or charity
 * payment screen when that holder is not null. The rest cap an overlay panel at two thirds of the
 * screen height, toggle receipt controls by amount and restyle the add-to-cart button for charity
 * items.
 */
package com.o2o.hkday.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.ViewAnimationUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.customactivity.CharityPayActivity;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.model.Items;

public class ProductConstentMethod {
	/**
	 * Read by dismissMorePage: when false, the action bar title is cleared instead of being set
	 * back to the product name.
	 */
	public static boolean canShowTitle;
	private static int lasth=0;
	public static void addSoldOut(final Context context, final TextView tv, final String text){
		// The two leading spaces give the image span a character to replace. Only index 0 is
		// covered, so the second space stays as a gap before the text.
		SpannableStringBuilder ssb = new SpannableStringBuilder("  " + text);
		Bitmap smiley = BitmapFactory.decodeResource(context.getResources(), R.drawable.soldout);
		// The width is converted to float before dividing, so a 150x100 bitmap gives 1.5
		// and a bitmap taller than it is wide gives a ratio below 1.
		float x = (float) smiley.getWidth()/smiley.getHeight();
		Drawable d = new BitmapDrawable(smiley);
		// The badge is three quarters of the line height tall and keeps the bitmap's aspect ratio,
		// with 30 pixels added to its width. With line height 40 and ratio 1.5, the height is
		// 40/4*3 = 30 and the width is 45+30 = 75. Integer division runs first, so a line height
		// of 41 still gives 30.
		d.setBounds(0, 0, ((int)(tv.getLineHeight()/4*3*x))+(30), tv.getLineHeight()/4*3);
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Sold out means the max quantity parses below 1 and the subtract flag is null or exactly "1".
	 * Any other subtract value, a null item or a null quantity gives false. A non-numeric quantity
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static boolean isSoldOut(Items item){
		boolean flag = false;
		if(item!=null){
			if(item.getSubtract()==null){
				if(item.get_max_quantity()!=null){
					if(Integer.valueOf(item.get_max_quantity()).intValue() < 1){
						flag = true;
					}
				}
			}else{
				if(item.getSubtract().equals("1")){
					if(item.get_max_quantity()!=null){
						if(Integer.valueOf(item.get_max_quantity()).intValue() < 1){
							flag = true;
						}
					}
				}
			}
		}
		return flag;
	}
	/**
	 * Same rule as isSoldOut with a threshold of 6, so quantities 0 to 5 and negatives count as
	 * low, and a sold-out item is low in stock too.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isLowInStock(Items item){
		boolean flag = false;
		if(item!=null){
			if(item.getSubtract()==null){
				if(item.get_max_quantity()!=null){
					if(Integer.valueOf(item.get_max_quantity()).intValue() < 6){
						flag = true;
					}
				}
			}else{
				if(item.getSubtract().equals("1")){
					if(item.get_max_quantity()!=null){
						if(Integer.valueOf(item.get_max_quantity()).intValue() < 6){
							flag = true;
						}
					}
				}
			}
		}
		return flag;
	}
	public static void addLowInStock(final Context context, final TextView tv, final String text){
		SpannableStringBuilder ssb = new SpannableStringBuilder("  " + text);
		Bitmap smiley = BitmapFactory.decodeResource(context.getResources(), R.drawable.low_in_stock);
		float x = (float) smiley.getWidth()/smiley.getHeight();
		Drawable d = new BitmapDrawable(context.getResources(),smiley);
		
		Log.e("lineheight", ((int)(tv.getLineHeight()*0.2f)) + ","+((int) (tv.getLineHeight()*0.8f*x))+ "20");
		// The top is offset by a fifth of the line height and the bottom is the full line height,
		// so the badge is 0.8 of a line tall. With line height 40 and ratio 1.5, the bounds run
		// from 0,8 to 68,40, since 40*0.8*1.5 = 48 plus 20.
		d.setBounds(0,
				(int) (tv.getLineHeight()*0.2f),
				((int) (tv.getLineHeight()*0.8f*x))+(20),
				((int) (tv.getLineHeight()*1f)));
		
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}
	/**
	 * Both buttons dismiss the shared AppApplication.dialog. Only the right (yes) button goes on
	 * to gotocart, which still shows a toast if the cart is empty.
	 */
	public static void checkoutornotDialog(final Context context){
		View.OnClickListener onleftClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				
			}
		};
		
		View.OnClickListener onrightClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				gotocart(context);
				
			}
		};			
		AppApplication.dialogtwoChoose(context, context.getString(R.string.checkoutnow), context.getString(R.string.no), context.getString(R.string.yes), onleftClick, onrightClick);
	}
	
	/**
	 * Yes opens web_url through an ACTION_VIEW intent, so the system picks the app that handles
	 * it. The message argument is the dialog text.
	 */
	public static void webDonationDialog(final String web_url, String message, final Context context){
		View.OnClickListener onleftClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				
			}
		};
		
		View.OnClickListener onrightClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
			
				Uri uri = Uri.parse(web_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		};
		
		AppApplication.dialogtwoChoose(context, message, context.getString(R.string.cancel), context.getString(R.string.yes), onleftClick, onrightClick);
	}
	
	/**
	 * The cart opens when either cart_list or AOI_list has entries. The context is cast to
	 * Activity to start the cart for a result with LOGINICON_CHANGE_REQUEST_CODE, so any other
	 * Context type throws ClassCastException.
	 */
	public static void gotocart(final Context context){
		if(AppApplication.cart_list.isEmpty() && AppApplication.AOI_list.isEmpty()){
			Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
				}
		else{
		Intent intent = new Intent(context, CartActivity.class);
 		((Activity)context).startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
		}
	}
	
	/**
	 * Only a null threeHKitem is rejected, so an empty list still opens the 3HK payment screen.
	 */
	public static void goto3HKPay(final Context context){
		if(ThreeHKPayActivity.threeHKitem==null){
			Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
				}
		else{
		Intent intent = new Intent(context, ThreeHKPayActivity.class);
 		((Activity)context).startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
		}
	}
	
	/**
	 * Same null check as goto3HKPay, but the charity screen is started without expecting a result.
	 */
	public static void gotoCharity(final Context context){
		if(CharityPayActivity.charityItem==null){
			Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
		}
		else{
		Intent intent = new Intent(context, CharityPayActivity.class);
 		((Activity)context).startActivity(intent);
		}
	}

	
	
//checkout enquiry and reservation page	
	public static void showMorePage(final Activity activity, View morepage, String enquiry_reservation){
		// The slide animation is attached before the view becomes visible, so it plays as the
		// panel appears. The action bar title becomes the enquiry or reservation label.
		morepage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slidefromright));
		morepage.setVisibility(View.VISIBLE);
		activity.getActionBar().setTitle(enquiry_reservation);
	}
	public static void dismissMorePage(final Activity activity, View morepage, String product_name){
		morepage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slidetoright));
		morepage.setVisibility(View.GONE);
		if(canShowTitle){
			activity.getActionBar().setTitle(product_name);
		}
		else{activity.getActionBar().setTitle("");}
	}
	
	/**
	 * Codes are matched exactly and case-sensitively. A null or unknown code returns the "others"
	 * string, and Paypal joins two strings with a slash.
	 */
	public static 	String getPaymentWord(final String payment, final Context context){
		if("Cash".equals(payment)){
			return context.getString(R.string.cash);
		}else if("Paypal".equals(payment)){
			return context.getString(R.string.payonline)+"/"+context.getString(R.string.creditcard);
		}else if("Payease".equals(payment)){
			return context.getString(R.string.payease);
		}else if("Enquiry".equals(payment)){
			return context.getString(R.string.billpay);
		}else if("Octopus".equals(payment)){
			return context.getString(R.string.octopus);
		}else if("Tenpay_deprecated".equals(payment)){
			return context.getString(R.string.tenpay);
		}else if("Ali-pay".equals(payment)){
			return context.getString(R.string.alipay);
		}
		
		else{return context.getString(R.string.others);}
	}
	
	
	/**
	 * True for items with enquiry "1" or type 3HK_API. The item must be non-null, since its
	 * getters are called directly.
	 */
	public static boolean isEnquiryor3HKAPI(Items item){
		if("1".equals(item.getEnquiry()) || "3HK_API".equals(item.getType())){
			return true;
		}else {return false;}
	}
	
	/**
	 * Only 3HK API items get the pay icon; other items keep whatever background the view already
	 * has.
	 */
	public static void changePayIcon(Items item, ImageView paymentIcon){
		if(is3HKAPI(item)){
			paymentIcon.setBackgroundResource(R.drawable.button_pay_icon);
		}
	}
	
	public static boolean is3HKAPI(Items item){
		if("3HK_API".equals(item.getType())){
			return true;
		}else {return false;}
	}
	/**
	 * Clearing before adding keeps exactly one item in the static holder. threeHKitem must already
	 * be a non-null list.
	 */
	public static void add3HKPay(Items temp){
		ThreeHKPayActivity.threeHKitem.clear();
		ThreeHKPayActivity.threeHKitem.add(temp);
	}
	
	/**
	 * Same single-item rule as add3HKPay, applied to the charity holder.
	 */
	public static void addCharity(Items temp){
		CharityPayActivity.charityItem.clear();
		CharityPayActivity.charityItem.add(temp);
	}
	
	public static boolean isCharityProduct(Items item){
		return "charity".equals(item.getType());
	}
	/**
	 * Sums the current heights of the direct children, so the result only has meaning after layout
	 * has measured them. The panel gets that height, capped at two thirds of SCREENheight (1280
	 * when SCREENheight is 1920), and is placed above addtocart2. child must be a ViewGroup.
	 */
	@SuppressWarnings("deprecation")
	public static void resizeViewGroup(View child){
        int h = 0;
        for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++){
            h += ((ViewGroup) child).getChildAt(i).getHeight();
        }
        Log.e("height", h+"");
        RelativeLayout.LayoutParams pp;
        if(h<(AppApplication.SCREENheight/3)*2){
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, h);
		}else{
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,(AppApplication.SCREENheight/3)*2);
		}
        pp.addRule(RelativeLayout.ABOVE, R.id.addtocart2);
		child.setLayoutParams(pp);
	}
	
	
	
	/**
	 * Like the one-argument version, but the cap applies to h plus addheight. It returns the bare
	 * child sum h, without addheight.
	 */
	@SuppressWarnings("deprecation")
	public static int resizeViewGroup(View child, int addheight){
        int h = 0;
        for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++){
            h += ((ViewGroup) child).getChildAt(i).getHeight();
        }
        RelativeLayout.LayoutParams pp;
        if((h+addheight)<(AppApplication.SCREENheight/3)*2){
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, h+addheight);
		}else{
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,(AppApplication.SCREENheight/3)*2);
		}
        pp.addRule(RelativeLayout.ABOVE, R.id.addtocart2);
		child.setLayoutParams(pp);
		return h;
	}
	

	@SuppressWarnings("deprecation")
	public static void resizeBackViewGroup(View child, int height){
        RelativeLayout.LayoutParams pp;
        // A zero height falls back to 700 pixels before the cap applies. With SCREENheight 960 the
        // cap is 640, so 700 becomes 640.
        if(height==0){
        	height=700;
        }
        if(height<(AppApplication.SCREENheight/3)*2){
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,height);
		}else{
			pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,(AppApplication.SCREENheight/3)*2);
		}
        pp.addRule(RelativeLayout.ABOVE, R.id.addtocart2);
		child.setLayoutParams(pp);
	}
	/**
	 * At 100 or more, the receipt toggle is enabled and its label turns black, and the method
	 * returns true. Below 100, the toggle is unchecked and disabled, the label greys out and a
	 * hint is shown. If the toggle was checked, unchecking it fires the listener from
	 * showReceiptDetail, which collapses the details.
	 */
	public static boolean receiptePrice(Context context, float f, View child){
		boolean flag=false;
		if(f>=100){
			((TextView)child.findViewById(R.id.receipthint)).setText("");
			((ToggleButton)child.findViewById(R.id.notification)).setEnabled(true);
			((ToggleButton)child.findViewById(R.id.notification)).setFocusable(true);
			((TextView)child.findViewById(R.id.textdonate)).setTextColor(Color.BLACK);
			flag=true;
		}
		else{
			((TextView)child.findViewById(R.id.receipthint)).setText(
					context.getString(R.string.receiptonlymorethan100));
			((ToggleButton)child.findViewById(R.id.notification)).setChecked(false);
			((ToggleButton)child.findViewById(R.id.notification)).setEnabled(false);
			((ToggleButton)child.findViewById(R.id.notification)).setFocusable(false);
			((TextView)child.findViewById(R.id.textdonate)).setTextColor(0xFF8F8F8F);
			
		}
		return flag;
	}
	/**
	 * Checking the toggle replaces the hint text and expands the receipt message block. Unchecking
	 * collapses the block but leaves the hint unchanged.
	 */
	public static void showReceiptDetail(final Context context, final View paypal_parent) {
		((ToggleButton)paypal_parent.findViewById(R.id.notification)). setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		            public void onCheckedChanged(CompoundButton buttonView,  
		                    boolean isChecked) {  
		                if(isChecked){
		                	((TextView)paypal_parent.findViewById(R.id.receipthint)).setText(
			          					context.getString(R.string.receipthint));
		                	ViewAnimationUtil.expand(paypal_parent.findViewById(R.id.reciptmsglay), paypal_parent);
		                }
		                else{
		                	ViewAnimationUtil.collapse(paypal_parent.findViewById(R.id.reciptmsglay), paypal_parent);
		                }
		            }  
		        });
	}
	
	/**
	 * Reads the same toggle that receiptePrice unchecks below 100, so after such a call this
	 * returns false.
	 */
	public static boolean needReceipt(View paypal_parent){
		return (((ToggleButton)paypal_parent.findViewById(R.id.notification)). isChecked());
	}
	
	public static void receiptMsgNotFill(Context context){
		Toast.makeText(context, context.getString(R.string.pleaseFillReceiptMsg), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Relabels the add-to-cart button as donate, puts an icon on its left and swaps the container
	 * background. Nothing here changes it back.
	 */
	public static void changeToCharityStyle(Context context,View child){
		((TextView)child.findViewById(R.id.addcartbutton)).setText(context.getString(R.string.donatenow));
		((TextView)child.findViewById(R.id.addcartbutton)).setCompoundDrawablesWithIntrinsicBounds
		(context.getResources().getDrawable(R.drawable.health_insurance),null, null,null);
		child.findViewById(R.id.addtocart).setBackgroundResource(R.drawable.donatewithtext);	
	}
}
