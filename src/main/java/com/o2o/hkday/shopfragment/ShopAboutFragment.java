/*
 * Fills the shop "About" tab from the shop details held statically by ShopDetailAcitivity. If
 * those details are null, the views keep their layout defaults. The email and link rows are set
 * only when their values are non-empty.
 */
package com.o2o.hkday.shopfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.constant.AppApplication;

public class ShopAboutFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.shop_about_fragment,container, false);		

			TextView detail = (TextView) rootView.findViewById(R.id.shopdetail);
			TextView shop_address = (TextView) rootView.findViewById(R.id.shopaddr);
			TextView shop_tel = (TextView) rootView.findViewById(R.id.shoptel);
			AppApplication.clickTextView(shop_tel);
			// shopdetail is read at view creation, so details loaded after this point are not
			// shown until the view is created again.
			if(ShopDetailAcitivity.shopdetail != null) {
				detail.setText(ShopDetailAcitivity.shopdetail.getVendor_description());
				shop_address.setText(ShopDetailAcitivity.shopdetail.getAddress_1());
				shop_tel.setText(ShopDetailAcitivity.shopdetail.getTelephone());
				if(!TextUtils.isEmpty(ShopDetailAcitivity.shopdetail.getEmail())) {
					TextView shop_email = (TextView) rootView.findViewById(R.id.shopemail);
					AppApplication.clickTextView(shop_email);
					shop_email.setText(ShopDetailAcitivity.shopdetail.getEmail());
				}
				if(!TextUtils.isEmpty(ShopDetailAcitivity.shopdetail.getStore_url())) {
					TextView shop_link = (TextView) rootView.findViewById(R.id.shopurl);
					AppApplication.clickTextView(shop_link);
					shop_link.setText(ShopDetailAcitivity.shopdetail.getStore_url());
				}
			}

			return rootView;	
	}

}
