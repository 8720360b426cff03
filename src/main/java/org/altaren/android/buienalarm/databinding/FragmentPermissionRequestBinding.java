/*
 * Holds typed, final references to the five id'd views of the permission-request layout: three
 * Buttons, a RelativeLayout and a TextView. The static bind and inflate factories pass
 * R.layout.fragment_permission_request to ViewDataBinding's bind or inflateInternal, with
 * DataBindingUtil's default component or a given one, and cast the result to this type. A subclass
 * that has found each view sets these fields once through the protected constructor.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Abstract binding for R.layout.fragment_permission_request. It holds the id'd views and is filled in by
 * FragmentPermissionRequestBindingImpl.
 */
public abstract class FragmentPermissionRequestBinding extends ViewDataBinding {
  public final Button btnBackgroundLocationPermission;

  public final Button btnLocationPermission;

  public final Button btnManageLocations;

  public final RelativeLayout rlBackgroundLocationPermission;

  public final TextView tvBackgroundLocationPermission;

  /**
   * The three Button parameters share one type, so the subclass must pass them in this order,
   * background, location, then manage; the compiler cannot catch a swap.
   */
  protected FragmentPermissionRequestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBackgroundLocationPermission,
      Button btnLocationPermission,
      Button btnManageLocations,
      RelativeLayout rlBackgroundLocationPermission,
      TextView tvBackgroundLocationPermission) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackgroundLocationPermission = btnBackgroundLocationPermission;
    this.btnLocationPermission = btnLocationPermission;
    this.btnManageLocations = btnManageLocations;
    this.rlBackgroundLocationPermission = rlBackgroundLocationPermission;
    this.tvBackgroundLocationPermission = tvBackgroundLocationPermission;
  }

  public static FragmentPermissionRequestBinding bind(View view) {
    // Uses DataBindingUtil's default component, which is null unless the app has set one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentPermissionRequestBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPermissionRequestBinding bind(View view, Object component) {
    // Binds a view tree already inflated from this layout instead of inflating a new one.
    return (FragmentPermissionRequestBinding)bind(component, view, R.layout.fragment_permission_request);
  }

  @Deprecated
  public static FragmentPermissionRequestBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentPermissionRequestBinding)inflateInternal(inflater, R.layout.fragment_permission_request, root, attachToRoot, component);
  }

  public static FragmentPermissionRequestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPermissionRequestBinding inflate(LayoutInflater inflater,
      Object component) {
    // Null parent and attachToRoot false, so the root is returned detached.
    return (FragmentPermissionRequestBinding)inflateInternal(inflater, R.layout.fragment_permission_request, null, false, component);
  }
}
