/*
 * Shows fish log entries as list rows with the tip name, a two-line timestamp and a seen
 * indicator. getView recycles rows through a ViewHolder kept in the tag and fills its views from
 * the FishLog at that position. Both name labels get the same text, and the entry's seen flag
 * decides which one is visible.
 */
package com.cynodor.bluetipz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.helpers.DateHelpers;
import com.cynodor.bluetipz.model.FishLog;

import java.util.Date;
import java.util.List;

public class FishLogAdapter extends ArrayAdapter<FishLog> {

    public FishLogAdapter(Context context, List<FishLog> items) {
        super(context, R.layout.list_item_fish_log, items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView != null) {

            vh = (ViewHolder) convertView.getTag();

        } else {

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_item_fish_log, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);

        }

        // get item by position and populate
        FishLog item = getItem(position);
        if (item != null) {

            // A log with no linked BlueTip shows a fixed placeholder name in both labels.
            if (item.getBluetip() != null) {
                vh.txtTipNameNotSeen.setText(item.getBluetip().getName());
                vh.txtTipNameSeen.setText(item.getBluetip().getName());
            } else {
                vh.txtTipNameNotSeen.setText("unknown device");
                vh.txtTipNameSeen.setText("unknown device");
            }

            // createdAt is taken as epoch milliseconds for Date, and the pattern contains a
            // newline, so the date and the 12-hour time with its AM/PM marker appear on two lines.
            vh.txtDate.setText(DateHelpers.toCustom(new Date(item.getCreatedAt()), "MM/dd/yy\nhh:mm a"));

            // All three visibilities are set on every bind, so a recycled row never keeps the
            // previous item's state: a seen entry shows only the seen label, and an unseen one
            // shows the other label plus the image.
            vh.txtTipNameSeen.setVisibility(item.isSeen() ? View.VISIBLE : View.GONE);
            vh.txtTipNameNotSeen.setVisibility(item.isSeen() ? View.GONE : View.VISIBLE);
            vh.imgSeen.setVisibility(item.isSeen() ? View.GONE : View.VISIBLE);

        }

        return convertView;
    }

    static class ViewHolder {

        @InjectView(R.id.list_item_fish_log_lbl_tip_name_not_seen)
        TextView txtTipNameNotSeen;

        @InjectView(R.id.list_item_fish_log_lbl_tip_name_seen)
        TextView txtTipNameSeen;

        @InjectView(R.id.list_item_fish_log_lbl_date)
        TextView txtDate;

        @InjectView(R.id.list_item_fish_log_img_seen)
        ImageView imgSeen;

        public ViewHolder(View v) {
            Views.inject(this, v);
        }

    }

}
