/*
 * Backs a RecyclerView list of apps with the same rows and picking as AppListAdapter, but with its
 * own holder and click listener types and no insert method. It keeps the app list and the picked
 * row positions, which PermissionClickListener, made at each bind, toggles and reports through the
 * ResultCallback. removeByPermission shifts the picks and rebinds the rows below the removed one,
 * so row tags stay equal to positions. setApps replaces the list and drops system apps unless
 * setShowSystemApp(true) was called before it.
 */
package com.alvotia.appmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvotia.appmanager.R;
import com.alvotia.appmanager.appinfo.AppInfo;
import com.alvotia.appmanager.callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PermissionAppAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

    private Context context;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    ResultCallback listener;
    /**
     * Row positions; PermissionClickListener adds one only after checking it is absent, so none
     * repeat.
     */
    List<Integer> selectedPositions = new ArrayList<Integer>();
    int highlightColor;
    private boolean showSystemApp;

    public PermissionAppAdapter(Context context, ResultCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.highlightColor = context.getResources().getColor(R.color.yellow);
        showSystemApp = false;
    }

    // item count
    @Override
    public int getItemCount() {
        return apps.size();
    }

    // item id is the position
    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they change when a row above is removed.
        return pos;
    }

    // creates the row view holder
    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The layout's root must be a RelativeLayout, since PermissionViewHolder casts it to one.
        View view = LayoutInflater.from(context).inflate(R.layout.sub_item_list_home_multi_uninstall, null, false);
        view.setBackgroundColor(Color.WHITE);

        return new PermissionViewHolder(this, view);
    }

    // binds an app to a row
    @Override
    public void onBindViewHolder(final PermissionViewHolder holder, final int position) {
        // Recycled rows may carry an earlier highlight, so both colors are set here.
        if ( selectedPositions.contains(position) )
            holder.row.setBackgroundColor(highlightColor);
        else holder.row.setBackgroundColor(Color.WHITE);

        final AppInfo app = apps.get(position);

        holder.nameText.setText(app.getName());
        holder.versionText.setText("Version " + app.getVersionName());
        holder.dateText.setText("Installed on " +
                new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(app.getFirstInstallTime()));
        // A negative size, as set by PermissionAppLoadTask, shows no size.
        if (app.getSizeInMb() >= 0.0f)
            holder.sizeText.setText(String.format(context.getString(R.string.size_app),app.getSizeInMb()));
        else
            holder.sizeText.setText("");
        holder.iconView.setImageDrawable(app.getIcon());
        // PermissionClickListener reads this tag to find the row's current position.
        holder.row.setTag(position);
        holder.row.setOnClickListener(new PermissionClickListener(this, holder, app));
    }

    /**
     * Removes only the first app with package pkg, which must not be null; with no match nothing
     * changes. Example: five apps, picks {0, 2}, match at 1: nothing is reported, pick 2 becomes
     * 1, and rows 1 to 3 are rebound.
     */
    public void removeByPermission(String pkg) {
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            if (pkg.equals(info.getPackageName())) {
                Log.d("ContentValues", "remove permission pos = " + i);
                // The pick check below uses Integer.valueOf so that remove drops the value i, not
                // the entry at index i.
                apps.remove(i);
                // A removed pick is reported as unpicked, the picks below move up one row, and the
                // rows below are bound again for their tags.
                if (selectedPositions.remove(Integer.valueOf(i))) listener.onResult(i, pkg);
                for (int j = 0; j < selectedPositions.size(); j++)
                    if (selectedPositions.get(j) > i) selectedPositions.set(j, selectedPositions.get(j) - 1);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, apps.size() - i);
                break;
            }
        }
    }

    /**
     * Picks survive a new list, so a kept position highlights whichever app lands on it.
     */
    public void setApps(List<AppInfo> list) {
        apps.clear();
        if (showSystemApp)
            apps.addAll(list);
        else
            for (AppInfo elt: list) {
                if (!elt.isSystemApp())
                    apps.add(elt);
            }

        notifyDataSetChanged();
    }

    /**
     * The listener is not told of the dropped picks; the full rebind turns every row white.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next setApps, which is the only reader.
     */
    public void setShowSystemApp(boolean isShow) {
        showSystemApp = isShow;
    }

}
