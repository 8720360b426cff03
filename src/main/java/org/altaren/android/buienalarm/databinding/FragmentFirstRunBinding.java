/*
 * Declares typed, final handles to the four id'd views of the first-run layout and the static
 * factories that produce a binding for it. Every bind and inflate variant ends in
 * ViewDataBinding's bind or inflateInternal with R.layout.fragment_first_run, using
 * DataBindingUtil's default component unless one is passed, then casts the result to this type. A
 * subclass fills the view fields once, through the protected constructor.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Abstract binding for R.layout.fragment_first_run. It holds the id'd views and is filled in by
 * FragmentFirstRunBindingImpl.
 */
public abstract class FragmentFirstRunBinding extends ViewDataBinding {
  public final CardView cardView;

  public final ListView firstRunListItems;

  public final TextView mainText;

  public final TextView title;

  /**
   * Only subclasses call this; they pass the views found by id, and _localFieldCount is the number
   * of observable fields the base class should track.
   */
  protected FragmentFirstRunBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView,
      ListView firstRunListItems,
      TextView mainText,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.firstRunListItems = firstRunListItems;
    this.mainText = mainText;
    this.title = title;
  }

  public static FragmentFirstRunBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentFirstRunBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFirstRunBinding bind(View view, Object component) {
    return (FragmentFirstRunBinding)bind(component, view, R.layout.fragment_first_run);
  }

  @Deprecated
  public static FragmentFirstRunBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentFirstRunBinding)inflateInternal(inflater, R.layout.fragment_first_run, root, attachToRoot, component);
  }

  public static FragmentFirstRunBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFirstRunBinding inflate(LayoutInflater inflater,
      Object component) {
    // Passes a null parent and attachToRoot false, so the inflated root comes back detached,
    // without a parent's layout params.
    return (FragmentFirstRunBinding)inflateInternal(inflater, R.layout.fragment_first_run, null, false, component);
  }
}
