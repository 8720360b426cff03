/*
 * Holds typed, final references to the radar map layout's GraphView and its FragmentContainerView,
 * a container that hosts fragments, plus static factories that create the binding. Each bind and
 * inflate variant passes R.layout.fragment_radarmap to ViewDataBinding's bind or inflateInternal,
 * with DataBindingUtil's default component unless one is given, and casts the result to this type.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.view.GraphView;

/**
 * Abstract binding for R.layout.fragment_radarmap. It holds the id'd views and is filled in by
 * FragmentRadarmapBindingImpl.
 */
public abstract class FragmentRadarmapBinding extends ViewDataBinding {
  public final GraphView graphView;

  public final FragmentContainerView mapContainer;

  /**
   * Only subclasses call this, passing the two views found by id and the number of observable
   * fields to track.
   */
  protected FragmentRadarmapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GraphView graphView,
      FragmentContainerView mapContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.graphView = graphView;
    this.mapContainer = mapContainer;
  }

  public static FragmentRadarmapBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentRadarmapBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRadarmapBinding bind(View view, Object component) {
    // Binds a view tree already inflated from this layout.
    return (FragmentRadarmapBinding)bind(component, view, R.layout.fragment_radarmap);
  }

  @Deprecated
  public static FragmentRadarmapBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentRadarmapBinding)inflateInternal(inflater, R.layout.fragment_radarmap, root, attachToRoot, component);
  }

  public static FragmentRadarmapBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRadarmapBinding inflate(LayoutInflater inflater,
      Object component) {
    // Null parent and attachToRoot false: the inflated root is returned detached.
    return (FragmentRadarmapBinding)inflateInternal(inflater, R.layout.fragment_radarmap, null, false, component);
  }
}
