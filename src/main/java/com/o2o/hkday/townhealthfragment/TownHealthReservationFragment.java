/*
 * Shows the reservation introduction screen with a banner sized to the screen width and a button
 * that opens ReservationBooking for a result with request code 1. onDestroy drops the background
 * drawables of the button, the banner and the intro layout, then asks for garbage collection.
 */
package com.o2o.hkday.townhealthfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.townhealth.ReservationBooking;

public class TownHealthReservationFragment extends Fragment {
	private Button mBtRes;
	private LinearLayout intro_lay;
	private ImageView banner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.th_reservation_fragment,
				container, false);
		
		intro_lay = (LinearLayout) rootView
				.findViewById(R.id.intro_layout);
		
		banner = rootView
				.findViewById(R.id.banner);
		   // The height is two thirds of the width, dividing first so the remainder is dropped: a
		   // width of 1080 gives 1080/3*2 = 720, and 1000 gives 333*2 = 666.
		   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				     AppApplication.SCREENwidth,AppApplication.SCREENwidth/3*2);
				   lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    banner.setLayoutParams(lp);

		mBtRes = rootView
				.findViewById(R.id.gotoreservation);
		mBtRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getActivity().getApplicationContext(),
						ReservationBooking.class);
				// Called on the fragment, so the result comes back to this fragment's
				// onActivityResult with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBtRes.setBackgroundResource(0);
		banner.setBackgroundResource(0);
		intro_lay.setBackgroundResource(0);
		System.gc();
	}
}
