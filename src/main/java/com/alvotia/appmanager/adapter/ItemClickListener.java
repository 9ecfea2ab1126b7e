/*
 * Handles a tap on an app row by toggling its position in the adapter's pick list, recoloring the
 * row at once, and sending the app's package name to the adapter's listener. The position comes
 * from the row's tag, which each bind resets, and not from the holder.
 */
package com.alvotia.appmanager.adapter;

import android.graphics.Color;
import android.view.View;

import com.alvotia.appmanager.appinfo.AppInfo;

class ItemClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
    final AppInfo app;
    final ViewHolder holder;

    ItemClickListener(AppListAdapter adapter, ViewHolder holder,
                      AppInfo app) {
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();

        if ( adapter.selectedPositions.contains(position) ) {
            // Going through indexOf removes the position as a value; remove(position) alone would
            // treat it as an index into the pick list.
            adapter.selectedPositions.remove(adapter.selectedPositions.indexOf(position));
            holder.row.setBackgroundColor(Color.WHITE);
            // An int position reaches the overload that unpicks; the Integer below picks.
            adapter.listener.onResult(position, app.getPackageName());
        } else {
            adapter.selectedPositions.add(position);
            holder.row.setBackgroundColor(adapter.highlightColor);
            adapter.listener.onResult(Integer.valueOf(position), app.getPackageName());
        }
    }
}
