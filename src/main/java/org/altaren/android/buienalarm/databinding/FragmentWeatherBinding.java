/*
 * Gives typed access to the views of the weather fragment layout through six public final fields:
 * the scroll view, the three weather containers, the ad container and the banner fragment
 * container. The protected constructor sets these fields once. Every static bind and inflate
 * factory passes R.layout.fragment_weather to ViewDataBinding's bind or inflateInternal and casts
 * the result. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent() and then delegate to the overloads that take one. Callers
 * get instances only through these factories, because the class is abstract.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import org.altaren.android.buienalarm.R;

public abstract class FragmentWeatherBinding extends ViewDataBinding {
  public final FragmentContainerView banner1;

  public final LinearLayout firstAdContainer;

  public final ScrollView scrollView;

  public final FrameLayout weatherLongContainer;

  public final FrameLayout weatherNowContainer;

  public final FrameLayout weatherShortContainer;

  /**
   * The view arguments are stored exactly as given, so a subclass must pass them in this order;
   * _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected FragmentWeatherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView banner1, LinearLayout firstAdContainer, ScrollView scrollView,
      FrameLayout weatherLongContainer, FrameLayout weatherNowContainer,
      FrameLayout weatherShortContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner1 = banner1;
    this.firstAdContainer = firstAdContainer;
    this.scrollView = scrollView;
    this.weatherLongContainer = weatherLongContainer;
    this.weatherNowContainer = weatherNowContainer;
    this.weatherShortContainer = weatherShortContainer;
  }

  public static FragmentWeatherBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentWeatherBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWeatherBinding bind(View view, Object component) {
    // The cast holds because the lookup is keyed by this layout id, so the binding found belongs
    // to fragment_weather.
    return (FragmentWeatherBinding)bind(component, view, R.layout.fragment_weather);
  }

  @Deprecated
  public static FragmentWeatherBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentWeatherBinding)inflateInternal(inflater, R.layout.fragment_weather, root, attachToRoot, component);
  }

  public static FragmentWeatherBinding inflate(LayoutInflater inflater) {
    // Without a parent, the layout parameters of the root come from the XML alone, and the caller
    // attaches getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWeatherBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null parent with attachToRoot false returns a detached root, so the view must be added to
    // a hierarchy by the caller.
    return (FragmentWeatherBinding)inflateInternal(inflater, R.layout.fragment_weather, null, false, component);
  }
}
