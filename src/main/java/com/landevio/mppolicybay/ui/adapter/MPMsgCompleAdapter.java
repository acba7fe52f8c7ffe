/*
 * Shows one row per title string, next to a status text stored in preferences under that same
 * title. The status is read again on every bind, so a saved change appears once the list is
 * redrawn.
 */
package com.landevio.mppolicybay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.util.List;

/**
 * Rows of the "complete personal info" list: the item title and its status, which is saved in
 * preferences under the title itself.
 */
public class MPMsgCompleAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mTypes;

    public MPMsgCompleAdapter(Context context, List<String> types) {
        mContext = context;
        mTypes = types;
    }

    @Override
    public int getCount() {
        // A null title list gives no rows.
        return mTypes != null ? mTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_user_msg_list_item, null);
            holder.tv_msg_type = (TextView) convertView.findViewById(R.id.tv_msg_type);
            holder.tv_msg_status = (TextView) convertView.findViewById(R.id.tv_msg_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String type = mTypes.get(position);
        holder.tv_msg_type.setText(type);
        // The title is also the preference key, so renaming a title loses its saved status. The
        // read happens on the UI thread for each row bound.
        holder.tv_msg_status.setText(MPPolicyUtil.readSPBState(mContext, type));
        return convertView;
    }

    static class ViewHolder {
        private TextView tv_msg_type;
        private TextView tv_msg_status;
    }
}
