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
    fragments.add(FirstRunFragment.newInstance(0));
    fragments.add(FirstRunFragment.newInstance(1));
    fragments.add(FirstRunFragment.newInstance(2));
    fragments.add(FirstRunFragment.newInstance(3));
    fragments.add(FirstRunFragment.newInstance(4));
    fragments.add(FirstRunFragment.newInstance(5));
    fragments.add(FirstRunFragment.newInstance(6));
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  /**
   * Returns the same fragment instance on every call. A position outside 0 to 6 throws
   * IndexOutOfBoundsException.
   */
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }
}
