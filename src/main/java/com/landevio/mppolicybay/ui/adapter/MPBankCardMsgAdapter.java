/*
 * Fills bank card rows from the card list given at construction, showing the bank name, card type
 * and number. A selection mark appears on each card whose number matches a card in the second
 * list. Both lists are kept by reference, so when a caller changes them it must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.landevio.mppolicybay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.model.MPBankCardInfo;

import java.util.List;

/**
 * Rows of the user's bank cards in list order. A card whose number is among the selected cards
 * shows the chosen mark.
 */
public class MPBankCardMsgAdapter extends BaseAdapter {

    private Context mContext;
    private List<MPBankCardInfo> mInfos;
    private List<MPBankCardInfo> mSelectedInfos;

    public MPBankCardMsgAdapter(Context context, List<MPBankCardInfo> infos, List<MPBankCardInfo> selectedInfos) {
        mContext = context;
        mInfos = infos;
        mSelectedInfos = selectedInfos;
    }

    @Override
    public int getCount() {
        // A null card list gives zero rows, so the list never asks getItem or getView for any
        // position.
        return mInfos != null ? mInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters on the row's root element in the XML
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_bank_card_msg_list_item, null);
            holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.tv_card_type = (TextView) convertView.findViewById(R.id.tv_card_type);
            holder.tv_card_num = (TextView) convertView.findViewById(R.id.tv_card_num);
            holder.ll_choose_status = convertView.findViewById(R.id.ll_choose_status);
            // The holder travels with the recycled view, so later binds skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MPBankCardInfo info = mInfos.get(position);
        holder.tv_bank_name.setText(info.bankName);
        holder.tv_card_type.setText(info.cardType);
        holder.tv_card_num.setText(info.cardNum);
        // Set on every bind because a recycled view still carries the previous row's state;
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows stay
        // aligned.
        holder.ll_choose_status.setVisibility(isSelected(info) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Matches by card number only, so two entries with equal numbers count as the same card. A
     * card with no number, or a null selection list, is never selected. The scan is linear over
     * the selection for each row bound.
     */
    private boolean isSelected(MPBankCardInfo info) {
        if (mSelectedInfos != null && info.cardNum != null) {
            for (MPBankCardInfo selected : mSelectedInfos) {
                if (info.cardNum.equals(selected.cardNum)) {
                    return true;
                }
            }
        }
        return false;
    }

    static class ViewHolder {
        private TextView tv_bank_name;
        private TextView tv_card_type;
        private TextView tv_card_num;
        private View ll_choose_status;
    }
}
