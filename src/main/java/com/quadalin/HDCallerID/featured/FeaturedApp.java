/*
 * Holds one app to feature by its title and package name. Every instance gets the same drawable as
 * its icon, whatever package it names, and only the package and icon can be read back.
 */
package com.quadalin.HDCallerID.featured;

import com.quadalin.HDCallerID.R;

/**
 * Class for app that will be featured within FeaturedAppDialog
 *
 */
public final class FeaturedApp {
  private String title;
  private String packageName;
  private int iconResId;

  public FeaturedApp(String title, String packageName) {
    this.iconResId = R.drawable.grab_icon;
    this.title = title;
    this.packageName = packageName;
  }

  public final String getPackageName() {
    return packageName;
  }

  public final int getIconResId() {
    return iconResId;
  }
}
