/*
 * Exposes the single id'd Button of the no-locations layout and the static factories that create a
 * binding for it. Each bind and inflate variant reaches ViewDataBinding's bind or inflateInternal
 * with R.layout.fragment_no_locations, using DataBindingUtil's default component unless one is
 * given, and casts the result to this type.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Abstract binding for R.layout.fragment_no_locations. It holds the id'd views and is filled in by
 * FragmentNoLocationsBindingImpl.
 */
public abstract class FragmentNoLocationsBinding extends ViewDataBinding {
  public final Button button;

  /**
   * Only subclasses call this, passing the Button they found by id and the count of observable
   * fields to track.
   */
  protected FragmentNoLocationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  public static FragmentNoLocationsBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentNoLocationsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNoLocationsBinding bind(View view, Object component) {
    // Binds a view tree already inflated from this layout instead of inflating a new one.
    return (FragmentNoLocationsBinding)bind(component, view, R.layout.fragment_no_locations);
  }

  @Deprecated
  public static FragmentNoLocationsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentNoLocationsBinding)inflateInternal(inflater, R.layout.fragment_no_locations, root, attachToRoot, component);
  }

  public static FragmentNoLocationsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNoLocationsBinding inflate(LayoutInflater inflater,
      Object component) {
    // Null parent and attachToRoot false: the root comes back detached.
    return (FragmentNoLocationsBinding)inflateInternal(inflater, R.layout.fragment_no_locations, null, false, component);
  }
}
