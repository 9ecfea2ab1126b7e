/*
 * Caches the views of one app row for AppListAdapter; they are looked up once when the holder is
 * made and reused on every bind. The inflated root is cast to RelativeLayout, so the layout's top
 * view must be one. row serves as both the click target and the highlighted surface.
 */
package com.alvotia.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.appmanager.R;

class ViewHolder  extends RecyclerView.ViewHolder {
    RelativeLayout row;
    TextView nameText;
    ImageView iconView;
    TextView sizeText;
    TextView versionText;
    TextView dateText;
    final AppListAdapter adapter;

    ViewHolder(AppListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.row = (RelativeLayout) itemView;
        this.nameText = (TextView) itemView.findViewById(R.id.txt_name);
        this.iconView = (ImageView) itemView.findViewById(R.id.image);
        this.sizeText = (TextView) itemView.findViewById(R.id.txt_size);
        this.versionText = (TextView) itemView.findViewById(R.id.txt_version);
        this.dateText = (TextView) itemView.findViewById(R.id.txt_date_install);
    }

}
