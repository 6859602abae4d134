/*
 * Shows a list of featured apps as a grid of icons in a dialog, and opens a store page when one is
 * tapped. The constructor inflates the layout, builds the inner adapter over the caller's list and
 * attaches a click listener. The adapter and the listener both read the same `apps` list the
 * caller passed in.
 */
package com.quadalin.HDCallerID.featured;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadalin.HDCallerID.R;

import java.util.ArrayList;

/**
 * Class can take ArrayList<FeaturedApp> and display it in a dialog with grid-view.
 * Selecting an app will redirect user to Google Play.
 *
 */
public final class FeaturedAppDialog extends Dialog {
  Context context;
  ArrayList<FeaturedApp> apps;

  // UI
  GridView grid;

  // Adapters
  LayoutInflater inflater;
  GridAdapter adapter;

  /**
   * Constructor
   * @param context
   * @param featuredApps
   * @param title
   */
  public FeaturedAppDialog(Context context, ArrayList<FeaturedApp> featuredApps, String title) {
    // Setup
    super(context);
    // The content view has to be set before `findViewById` runs below, or the grid lookup finds
    // nothing.
    setContentView(R.layout.featured_app_dialog);
    setTitle(title);
    this.context = context;
    this.apps = featuredApps;
    // The adapter's `getView` uses this inflater, so it must be set before the adapter is
    // attached.
    this.inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // UI
    this.grid = (GridView) findViewById(R.id.featured_grid);
    adapter = new GridAdapter();
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new OnItemClickListener() {
      public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FeaturedApp appSelected = (FeaturedApp) adapter.getItem(position);
        FeaturedAppDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
            .parse("market://details?id=" + appSelected.getPackageName()))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    });
  }

  /**
   * Positions map directly onto indexes in `apps`, so `getCount`, `getItem` and the click handler
   * all stay in step.
   */
  final class GridAdapter extends BaseAdapter {
    public final int getCount() {
      return apps.size();
    }

    public final Object getItem(int position) {
      return apps.get(position);
    }

    public final long getItemId(int position) {
      // Uses the position as the item id, because the items have no stable id of their own.
      return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
      // Inflates a new item view only when there is no recycled one to reuse.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.featured_app_item, null);
      }
      ImageView iconView = (ImageView) convertView.findViewById(R.id.app_icon);
      // Only the icon is bound, so each cell shows no title.
      iconView.setImageResource(apps.get(position).getIconResId());
      return convertView;
    }

  }
}
