/*
 * Fills the first cart step's list, one row per cart line with image, vendor, product name, line
 * total and a column of option rows built by insertarow. Rows index the cartlist passed in, but
 * option definitions and selections come from AppApplication.getCartlist() at the same position,
 * so both lists must stay aligned. A vendor header checkbox ticks every line of that vendor
 * through setTick. The quantity row opens quantitydialog, whose choices are bounded by
 * getItemRemainQuantity and whose pick is written back to the line. Both refresh
 * CartActivity.totalproductprice.
 */
package com.o2o.hkday.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.Items;

import java.util.List;

public class CartlistAdapter1 extends CartBaseAdapter {

	/**
	 * Cart lines in display order; getView positions, dialogs and listeners index into this list
	 * and change its items in place.
	 */
	private List<Items> cartlist;
	private LayoutInflater inflater;

	public CartlistAdapter1(Context context, List<Items> cartlist) {
		// The context field belongs to the base class and is used for inflating, strings and
		// dialogs.
		this.context = context;
		this.cartlist = cartlist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cartlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so a vendor header added
		// below is never carried into a reused row.
		convertView = inflater.inflate(R.layout.cart_step1_product, parent,
				false);

		ViewHolder holder = new ViewHolder();
		holder.price = (TextView) convertView.findViewById(R.id.price);
		holder.productname = (TextView) convertView
				.findViewById(R.id.productname);
		holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
		holder.delete = (Button) convertView.findViewById(R.id.delete);
		holder.productimg = (ImageView) convertView
				.findViewById(R.id.productimg);
		holder.options = (LinearLayout) convertView.findViewById(R.id.options);

		// Only the row whose position equals what getPositionForSelection gives for this line's
		// vendor gets the header, inserted at child index 0 above the product content.
		if (pos == getPositionForSelection(cartlist.get(pos).get_vendor_id())) {
			View v = inflater.inflate(R.layout.add_on_item_layout, null);
			((ViewGroup) convertView).addView(v, 0);

			((TextView) v.findViewById(R.id.aoi_name)).setText(cartlist.get(pos)
					.get_vendor_name());

			((CheckBox) v.findViewById(R.id.aoi_checkbox))
					.setVisibility(View.VISIBLE);
			// The stored tick is restored before the listener is attached, so restoring it does
			// not call setTick.
			if (cartlist.get(pos).isTickit()) {
				((CheckBox) v.findViewById(R.id.aoi_checkbox)).setChecked(true);
			}

			((CheckBox) v.findViewById(R.id.aoi_checkbox))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Toggling writes the flag to every cart line with this vendor id, not
							// just this row.
							if (isChecked) {
								setTick(cartlist, cartlist.get(pos)
										.get_vendor_id(), true);
							} else {
								setTick(cartlist, cartlist.get(pos)
										.get_vendor_id(), false);
							}

							// The total is recomputed after the flags change; the list itself is
							// not redrawn.
							CartActivity.totalproductprice
									.setText(CartActivity.gettotalproductprice());
						}
					});
		}

		// The pay price loses "$" and "," before parsing and is multiplied by the integer
		// quantity; e.g. "$1,200.50" with quantity "2" gives 1200.5 × 2 = 2401.0 before
		// formatting. Text that does not parse throws NumberFormatException.
		holder.price
				.setText(NumberFormat
						.convertFloatToPrice(Float.valueOf(cartlist.get(pos)
								.getPay_price().replace("$", "")
								.replace(",", ""))
								* Integer.valueOf(cartlist.get(pos)
										.get_quantity())));

		AsynImageLoader asyn = new AsynImageLoader();
		asyn.showImageAsyn(holder.productimg, Url.getMainUrl()
				+ cartlist.get(pos).get_thumb());

		holder.shopname.setText(cartlist.get(pos).get_vendor_name());

		holder.productname.setText(cartlist.get(pos).get_product_name());

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog(pos);
			}
		});

		// The options column starts empty, then gets the quantity row first and the selected
		// options after it.
		holder.options.removeAllViews();

		// Lines for which isEnquiryor3HKAPI is true get no quantity row; otherwise its label is
		// the line's unit when non-empty, else the localized quantity string.
		if (!ProductConstantMethod.isEnquiryor3HKAPI(cartlist.get(pos))) {
			if (cartlist.get(pos).getUnit() != null
					&& cartlist.get(pos).getUnit().length() > 0) {
				insertarow(holder.options, cartlist.get(pos).getUnit(), cartlist
						.get(pos).get_quantity(), pos, true);
			} else {
				insertarow(holder.options, context.getString(R.string.quantity),
						cartlist.get(pos).get_quantity(), pos, true);
			}
		}

		for (int i = 0; i < AppApplication.getCartlist().get(pos).getOptions()
				.size(); i++) {
			// Radio options match by value: element 1 of each selected-option array is compared
			// with every option value id, and a match shows the option name beside that value's
			// name.
			if (AppApplication.getCartlist().get(pos).getOptions().get(i)
					.getType().equals("radio")) {
				for (int j = 0; j < AppApplication.getCartlist().get(pos)
						.getOptions().get(i).getOption_value().size(); j++) {

					for (int k = 0; k < AppApplication.getCartlist().get(pos)
							.getSelect_options().size(); k++) {

						if (AppApplication.getCartlist().get(pos)
								.getSelect_options().get(k)[1]
								.equals(AppApplication.getCartlist().get(pos)
										.getOptions().get(i).getOption_value()
										.get(j).getProduct_option_value_id())) {

							insertarow(
									holder.options,
									AppApplication.getCartlist().get(pos)
											.getOptions().get(i).getName(),
									AppApplication.getCartlist().get(pos)
											.getOptions().get(i)
											.getOption_value().get(j).getName(),
									pos, false);
						}
					}
				}
			} else {

				// Other option types match by option: element 0 is compared with the option id,
				// and element 2 is shown as the value text.
				for (int k = 0; k < AppApplication.getCartlist().get(pos)
						.getSelect_options().size(); k++) {
					if (AppApplication.getCartlist().get(pos).getOptions()
							.get(i).getProduct_option_id()
							.equals(AppApplication.getCartlist().get(pos)
									.getSelect_options().get(k)[0])) {

						insertarow(
								holder.options,
								AppApplication.getCartlist().get(pos)
										.getOptions().get(i).getName(),
								AppApplication.getCartlist().get(pos)
										.getSelect_options().get(k)[2], pos,
								false);
					}
				}
			}

		}

		return convertView;
	}

	/**
	 * Vendor ids are compared with equals, so a line with a null vendor id throws.
	 */
	private void setTick(List<Items> cartlist, String vendor_id, boolean tick) {
		for (Items items : cartlist) {
			if (items.get_vendor_id().equals(vendor_id)) {
				items.setTickit(tick);
			}
		}
	}

	private void setTick(List<Items> cartlist, boolean tick) {
		for (Items items : cartlist) {
			items.setTickit(tick);
		}
	}

	private class ViewHolder {
		TextView shopname, productname, price;

		LinearLayout options;

		ImageView productimg;

		Button delete;
	}

	/**
	 * Appends one label/value row to vg. The quantity click handler reads cartlist at pos when
	 * pressed, so pos must still index the same line.
	 */
	public void insertarow(ViewGroup vg, String row1str, String row2str,
			final int pos, boolean isquantity) {

		// Insert a row
		final View row = LayoutInflater.from(context).inflate(
				R.layout.tablerow, vg, false);
		final TextView row1 = (TextView) row.findViewById(R.id.row1);
		final Button row2 = (Button) row.findViewById(R.id.row2);

		row1.setText(row1str);
		row2.setText(row2str);

		vg.addView(row);

		if (isquantity) {
			row2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Lines of type "code" only get the max-one message and keep their quantity.
					if (cartlist.get(pos).getType().equals("code")) {
						AppApplication
								.dialogoneChoose(
										context,
										context.getString(R.string.maxquantityone),
										context.getString(R.string.ok));
					} else {
						quantitydialog(pos, cartlist);
					}
				}
			});
		} else {
			// Option rows take no clicks and are shown in gray.
			row2.setTextColor(context.getResources().getColor(R.color.gray));
		}

	}

	private void quantitydialog(final int pos, final List<Items> cartlist) {
		final String quantity[];
		// Remaining quantity is only computable when a maximum is known
		int maxquantity = cartlist.get(pos).get_max_quantity() != null
				? getItemRemainQuantity(cartlist.get(pos), cartlist) : 0;

		// When subtract is "0" the maximum is ignored and "1" to "99" are offered.
		if (cartlist.get(pos).getSubtract() != null
				&& cartlist.get(pos).getSubtract().equals("0")) {
			quantity = new String[99];
			for (int i = 0; i < quantity.length; i++) {
				quantity[i] = String.valueOf(i + 1);
			}

		} else {

			if (cartlist.get(pos).get_max_quantity() != null) {
				// A maximum below 1, or a remainder below 1, leaves only "0"; otherwise the
				// remainder caps the list at 99. E.g. remainder 6 gives "1".."6", remainder 150
				// gives "1".."99".
				if (Integer.valueOf(cartlist.get(pos).get_max_quantity()) < 1) {
					quantity = new String[1];
					quantity[0] = "0";

				} else {
					if (maxquantity < 99) {
						if (maxquantity < 1) {
							quantity = new String[1];
							quantity[0] = "0";
						} else {
							quantity = new String[maxquantity];
							for (int i = 0; i < quantity.length; i++) {
								quantity[i] = String.valueOf(i + 1);
							}
						}
					} else {
						quantity = new String[99];
						for (int i = 0; i < quantity.length; i++) {
							quantity[i] = String.valueOf(i + 1);
						}
					}

				}

			} else {
				quantity = new String[99];
				for (int i = 0; i < quantity.length; i++) {
					quantity[i] = String.valueOf(i + 1);
				}
			}
		}

		// The dialog's row index maps straight into quantity, and no row is preselected.
		Quantityadapter quantityadapter = new Quantityadapter(quantity);
		new AlertDialog.Builder(context)
				.setSingleChoiceItems(quantityadapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The stored quantity is the label of the chosen row. The rows
								// and the total are then refreshed.
								cartlist.get(pos).set_quantity(
										quantity[which]);

								CartlistAdapter1.this.notifyDataSetChanged();

								CartActivity.totalproductprice
										.setText(CartActivity
												.gettotalproductprice());

								dialog.dismiss();
							}

						}).show();
	}

	// Max quantity minus what the other cart lines of the same product already take
	private int getItemRemainQuantity(Items product, List<Items> cartlist) {
		int quantity = Integer.valueOf(product.get_quantity());
		int all_quantity = 0;
		for (Items item : cartlist) {
			if (item.get_product_id().equals(product.get_product_id())) {
				all_quantity += Integer.valueOf(item.get_quantity());
			}
		}
		return Integer.valueOf(product.get_max_quantity()) + quantity
				- all_quantity;
	}

	/**
	 * Dialog adapter showing one shippingitem row per string, reusing convertView through its
	 * ViewHolder1 tag.
	 */
	public class Quantityadapter extends BaseAdapter {
		String shipping[];

		public Quantityadapter(String[] shipping) {
			this.shipping = shipping;
		}

		@Override
		public int getCount() {
			return shipping.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder1 holder1;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shippingitem, parent,
						false);

				holder1 = new ViewHolder1();
				holder1.option = (TextView) convertView
						.findViewById(R.id.option);

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}

			holder1.option.setText(shipping[pos]);
			return convertView;
		}

		private class ViewHolder1 {
			private TextView option;
		}
	}

}
