/*
 * Shows a popup PIN pad at the bottom, over a host TextView. It collects digits in a buffer while
 * the popup's password field shows only asterisks, then writes the collected string into the host
 * TextView when OK is pressed. The constructor inflates the layout, binds the views, attaches one
 * shared click listener and shows the popup, in that order. The buffer, the mask string and the
 * digit list are shared between setup and the listener.
 */
package com.welmebex.mp.lib.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmebex.mp.lib.utils.KeyboradUtils;
import com.welmebex.mp.pay.R;

import java.util.List;

public class SoftKeyBoardView {
	/**
	 * Holds the actual entered values; on clear and after OK it is replaced with a new instance
	 * rather than emptied.
	 */
	private StringBuffer buffer ;
	private TextView textView;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private TextView tv_keyTitle;
	private EditText et_password;
	private Button btn_one, btn_two, btn_three, btn_four, btn_five, btn_six, btn_seven, btn_eight, btn_night, 
	btn_zero, btn_ok,btn_clear;
	private String title;
	private List<String> keyboardList;
	/**
	 * Holds one asterisk per accepted key press; its length, not the buffer's, caps input at six
	 * presses.
	 */
	private String ssString;
	
	private PopupWindowViewsListener popupWindowViewsListener;
	
	public SoftKeyBoardView(Context context,TextView textView,String title) {
		this.textView = textView;
		this.title = title;
		buffer = new StringBuffer();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.keyboardpopup, null);
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Views must be bound before listeners are attached, otherwise the button fields are still
        // null.
        setPopupWindowViews();
        setPopupWindowViewsListener();
		// 设置window显示的位置
        popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0,0);
	}

	/**
	 * 设置popupwindow中各个控件的点击事件
	 */
	private void setPopupWindowViewsListener() {
		popupWindowViewsListener = new PopupWindowViewsListener();

		et_password.setOnClickListener(popupWindowViewsListener);//密码输入框
		// Overrides the password input type set in setPopupWindowViews, so the field is not edited
		// as regular text and input comes through the pad buttons.
		et_password.setInputType(InputType.TYPE_NULL);
		btn_one.setOnClickListener(popupWindowViewsListener);
		btn_two.setOnClickListener(popupWindowViewsListener);
		btn_three.setOnClickListener(popupWindowViewsListener);
		btn_four.setOnClickListener(popupWindowViewsListener);
		btn_five.setOnClickListener(popupWindowViewsListener);
		btn_six.setOnClickListener(popupWindowViewsListener);
		btn_seven.setOnClickListener(popupWindowViewsListener);
		btn_eight.setOnClickListener(popupWindowViewsListener);
		btn_night.setOnClickListener(popupWindowViewsListener);
		btn_zero.setOnClickListener(popupWindowViewsListener);
		btn_ok.setOnClickListener(popupWindowViewsListener);//OK
		btn_clear.setOnClickListener(popupWindowViewsListener);//清除
		ssString="";
	}
	
	/**
	 * 初始化popupwindow的每个button
	 */
	private void setPopupWindowViews() {
		et_password = (EditText) popupWindowView.findViewById(R.id.et_password);
		tv_keyTitle = (TextView) popupWindowView.findViewById(R.id.tv_keyTitle);
		tv_keyTitle.setText(title);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_one = (Button) popupWindowView.findViewById(R.id.btn_one);
		btn_two = (Button) popupWindowView.findViewById(R.id.btn_two);
		btn_three = (Button) popupWindowView.findViewById(R.id.btn_three);
		btn_four = (Button) popupWindowView.findViewById(R.id.btn_four);
		btn_five = (Button) popupWindowView.findViewById(R.id.btn_five);
		btn_six = (Button) popupWindowView.findViewById(R.id.btn_six);
		btn_seven = (Button) popupWindowView.findViewById(R.id.btn_seven);
		btn_eight = (Button) popupWindowView.findViewById(R.id.btn_eight);
		btn_night = (Button) popupWindowView.findViewById(R.id.btn_night);
		btn_zero = (Button) popupWindowView.findViewById(R.id.btn_zero);
		btn_ok = (Button) popupWindowView.findViewById(R.id.btn_ok);
		btn_clear = (Button) popupWindowView.findViewById(R.id.btn_clear);
		// Needs at least ten entries; index i labels a button and is also the value appended when
		// that button is pressed, so label and entry always match.
		keyboardList = KeyboradUtils.getNewStr();
		btn_one.setText(keyboardList.get(0));
		btn_two.setText(keyboardList.get(1));
		btn_three.setText(keyboardList.get(2));
		btn_four.setText(keyboardList.get(3));
		btn_five.setText(keyboardList.get(4));
		btn_six.setText(keyboardList.get(5));
		btn_seven.setText(keyboardList.get(6));
		btn_eight.setText(keyboardList.get(7));
		btn_night.setText(keyboardList.get(8));
		btn_zero.setText(keyboardList.get(9));
	}

	/**
	 * 设置popupwindow中的对象各个事件
	 */
	private class PopupWindowViewsListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Clear and OK are handled first, then flow continues into the length check below,
			// which rewrites the masked field.
			if(v.getId() == R.id.btn_clear){
				buffer = new StringBuffer();
				ssString="";
			}else if(v.getId() == R.id.btn_ok){
				popupWindow.dismiss();
				// The host view gets the real values, not the asterisks; ssString is not reset
				// here.
				textView.setText(buffer.toString());
				buffer = new StringBuffer();
			}
			// Allows a press while fewer than six stars exist: at length 5 a sixth digit is
			// accepted, and at length 6 every later key except clear and OK is ignored.
			if(ssString.length()<=5){
				if(v.getId() == R.id.et_password){
					// Tapping the masked field moves focus to the host TextView and shows its
					// cursor; nothing is appended.
					textView.requestFocus();
					textView.setCursorVisible(true);
				}else if(v.getId() == R.id.btn_one){
					buffer.append(keyboardList.get(0));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_two){
					buffer.append(keyboardList.get(1));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_three){
					buffer.append(keyboardList.get(2));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_four){
					buffer.append(keyboardList.get(3));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_five){
					buffer.append(keyboardList.get(4));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_six){
					buffer.append(keyboardList.get(5));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_seven){
					buffer.append(keyboardList.get(6));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_eight){
					buffer.append(keyboardList.get(7));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_night){
					buffer.append(keyboardList.get(8));
					ssString=ssString+"*";
				}else if(v.getId() == R.id.btn_zero){
					buffer.append(keyboardList.get(9));
					ssString=ssString+"*";
				}
				// Refreshes the masked field on every accepted press, including after clear, when
				// it becomes empty.
				et_password.setText(ssString);
				// The cursor is placed at the buffer's length, which matches the mask when each
				// list entry is one character.
				et_password.setSelection(buffer.length());
			}

		}

	}
}
