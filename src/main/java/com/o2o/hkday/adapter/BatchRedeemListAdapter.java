/*
 * Shows one row for each entry in a BatchRedeemResult's message list, with a checkbox, image,
 * name, order number, quantity and a collapsible list of options. It keeps a caller-supplied
 * button enabled only while at least one row is checked. Each row's checked and expanded flags
 * live in a parallel ItemAttr list indexed by position, built once in the constructor. getView
 * reads and writes those flags through its listeners, and the bulk select, deselect and query
 * methods act on the same list.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.BatchRedeemResult;
import com.o2o.hkday.model.ItemAttr;

import java.util.ArrayList;
import java.util.List;

public class BatchRedeemListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds one entry per message at the same index, so the message list must keep the size it had
     * at construction or get(position) goes out of range.
     */
    private List<ItemAttr> mItemAttrs;
    private LayoutInflater mInflater;
    private BatchRedeemResult mBatchRedeemResult;
    /**
     * Its color and enabled state follow whether any row is selected: gray and disabled for none,
     * blue and enabled for one or more.
     */
    private Button mButton;

    public BatchRedeemListAdapter(Context context, BatchRedeemResult mOrderContentResult, Button button) {
        this.mBatchRedeemResult = mOrderContentResult;
        mContext = context;
        mItemAttrs = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mButton = button;

        // Creates one state object per message with both flags false, so every position getView
        // can reach already has an entry.
        for (int i = 0; i < mOrderContentResult.getMsg().size(); i++) {
            mItemAttrs.add(new ItemAttr(false, false));
        }
    }

    public int getCount() {
        // The count comes from the message list, not mItemAttrs; the two agree only while the
        // message list is unchanged since construction.
        return mBatchRedeemResult.getMsg().size();
    }

    public Object getItem(int paramInt) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
        // A new row is inflated on every call and the recycled view is not reused, so each row
        // starts with an empty option layout and no earlier listeners.
        View rowView = mInflater.inflate(R.layout.batch_redeem_item, null);
        final ViewHolder holder = new ViewHolder(rowView);

        holder.mName.setText((mBatchRedeemResult.getMsg().get(position)).getName());

        String order_no = mContext.getString(R.string.ordernumber) + ":" + (mBatchRedeemResult.getMsg().get(position)).getDisplay();
        holder.mOrderNumber.setText(order_no);

        String quantity = mContext.getString(R.string.quantity) + ":" + (mBatchRedeemResult.getMsg().get(position)).getQuantity();
        holder.mQuantity.setText(quantity);

        // The message's image path is appended to the main site URL and loaded asynchronously into
        // the row's image view.
        String image_url = Url.getMainUrl() + (mBatchRedeemResult.getMsg().get(position)).getImage();
        AsynImageLoader.showImageAsyn(holder.mProductImg, image_url);

        // Only options whose type is one of the seven listed values get a name/value row; other
        // types are skipped. For example, a "radio" option named Size with value L shows "Size:"
        // beside "L".
        for (int i = 0; i < (mBatchRedeemResult.getMsg().get(position)).getOption().size(); i++) {
            if (((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("radio") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("select") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("text") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("date") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("time") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("datetime") ||
            ((mBatchRedeemResult.getMsg().get(position)).getOption().get(i).getType()).equals("date_range")) {
                View option_row = mInflater.inflate(R.layout.batch_option, holder.mOptionLayout, false);
                TextView option_name = (TextView) option_row.findViewById(R.id.option_name);
                TextView option_value = (TextView) option_row.findViewById(R.id.option_value);

                String name = (mBatchRedeemResult.getMsg().get(position).getOption().get(i).getName()) + ":";
                option_name.setText(name);
                option_value.setText((mBatchRedeemResult.getMsg().get(position).getOption().get(i).getValue()));

                holder.mOptionLayout.addView(option_row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // The flag is stored first, then all rows are counted to set the button. The listener is
        // attached before setChecked below, so when the stored flag is true, restoring it changes
        // the box and fires this code, which re-applies the button state.
        holder.mBatchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mItemAttrs.get(position).setIsSelected(isChecked);

                if (getSelectedItems().size() < 1){
                    mButton.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                    mButton.setEnabled(false);
                } else {
                    mButton.setBackgroundColor(mContext.getResources().getColor(R.color.pennyblue));
                    mButton.setEnabled(true);
                }
            }
        });

        holder.mBatchCheck.setChecked(mItemAttrs.get(position).isSelected());

        // A tap flips the stored expanded flag and shows or hides the options to match; the flag
        // lives in mItemAttrs, so it survives the row being rebuilt.
        holder.mTouchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                mItemAttrs.get(position).setIsClicked(!mItemAttrs.get(position).isClicked());
                if (mItemAttrs.get(position).isClicked())
                    holder.mOptionLayout.setVisibility(View.VISIBLE);
                else
                    holder.mOptionLayout.setVisibility(View.GONE);
            }
        });

        // Applies the stored expanded flag to the new row, so a row expanded earlier appears
        // expanded again.
        if (mItemAttrs.get(position).isClicked())
            holder.mOptionLayout.setVisibility(View.VISIBLE);
        else
            holder.mOptionLayout.setVisibility(View.GONE);

        return rowView;
    }

    /**
     * Only the state list and the button change here; checkboxes already on screen show the new
     * state only when getView runs again.
     */
    public void selectAllItems(){
        for (int i = 0; i < mItemAttrs.size(); i++){
            mItemAttrs.get(i).setIsSelected(true);
        }

        mButton.setBackgroundColor(mContext.getResources().getColor(R.color.pennyblue));
        mButton.setEnabled(true);
    }

    /**
     * Clears every selection and disables the button; like selectAllItems, it does not touch rows
     * already drawn.
     */
    public void deselectAllItems(){
        for (int i = 0; i < mItemAttrs.size(); i++){
            mItemAttrs.get(i).setIsSelected(false);
        }

        mButton.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        mButton.setEnabled(false);
    }

    /**
     * Walks the state list in index order and returns the message at each selected index, so the
     * result keeps list order and is empty when nothing is checked.
     */
    public List<BatchRedeemResult.MsgEntity> getSelectedItems(){
        List<BatchRedeemResult.MsgEntity> msgEntities = new ArrayList<>();

        for (int n = 0; n < mItemAttrs.size(); n++){
            if (mItemAttrs.get(n).isSelected())
                msgEntities.add(mBatchRedeemResult.getMsg().get(n));
        }

        return msgEntities;
    }

    /**
     * ButterKnife fills these annotated fields through the generated binding class, and every id
     * listed must exist in the batch_redeem_item layout.
     */
    static class ViewHolder{
        @BindView(R.id.batch_check)
        CheckBox mBatchCheck;
        @BindView(R.id.product_img)
        ImageView mProductImg;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.order_number)
        TextView mOrderNumber;
        @BindView(R.id.quantity)
        TextView mQuantity;
        @BindView(R.id.other_option_layout)
        LinearLayout mOtherOptionLayout;
        @BindView(R.id.option_layout)
        LinearLayout mOptionLayout;
        @BindView(R.id.touch_layout)
        LinearLayout mTouchLayout;

        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
