/*
 * Lists the results of a batch redeem for confirmation, one row per message entry showing product
 * image, name, order number and quantity. Each row's views sit in a ViewHolder that Butter Knife
 * binds on creation and that is kept in the view's tag for reuse. getView then writes the entry's
 * data into the holder and starts loading the image by URL.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.BatchRedeemResult;

import java.util.List;

public class BatchRedeemConfirmAdapter extends BaseAdapter {

    private List<BatchRedeemResult.MsgEntity> mMsgEntities ;
    private Context mContext;
    private LayoutInflater mInflater;

    public BatchRedeemConfirmAdapter(Context context,List<BatchRedeemResult.MsgEntity> mMsgEntities){
        this.mMsgEntities = mMsgEntities;
        this.mContext = context;
        mInflater =  LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMsgEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if( convertView == null ){
            // Inflated with no parent, so the layout root's params are not resolved against the
            // list; the lint annotation above silences that warning.
            convertView = mInflater.inflate(R.layout.batch_confirm_item,null);
            // The constructor already binds the four fields through Butter Knife; the findViewById
            // calls below set them again to the same views.
            holder = new ViewHolder(convertView);
            holder.mProductName = (TextView)convertView.findViewById(R.id.product_name);
            holder.mOrderNumber = (TextView)convertView.findViewById(R.id.order_number);
            holder.mQuantity = (TextView)convertView.findViewById(R.id.quantity);
            holder.mProductImg = (ImageView)convertView.findViewById(R.id.product_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.mProductName.setText(mMsgEntities.get(position).getName());
        // Each label comes from a string resource joined to its value by a colon, e.g. the
        // order-number label, ":" and the entry's display value.
        String order_no = mContext.getString(R.string.ordernumber) + ":" + mMsgEntities.get(position).getDisplay();
        holder.mOrderNumber.setText(order_no);
        String quantity = mContext.getString(R.string.quantity) + ":" +  mMsgEntities.get(position).getQuantity();
        holder.mQuantity.setText(quantity);
        // The image path is relative to the main URL and is loaded without blocking getView.
        String image_url = Url.getMainUrl() + mMsgEntities.get(position).getImage();
        AsynImageLoader.showImageAsyn(holder.mProductImg,image_url);
        return convertView;
    }

    static class ViewHolder{
        @BindView(R.id.product_img)
        ImageView mProductImg;
        @BindView(R.id.product_name)
        TextView mProductName;
        @BindView(R.id.order_number)
        TextView mOrderNumber;
        @BindView(R.id.quantity)
        TextView mQuantity;

        /**
         * Binding runs in the constructor, so a holder is usable as soon as it is created.
         */
        ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }
}
