/*
 * Holds typed references to the views of the ip_app_widget layout so callers can reach them
 * without repeated lookups. Either inflate overload creates the layout and passes its root to
 * bind. bind can also be called directly on a view that already holds this layout. Every child is
 * required: the first one not found stops the search and is reported by resource name in a
 * NullPointerException.
 */
package me.ixmetec.checkinfo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ixmetec.checkinfo.R;

public final class IpAppWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cityName;

  @NonNull
  public final TextView countryFlag;

  @NonNull
  public final TextView countryName;

  @NonNull
  public final TextView ip;

  @NonNull
  public final TextView isp;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView timezone;

  /**
   * Private so that instances come only from bind, which has already checked that every reference
   * is non-null.
   */
  private IpAppWidgetBinding(@NonNull RelativeLayout rootView, @NonNull TextView cityName,
      @NonNull TextView countryFlag, @NonNull TextView countryName, @NonNull TextView ip,
      @NonNull TextView isp, @NonNull ImageView ivLogo, @NonNull LinearLayout llContainer,
      @NonNull TextView timezone) {
    this.rootView = rootView;
    this.cityName = cityName;
    this.countryFlag = countryFlag;
    this.countryName = countryName;
    this.ip = ip;
    this.isp = isp;
    this.ivLogo = ivLogo;
    this.llContainer = llContainer;
    this.timezone = timezone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IpAppWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpAppWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies the root's layout params, while attaching is done separately
    // by addView; a true flag therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.ip_app_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpAppWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so after a break id still names the
    // missing view; e.g. if city_name is found but country_flag is not, the message names
    // country_flag.
    missingId: {
      id = R.id.city_name;
      TextView cityName = ViewBindings.findChildViewById(rootView, id);
      if (cityName == null) {
        break missingId;
      }

      id = R.id.country_flag;
      TextView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.country_name;
      TextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.ip;
      TextView ip = ViewBindings.findChildViewById(rootView, id);
      if (ip == null) {
        break missingId;
      }

      id = R.id.isp;
      TextView isp = ViewBindings.findChildViewById(rootView, id);
      if (isp == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.timezone;
      TextView timezone = ViewBindings.findChildViewById(rootView, id);
      if (timezone == null) {
        break missingId;
      }

      // The view given to bind must be a RelativeLayout, as this layout's root is, or this cast
      // throws ClassCastException.
      return new IpAppWidgetBinding((RelativeLayout) rootView, cityName, countryFlag, countryName,
          ip, isp, ivLogo, llContainer, timezone);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
