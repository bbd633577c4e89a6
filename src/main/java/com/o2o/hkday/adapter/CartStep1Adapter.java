/*
 * Builds the rows of the first cart step from a list of cart items, each showing vendor, product
 * name, thumbnail, line total, a quantity button and the chosen options. The first row of a vendor
 * also gets a header checkbox that ticks or unticks every item of that vendor and refreshes the
 * total shown by CartSimplifyActivity. Tapping the quantity button opens a single-choice dialog
 * whose range comes from quantityDialog and getItemRemainQuantity. Picking a value writes it into
 * the item, redraws the list, refreshes the total and starts CartSimplifyActivity.GrabInfoAsync.
 * The constructor keeps the caller's list reference, so these edits change the caller's items.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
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

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.model.Option_value;

import java.util.List;

/**
 * The context field, getPositionForSelection and dialog come from CartListBaseAdapter.
 */
public class CartStep1Adapter extends CartListBaseAdapter{

	private LayoutInflater inflater;
	private List<Items> mCartList;
	
	
	public CartStep1Adapter(Context context,List<Items> list) {
		this.context = context;
		this.mCartList=list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCartList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned, so code reading rows must go to mCartList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a vendor header added at index 0 never carries
		// over to another position.
		convertView = inflater.inflate(
				R.layout.cart_step1_product, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.price = (TextView)convertView.findViewById(R.id.price);
		holder.productname=(TextView)convertView.findViewById(R.id.productname);
		holder.shopname=(TextView)convertView.findViewById(R.id.shopname);
		holder.delete=(Button)convertView.findViewById(R.id.delete);
		holder.productimg=(ImageView)convertView.findViewById(R.id.productimg);
		holder.options=(LinearLayout)convertView.findViewById(R.id.options);
		// the first item of each vendor gets a vendor header with a checkbox
		if(position==getPositionForSelection(mCartList.get(position).get_vendor_id())){
			View newline = inflater.inflate(R.layout.add_on_item_layout,null);
			((ViewGroup)convertView).addView(newline, 0);
			((TextView)newline.findViewById(R.id.aoi_name)).setText(mCartList.get(position).get_vendor_name());
			newline.findViewById(R.id.aoi_checkbox).setVisibility(View.VISIBLE);
			// The saved tick is applied before the listener is attached, so restoring it does not
			// fire setTick or a total refresh.
			if(mCartList.get(position).isTickit()){
				((CheckBox)newline.findViewById(R.id.aoi_checkbox)).setChecked(true);
			}
			((CheckBox)newline.findViewById(R.id.aoi_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  
	            @Override  
	            public void onCheckedChanged(CompoundButton buttonView,  
	                    boolean isChecked) {
	            	if(isChecked){
	            		setTick(mCartList, mCartList.get(position).get_vendor_id(), true);
	            	}else{
	            		setTick(mCartList, mCartList.get(position).get_vendor_id(), false);
	            	}
	            	// The total is recomputed after the ticks change, so it reflects the new
	            	// selection.
	            	CartSimplifyActivity.totalproductprice.setText(CartSimplifyActivity.getTotalProductPrice());
	            }   
	        });  
		}
		
		
		// The pay price has "$" and "," stripped before parsing, e.g. "$1,234.50" with quantity
		// "2" gives 1234.5 × 2 = 2469.0, then formatted.
		holder.price.setText(NumberFormat.convertFloatToPrice(Float.valueOf(mCartList.get(position).getPay_price().replace("$", "").replace(",", ""))
				*  Integer.valueOf(mCartList.get(position).get_quantity())));
		AsynImageLoader.showImageAsyn(holder.productimg, Url.getMainUrl()+mCartList.get(position).get_thumb());
		holder.shopname.setText(mCartList.get(position).get_vendor_name());
		holder.productname.setText(mCartList.get(position).get_product_name());
		holder.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog(position);
			}
		});
		holder.options.removeAllViews();
		// Items that isEnquiryor3HKAPI accepts get no quantity row at all.
		if(!ProductConstantMethod.isEnquiryor3HKAPI(mCartList.get(position))){
			// A non-empty unit becomes the row label; otherwise the generic quantity string is
			// used.
			if(mCartList.get(position).getUnit()!=null&&mCartList.get(position).getUnit().length()>0){
				insertRow(holder.options, mCartList.get(position).getUnit(),mCartList.get(position).get_quantity(),position,true);
			}else{
				insertRow(holder.options, context.getString(R.string.quantity),mCartList.get(position).get_quantity(),position,true);
			}
		}
		// Options are read from AppApplication.getCartlist() at the same position, so that list
		// must line up index for index with mCartList.
		for(int i=0;i<AppApplication.getCartlist().get(position).getOptions().size();i++){
			// For radio options, element 1 of each selected-option array is matched against value
			// ids and the value's name is shown. For other types, element 0 is matched against the
			// option id and element 2 is shown as the text.
			if(AppApplication.getCartlist().get(position).getOptions().get(i).getType().equals("radio")){
				for(int j=0;j<AppApplication.getCartlist().get(position).getOptions().get(i).getOption_value().size();j++){
					for(int k=0;k<AppApplication.getCartlist().get(position).getSelect_options().size();k++){
						if(AppApplication.getCartlist().get(position).getSelect_options().get(k)[1].equals(AppApplication.getCartlist().get(position).getOptions().get(i).getOption_value().get(j).getProduct_option_value_id())){
							insertRow(holder.options, AppApplication.getCartlist().get(position).getOptions().get(i).getName(), AppApplication.getCartlist().get(position).getOptions().get(i).getOption_value().get(j).getName(),position,false);
						}
					}
				}
			}else{
				for(int k=0;k<AppApplication.getCartlist().get(position).getSelect_options().size();k++){
					if(AppApplication.getCartlist().get(position).getOptions().get(i).getProduct_option_id().equals(AppApplication.getCartlist().get(position).getSelect_options().get(k)[0])){
						insertRow(holder.options, AppApplication.getCartlist().get(position).getOptions().get(i).getName(), AppApplication.getCartlist().get(position).getSelect_options().get(k)[2],position,false);
					}
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Sets the tick flag on every item whose vendor id equals vendorid, leaving other vendors
	 * unchanged.
	 */
	private void setTick( List<Items> cartlist,String vendorid,boolean flag){
		for(Items a:cartlist){
			if(a.get_vendor_id().equals(vendorid)){
				a.setTickit(flag);
			}
		}
	}
	
	/**
	 * Adds one label/button pair to container; only the quantity row's button is clickable.
	 */
	public void insertRow(ViewGroup container,String row1,String row2,final int pos,boolean isQuantity){
	    LayoutInflater vi = LayoutInflater.from(context);
	    View v = vi.inflate(R.layout.tablerow, container, false);
	    TextView i1=(TextView)v.findViewById(R.id.row1);
	    Button i2=(Button)v.findViewById(R.id.row2);
	    i1.setText(row1);
	    i2.setText(row2);
	    container.addView(v);
	    if(isQuantity){
	    	i2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Items of type "code" are limited to one, so a notice is shown instead of the
					// picker.
					if(mCartList.get(pos).getType().equals("code")){
					   AppApplication.dialogoneChoose(context, context.getString(R.string.maxquantityone), context.getString(R.string.ok));
					}else{
						quantityDialog(pos,mCartList);
					}
				}
			});
	    }else{
	    	// Option rows are grayed and get no listener.
	    	i2.setTextColor(context.getResources().getColor(R.color.gray));
	    }
	}
	
	
	private void quantityDialog(final int pos,
			final List<Items> cartlist) {
		
		// Without a max quantity, remain stays 0, but that branch never reads it.
		int remain=cartlist.get(pos).get_max_quantity()!=null?getItemRemainQuantity(cartlist.get(pos), cartlist):0;
		String[] quantity;
		// When subtract is "0", stock is ignored and 1 to 99 is offered.
		if(cartlist.get(pos).getSubtract()!=null&&cartlist.get(pos).getSubtract().equals("0")){
			quantity = new String[99];
	    	for (int i = 0; i < quantity.length; i++) {
	    		quantity[i]=String.valueOf(i + 1);
	    	}
		}else{
			if(cartlist.get(pos).get_max_quantity()!=null){
				// A max below 1 leaves only the choice "0".
				if(Integer.valueOf(cartlist.get(pos).get_max_quantity())<1){
					quantity=new String[]{"0"};
				}else{
					// The list is capped at 99: remain 6 offers "1" to "6", remain 150 offers "1"
					// to "99", and remain 0 or less offers just "0".
					if(remain<99){
				    	if(remain<1){
				    		quantity=new String[]{"0"};
			    		}else{
							quantity=new String[remain];
							for(int i=0;i<quantity.length;i++){
								quantity[i]=String.valueOf(i+1);
							}
						}
			    	}else{
			    		quantity = new String[99];
				    	for (int i = 0; i < quantity.length; i++) {
				    		quantity[i]=String.valueOf(i + 1);
				    	}
			    	}
				}
			}else{
				quantity = new String[99];
				for (int i = 0; i < quantity.length; i++) {
		    		quantity[i]=String.valueOf(i + 1);
				}
			}
	    	
		}
	    
	    final QuantityAdapter quantityadapter=new QuantityAdapter(quantity);
        // The -1 means no entry starts checked.
        new AlertDialog.Builder(context).setSingleChoiceItems(quantityadapter, -1, new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 // The label at the picked index is stored as the quantity.
            	 cartlist.get(pos).set_quantity(quantityadapter.shipping[which]);
            	 // The list is redrawn first, then the total is refreshed and GrabInfoAsync is
            	 // started, all with the quantity already stored.
            	 notifyDataSetChanged();
            	 CartSimplifyActivity.totalproductprice.setText(CartSimplifyActivity.getTotalProductPrice());
            	 new CartSimplifyActivity.GrabInfoAsync((Activity)context).execute();
                 dialog.dismiss();
             }
         }).show();
	}
	
	// max quantity minus what the other cart lines of the same product already take
	private int getItemRemainQuantity(Items product,List<Items> cartlist){
		int quantity=Integer.valueOf(product.get_quantity());
		int all_quantity=0;
		for(Items s:cartlist){
			if(s.get_product_id().equals(product.get_product_id())){
				all_quantity=all_quantity+Integer.valueOf(s.get_quantity());
			}
		}
		int reduce=quantity-all_quantity;
		return Integer.valueOf(product.get_max_quantity())+reduce;
	}
	
	private class ViewHolder {
		TextView price,productname,shopname;
		Button delete;
		ImageView productimg;
		LinearLayout options;
	}
	
	/**
	 * Shows the quantity labels as dialog rows, reusing convertView through a tagged holder.
	 */
	public class QuantityAdapter extends BaseAdapter {
		
		String[] shipping;
		public QuantityAdapter(String[] quantity){
			shipping=quantity;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.shippingitem, parent, false);
				holder=new ViewHolder();
				holder.option=(TextView)convertView.findViewById(R.id.option);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			holder.option.setText(shipping[position]);
			
			return convertView;
		}
		
		private class ViewHolder {
			private TextView option;
		}
	}
	
}
