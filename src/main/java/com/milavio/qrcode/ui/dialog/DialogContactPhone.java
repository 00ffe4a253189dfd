/*
 * A cancelable dialog that lists phone numbers for the user to pick from. The list lives in the
 * phoneNumber field. show swaps in a new list, tells the adapter to refresh, attaches the caller's
 * click listener and then displays the dialog. Each entry is a map whose "PhoneType" and
 * "PhoneNum" values fill the two text views of a row.
 */
package com.milavio.qrcode.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavio.qrcode.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @function: 电话号码
 */
public class DialogContactPhone extends Dialog {

    private ListView lvPhone;

    private PhoneAdapter adapter;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty so the adapter reports a count of zero before show is first called.
     */
    private ArrayList<HashMap<String, String>> phoneNumber = new ArrayList<>();

    public DialogContactPhone(Context context){
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_contact_phone);
        setCancelable(true);

        this.inflater = LayoutInflater.from(context);
        this.adapter = new PhoneAdapter();

        this.lvPhone = (ListView) findViewById(R.id.lv_contact_phone);
        this.lvPhone.setAdapter(adapter);
    }

    public void show(ArrayList<HashMap<String, String>> phoneNumber,
                     AdapterView.OnItemClickListener listener){
        // The adapter reads this field on every call, so reassigning it and then notifying is
        // enough to refresh the list; the caller's list is used directly.
        this.phoneNumber = phoneNumber;
        adapter.notifyDataSetChanged();
        // The listener receives the tapped position, which indexes the same list passed here.
        lvPhone.setOnItemClickListener(listener);

        super.show();
    }

    class PhoneAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return phoneNumber.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return phoneNumber.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a view and holder are created only when convertView is null;
            // otherwise the holder kept in the tag spares repeated findViewById calls.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_contact_phonenum, null);

                holder.tvType = (TextView) convertView.findViewById(R.id.tv_phone_type);
                holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_num);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Both lookups go by fixed keys, so each map must hold "PhoneType" and "PhoneNum" for
            // the row to show text.
            holder.tvType.setText(phoneNumber.get(position).get("PhoneType"));
            holder.tvPhone.setText(phoneNumber.get(position).get("PhoneNum"));
            return convertView;
        }

        class ViewHolder{
            TextView tvType,
                    tvPhone;
        }
    }
}
