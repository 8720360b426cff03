/*
 * Resolves a layout resource id to the binding object for an inflated view. The single-view
 * overload compares the id with eight app layouts in turn and builds the matching binding from the
 * given component and root view, or returns null when none matches. The multi-view overload and
 * the tag lookup give no result, and only BR id 0 has a name.
 */
package androidx.databinding;

import android.view.View;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.databinding.ActivityFirstRunBindingImpl;
import org.altaren.android.buienalarm.databinding.ActivityMainBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentFirstRunBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentGraphBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentNoLocationsBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentPermissionRequestBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentRadarmapBindingImpl;
import org.altaren.android.buienalarm.databinding.FragmentWeatherBindingImpl;

/**
 * The mapper DataBindingUtil loads by this name, as the data binding build step would generate it:
 * it hands each of the app's data-binding layouts to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Each layout id is distinct, so the order of these checks doesn't change the result; an id
    // outside these eight falls through to null.
    if (layoutId == R.layout.activity_main) return new ActivityMainBindingImpl(component, view);
    if (layoutId == R.layout.activity_first_run) return new ActivityFirstRunBindingImpl(component, view);
    if (layoutId == R.layout.fragment_first_run) return new FragmentFirstRunBindingImpl(component, view);
    if (layoutId == R.layout.fragment_graph) return new FragmentGraphBindingImpl(component, view);
    if (layoutId == R.layout.fragment_no_locations) return new FragmentNoLocationsBindingImpl(component, view);
    if (layoutId == R.layout.fragment_permission_request) return new FragmentPermissionRequestBindingImpl(component, view);
    if (layoutId == R.layout.fragment_radarmap) return new FragmentRadarmapBindingImpl(component, view);
    if (layoutId == R.layout.fragment_weather) return new FragmentWeatherBindingImpl(component, view);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null for every layout, so a binding over several root views is never resolved here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Every tag maps to 0, so no layout is found by tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Id 0 gives "_all", the name data binding uses for its catch-all field id; any other id gives
    // null.
    return id == 0 ? "_all" : null;
  }
}
