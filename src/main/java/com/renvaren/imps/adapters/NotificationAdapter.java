/*
 * Renders stored notifications as row_notification rows with a title, a timestamped message and an
 * optional image. Recycled rows keep their looked-up views in a holder stored in the view's tag,
 * and the image is loaded with Picasso only when the notification has a non-empty image string.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvaren.imps.db.DatabaseNotification;
import com.renvaren.nagebabaimps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<DatabaseNotification> implements View.OnClickListener {

    private ArrayList<DatabaseNotification> notifications;
    Context context;

    /**
     * Starts at -1, and getView overwrites it with the last position it rendered.
     */
    private int selectedPosition = -1;

    /**
     * Caches the title, message and image views so that findViewById runs only once per inflated
     * row.
     */
    private static class NotificationHolder {

        TextView titleView;
        TextView messageView;
        ImageView iconView;

    }

    public NotificationAdapter(ArrayList<DatabaseNotification> notifications, Context context) {
        super(context, R.layout.row_notification, notifications);
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        DatabaseNotification item = getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DatabaseNotification item = getItem(position);
        NotificationHolder holder;
        // A null convertView means a new row is inflated and its holder set as the tag; otherwise
        // the holder is read back from the recycled row's tag.
        if (convertView == null) {
            holder = new NotificationHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_notification, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.messageView = (TextView) convertView.findViewById(R.id.txtMsg);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }

        selectedPosition = position;
        holder.titleView.setText(item.getTitle());
        // Formats the date with the default locale and time zone, so 5 March at 14:07:09 gives
        // 05/03/2024 14:07:09. The message text follows a colon, two line breaks and two tabs.
        String message = "" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(item.getDate());
        message += " : \n\n\t\t" + item.getMsg();
        holder.messageView.setText(message);
        // Visibility is set in both branches because rows are recycled: a row that showed an image
        // would otherwise keep its old picture when it is reused for a notification without one.
        if (item.getImg() != null && !item.getImg().equalsIgnoreCase("")) {
            holder.iconView.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into the ImageView using the image string as
            // its source.
            Picasso.with(context).load(item.getImg()).into(holder.iconView);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
