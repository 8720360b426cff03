/*
 * Holds typed, final references to the eleven id'd views of the graph layout, namely a GraphView,
 * a Button, three LinearLayouts and six TextViews. The static bind and inflate factories hand
 * R.layout.fragment_graph to ViewDataBinding's bind or inflateInternal, with DataBindingUtil's
 * default component or a given one, and cast the result to this type. A subclass that has located
 * each view assigns the fields once through the protected constructor.
 */
package org.altaren.android.buienalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.view.GraphView;

/**
 * Abstract binding for R.layout.fragment_graph. It holds the id'd views and is filled in by
 * FragmentGraphBindingImpl.
 */
public abstract class FragmentGraphBinding extends ViewDataBinding {
  public final TextView btn24hGraph;

  public final TextView btn2hGraph;

  public final Button checkNowButton;

  public final LinearLayout graphButtons;

  public final LinearLayout graphHeader;

  public final GraphView graphView;

  public final LinearLayout noPrecipitationView;

  public final TextView txtAmount;

  public final TextView txtForecastDescription;

  public final TextView txtTemperature;

  public final TextView txtTime;

  /**
   * Parameters follow alphabetical field order, not layout order; six of them share the TextView
   * type, so the subclass must pass each view in its matching position because the compiler cannot
   * catch a swap.
   */
  protected FragmentGraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btn24hGraph,
      TextView btn2hGraph,
      Button checkNowButton,
      LinearLayout graphButtons,
      LinearLayout graphHeader,
      GraphView graphView,
      LinearLayout noPrecipitationView,
      TextView txtAmount,
      TextView txtForecastDescription,
      TextView txtTemperature,
      TextView txtTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn24hGraph = btn24hGraph;
    this.btn2hGraph = btn2hGraph;
    this.checkNowButton = checkNowButton;
    this.graphButtons = graphButtons;
    this.graphHeader = graphHeader;
    this.graphView = graphView;
    this.noPrecipitationView = noPrecipitationView;
    this.txtAmount = txtAmount;
    this.txtForecastDescription = txtForecastDescription;
    this.txtTemperature = txtTemperature;
    this.txtTime = txtTime;
  }

  public static FragmentGraphBinding bind(View view) {
    // Uses the component DataBindingUtil holds as default, which stays null unless the app has set
    // one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentGraphBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGraphBinding bind(View view, Object component) {
    return (FragmentGraphBinding)bind(component, view, R.layout.fragment_graph);
  }

  @Deprecated
  public static FragmentGraphBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentGraphBinding)inflateInternal(inflater, R.layout.fragment_graph, root, attachToRoot, component);
  }

  public static FragmentGraphBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGraphBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and attachToRoot false, so the returned binding's root is detached.
    return (FragmentGraphBinding)inflateInternal(inflater, R.layout.fragment_graph, null, false, component);
  }
}
