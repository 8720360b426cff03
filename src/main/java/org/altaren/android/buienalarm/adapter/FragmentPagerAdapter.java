package org.altaren.android.buienalarm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.fragment.BaseFragment;
import org.altaren.android.buienalarm.fragment.GraphFragment;
import org.altaren.android.buienalarm.fragment.RadarFragment;
import org.altaren.android.buienalarm.fragment.WeatherFragment;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.util.FeatureSwitch;

/**
 * This adapter builds the main fragments. It also initializes and
 * communicates the chosen location to the fragments.
 */
public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * The constructor always replaces these literals with localized strings.
   */
  private String[] titles = new String[]{"GRAPH", "RADAR", "WEATHER"};
  private List<Fragment> fragments = new ArrayList<Fragment>();
  private Context context;
  private Location location;
  private long locationId;

  /**
   * Public constructor.
   *
   * @param fragmentManager The default FragmentManager.
   * @param context The context.
   * @param locationId The id from the Location entry in the database.
   */
  public FragmentPagerAdapter(FragmentManager fragmentManager, Context context, long locationId) {
    super(fragmentManager, 1);
    this.context = context;
    this.locationId = locationId;
    this.location = BuienalarmDatabase.getInstance(context).getLocation(locationId);

    // Order matters: graph is at index 0, radar at 1 and weather at 2. changeLocation and
    // getRadarFragment cast by these fixed indexes.
    fragments.add(GraphFragment.newInstance(this.locationId));
    fragments.add(RadarFragment.newInstance(this.locationId));

    // There are always three titles, even when only two pages exist. getCount keeps positions
    // below the title count.
    titles = new String[3];
    titles[0] = context.getString(R.string.graph);
    titles[1] = context.getString(R.string.radar);
    titles[2] = context.getString(R.string.weather);

    // The weather page is only added when the feature switch is on at construction time. getCount
    // and changeLocation ask the switch again, so they expect the same answer.
    if (FeatureSwitch.isWeatherForecastEnabled()) {
      fragments.add(WeatherFragment.newInstance(this.locationId));
    }
  }

  /**
   * Passes another location on to all fragments.
   *
   * @param locationId The selected id from the Location in the local database.
   */
  public void changeLocation(long locationId) {
    // The id is stored before the fragments are updated, so it is kept even if an update throws.
    this.locationId = locationId;
    try {
      ((GraphFragment) fragments.get(0)).setLocationId(locationId);
      ((RadarFragment) fragments.get(1)).setLocationId(locationId);

      if (FeatureSwitch.isWeatherForecastEnabled()) {
        ((WeatherFragment) fragments.get(2)).setLocationId(locationId);
      }

    } catch (IndexOutOfBoundsException e) {
      // A missing fragment is only logged here. Fragments at lower indexes have already received
      // the new id.
      e.printStackTrace();
    }
  }

  @Override
  public BaseFragment getItem(int position) {
    return (BaseFragment) fragments.get(position);
  }

  @Override
  public int getCount() {
    // This must match the size of fragments: 3 with the weather page, 2 without.
    if (FeatureSwitch.isWeatherForecastEnabled()) {
      return 3;
    }
    return 2;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles[position];
  }

  /**
   * @return The RadarFragment instance.
   */
  public RadarFragment getRadarFragment() {
    // Relies on radar always being added at index 1.
    return (RadarFragment) fragments.get(1);
  }
}
