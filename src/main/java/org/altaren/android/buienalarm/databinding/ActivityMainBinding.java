/*
 * Typed holder for the twelve id'd views of the main layout, among them the app bar and its
 * toolbar, the tabs, a pager, a swipe-refresh layout, a permissions notice with its text and
 * buttons, a banner fragment container and a Compose view. The static bind and inflate methods
 * pass R.layout.activity_main to the data binding base, which builds the concrete binding.
 * Overloads without a component use DataBindingUtil's default component, and the fields are set
 * once when the binding is built.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.altaren.android.buienalarm.R;

/**
 * Abstract binding for R.layout.activity_main. It holds the id'd views and is filled in by
 * ActivityMainBindingImpl.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  public final AppBarLayout appbar;

  /**
   * Container into which the banner fragment is placed.
   */
  public final FragmentContainerView bannerFragment;

  public final Button buttonResolvePermissions;

  /**
   * Lets this view hierarchy host Compose content.
   */
  public final ComposeView composeView;

  public final ViewPager container;

  public final TextView locationTitle;

  public final RelativeLayout permissionsContainer;

  public final ImageButton permissionsContainerCloseButton;

  public final TextView permissionsText;

  public final SwipeRefreshLayout swiperefresh;

  public final TabLayout tabs;

  public final Toolbar toolbar;

  /**
   * Parameters follow the field names in alphabetical order, not the slot order; the concrete
   * binding casts each one from its own slot.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar,
      FragmentContainerView bannerFragment,
      Button buttonResolvePermissions,
      ComposeView composeView,
      ViewPager container,
      TextView locationTitle,
      RelativeLayout permissionsContainer,
      ImageButton permissionsContainerCloseButton,
      TextView permissionsText,
      SwipeRefreshLayout swiperefresh,
      TabLayout tabs,
      Toolbar toolbar) {
    // The base keeps the root view and the local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.bannerFragment = bannerFragment;
    this.buttonResolvePermissions = buttonResolvePermissions;
    this.composeView = composeView;
    this.container = container;
    this.locationTitle = locationTitle;
    this.permissionsContainer = permissionsContainer;
    this.permissionsContainerCloseButton = permissionsContainerCloseButton;
    this.permissionsText = permissionsText;
    this.swiperefresh = swiperefresh;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  public static ActivityMainBinding bind(View view) {
    // Uses DataBindingUtil's default component, which stays null unless one has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(View view, Object component) {
    // The cast holds only for a view inflated from activity_main.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }

  @Deprecated
  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates under root; attachToRoot decides whether the new view is also added to root or root
    // only supplies layout params.
    return (ActivityMainBinding)inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, like the component overload it calls.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding inflate(LayoutInflater inflater,
      Object component) {
    // With no parent, the layout_ attributes of the XML root are not applied until the view is
    // added somewhere.
    return (ActivityMainBinding)inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }
}
