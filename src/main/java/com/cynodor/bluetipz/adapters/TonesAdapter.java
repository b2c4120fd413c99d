/*
 * Lists CustomTone entries using the same row layout as the device list, showing each tone's name.
 * getView recycles rows by tag and holds the label in a DeviceAdapter.ViewHolder, which this class
 * can reach because both share a package.
 */
package com.cynodor.bluetipz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.model.CustomTone;

import java.util.List;

public class TonesAdapter extends ArrayAdapter<CustomTone> {

    public TonesAdapter(Context context, List<CustomTone> items) {
        super(context, R.layout.list_item_bluetip, items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceAdapter.ViewHolder vh;

        if (convertView != null) {

            // The tag cast expects a DeviceAdapter.ViewHolder, which is the type this method
            // stores on new rows below.
            vh = (DeviceAdapter.ViewHolder) convertView.getTag();

        } else {

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_item_bluetip, parent, false);
            vh = new DeviceAdapter.ViewHolder(convertView);
            convertView.setTag(vh);

        }

        // get item by position and populate
        CustomTone item = getItem(position);
        // With no item, the recycled row keeps the name it last showed.
        if (item != null) {
            vh.name.setText(item.getName());
        }

        return convertView;
    }

    static class ViewHolder {

        @InjectView(R.id.list_item_bluetip_lbl_name)
        TextView name;

        public ViewHolder(View v) {
            Views.inject(this, v);
        }

    }

}
