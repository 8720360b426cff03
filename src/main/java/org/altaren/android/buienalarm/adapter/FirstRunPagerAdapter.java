/*
 * Supplies the first-run slides to a pager: the constructor creates every slide fragment up front
 * in a fixed order, and the pager reads the count and each slide by index from that one list.
 */
package org.altaren.android.buienalarm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.altaren.android.buienalarm.fragment.FirstRunFragment;

/**
 * This adapter builds the fragments for the first run slides.
 */
public class FirstRunPagerAdapter extends FragmentStatePagerAdapter {

  private List<Fragment> fragments = new ArrayList<Fragment>();
  private Context context;

  public FirstRunPagerAdapter(FragmentManager fragmentManager, Context context) {
    super(fragmentManager);
    this.context = context;
    // The order of these adds is the order the slides are paged through, from the intro to the
    // confirmation page.
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.INTRO_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.REGION_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.FOREGROUND_LOCATION_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.BACKGROUND_LOCATION_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.NOTIFICATION_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.COOKIES_PAGE));
    fragments.add(FirstRunFragment.newInstance(FirstRunFragment.CONFIRMATION_PAGE));
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Positions run from 0 to 6, and a position outside that range throws from the list.
    return fragments.get(position);
  }
}
