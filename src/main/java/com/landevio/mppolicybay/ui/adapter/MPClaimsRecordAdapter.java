/*
 * Adapts a list of MPInsuranceRecord rows for an AdapterView, one inflated list item per record.
 * The caller supplies the list through setData, and getCount and getItem read from it. getView
 * fills each row's image, insured name, company, policy number and creation date from the record
 * at that position, and reuses rows through a ViewHolder stored as the row's tag.
 */
package com.landevio.mppolicybay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPInsuranceRecord;

import java.util.List;

public class MPClaimsRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<MPInsuranceRecord> mInfos;

    public MPClaimsRecordAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference and does not notify observers itself, so the caller must
     * trigger any refresh after setting data.
     */
    public void setData(List<MPInsuranceRecord> infos) {
        mInfos = infos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows until setData has been called.
        return mInfos != null ? mInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mInfos != null ? mInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views looked up once; the holder saved as the tag
        // lets a recycled row skip those lookups on later calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_claim_record_list_item, null);
            holder.img_policy_bill = (ImageView) convertView.findViewById(R.id.img_policy_bill);
            holder.tv_holder_name = (TextView)convertView.findViewById(R.id.tv_holder_name);
            holder.tv_company_name = (TextView)convertView.findViewById(R.id.tv_company_name);
            holder.tv_policy_num = (TextView)convertView.findViewById(R.id.tv_policy_num);
            holder.tv_claim_time = (TextView)convertView.findViewById(R.id.tv_claim_time);
            holder.tv_claim_status = (TextView)convertView.findViewById(R.id.tv_claim_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row is set to the same drawable, so a recycled row never keeps an image set for
        // another record.
        holder.img_policy_bill.setImageResource(R.drawable.ic_launcher);
        MPInsuranceRecord record = mInfos.get(position);
        holder.tv_holder_name.setText(record.insuredName);
        holder.tv_company_name.setText(record.insuranceCompany);
        holder.tv_policy_num.setText(record.policyId);
        holder.tv_claim_time.setText(record.createDate);
        return convertView;
    }

    static class ViewHolder {
        private ImageView img_policy_bill;
        private TextView tv_holder_name;
        private TextView tv_company_name;
        private TextView tv_policy_num;
        private TextView tv_claim_time;
        private TextView tv_claim_status;
    }

}
