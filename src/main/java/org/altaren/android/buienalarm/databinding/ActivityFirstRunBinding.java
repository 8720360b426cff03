/*
 * Typed holder for the four id'd views of the first-run layout: a toolbar, a pager and two
 * buttons. The static bind and inflate methods pass the layout id to the data binding base, which
 * builds the concrete binding. The overloads without a component use DataBindingUtil's default
 * component. The fields are final and set once when the binding is built.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import org.altaren.android.buienalarm.R;

/**
 * Abstract binding for R.layout.activity_first_run. It holds the id'd views and is filled in by
 * ActivityFirstRunBindingImpl.
 */
public abstract class ActivityFirstRunBinding extends ViewDataBinding {
  public final Button buttonNegative;

  public final Button buttonPositive;

  public final ViewPager container;

  public final Toolbar toolbar;

  /**
   * _localFieldCount is the number of observed fields; the concrete binding passes 0 because the
   * layout observes none.
   */
  protected ActivityFirstRunBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonNegative,
      Button buttonPositive,
      ViewPager container,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.container = container;
    this.toolbar = toolbar;
  }

  public static ActivityFirstRunBinding bind(View view) {
    // Uses DataBindingUtil's default component, which stays null unless one has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityFirstRunBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFirstRunBinding bind(View view, Object component) {
    // The cast holds only for a view inflated from activity_first_run.
    return (ActivityFirstRunBinding)bind(component, view, R.layout.activity_first_run);
  }

  @Deprecated
  public static ActivityFirstRunBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates under root; attachToRoot decides whether the new view is also added to root or root
    // only supplies layout params.
    return (ActivityFirstRunBinding)inflateInternal(inflater, R.layout.activity_first_run, root, attachToRoot, component);
  }

  public static ActivityFirstRunBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, like the component overload it calls.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFirstRunBinding inflate(LayoutInflater inflater,
      Object component) {
    // With no parent, the layout_ attributes of the XML root are not applied until the view is
    // added somewhere.
    return (ActivityFirstRunBinding)inflateInternal(inflater, R.layout.activity_first_run, null, false, component);
  }
}
