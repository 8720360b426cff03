/*
 * Builds one page of a first-run sequence. newInstance stores a page position in the arguments,
 * and onCreateView inflates the page layout, picks a title and a description by that position and
 * writes them to the title and main text views. Only the region page adds behaviour. It lists
 * every country from CountryHelper in a single-choice list, checks and centres the one matching
 * the device locale, saves that locale country as the default at once, and replaces it with
 * whichever row the user taps. The intro page hides the card view, and every other page shows it.
 */
package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.databinding.FragmentFirstRunBinding;
import org.altaren.android.buienalarm.util.CountryHelper;

public class FirstRunFragment extends Fragment{
  /**
   * onCreateView picks the page by these values, which are also the pager positions.
   */
  public static final int INTRO_PAGE = 0;
  public static final int REGION_PAGE = 1;
  public static final int FOREGROUND_LOCATION_PAGE = 2;
  public static final int BACKGROUND_LOCATION_PAGE = 3;
  public static final int NOTIFICATION_PAGE = 4;
  public static final int COOKIES_PAGE = 5;
  public static final int CONFIRMATION_PAGE = 6;

  FragmentFirstRunBinding binding;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Positions 0 to 6 select a page; any other value falls through to the intro page through the
   * default label.
   */
  public static FirstRunFragment newInstance(int position){
    Bundle args = new Bundle();
    args.putInt("position", position);
    FirstRunFragment fragment = new FirstRunFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void centerItem(int position) {
    ListView lv = binding.firstRunListItems;
    // The row's top edge is placed at half the list height; for example, in an 800 px list the row
    // starts 400 px down, just below the middle.
    lv.setSelectionFromTop(position, lv.getHeight() / 2);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // get page reference
    binding = (FragmentFirstRunBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_first_run, null, false);
    // A missing key yields 0, which is INTRO_PAGE.
    int position = getArguments().getInt("position");

    // Description and title
    String description;
    String title;

    switch (position) {

      //Intro
      default:
      // Because default shares the intro branch, title and description are assigned on every path
      // before they are used below.
      case INTRO_PAGE:
        title = getString(R.string.firstrun_title_welcome, getString(R.string.app_name));
        description = getString(R.string.firstrun_desc_welcome, getString(R.string.app_name));
        break;

      //Region
      case REGION_PAGE:
        title = getString(R.string.firstrun_title_region);
        description = getString(R.string.firstrun_desc_region, getString(R.string.app_name));

        // find the region
        final String defaultCountry = Locale.getDefault().getCountry();
        final List<CountryHelper.Country> countries = CountryHelper.getAllCountries();
        // Row i shows countries.get(i).name, so the click listener can map a row index straight
        // back to the same list.
        String[] items = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
          items[i] = countries.get(i).name;
        }

        //create the adapter for the region
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, items);
        binding.firstRunListItems.setAdapter(adapter);
        binding.firstRunListItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        for (int i=0; i < countries.size(); i++) {
          final int finalI = i;
          // Single-choice mode keeps only the last checked row, so if several codes matched, the
          // last one would stay checked; if none match, nothing is checked.
          if (countries.get(i).code.equalsIgnoreCase(defaultCountry)) {
            binding.firstRunListItems.setItemChecked(i, true);
            // Posted so that centring runs after layout, when getHeight() is no longer 0; finalI
            // copies the loop index for the lambda.
            binding.firstRunListItems.post(() -> centerItem(finalI));
          }
        }

        // The locale code is saved even if no listed country matches it, and again each time this
        // page's view is created, which overwrites an earlier tap.
        CountryHelper.setDefaultCountry(getActivity(), defaultCountry);
        binding.firstRunListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CountryHelper.Country selectedCountry = countries.get(i);
            // Stores the tapped country's code, not its display name.
            CountryHelper.setDefaultCountry(getActivity(),selectedCountry.code);
          }
        });
        break;

      //FFL
      case FOREGROUND_LOCATION_PAGE:
        title = getString(R.string.firstrun_title_location_permission);
        description = getString(R.string.firstrun_desc_location_permission, getString(R.string.app_name));
        break;

      //BFL
      case BACKGROUND_LOCATION_PAGE:
        title = getString(R.string.firstrun_title_background_permission);
        description = getString(R.string.firstrun_desc_background_permission);
        break;

      //FN
      case NOTIFICATION_PAGE:
        title = getString(R.string.firstrun_title_notification_permission);
        description = getString(R.string.firstrun_desc_notification_permission);
        break;

      //Cookies
      case COOKIES_PAGE:
        title = getString(R.string.firstrun_title_cookies);
        description = getString(R.string.firstrun_desc_cookies);
        break;

      //Conf
      case CONFIRMATION_PAGE:
        title = getString(R.string.firstrun_title_ready);
        description = getString(R.string.firstrun_desc_ready);
        break;
    }

    //Show or hide welcome text
    if (position == INTRO_PAGE) {
      // GONE rather than INVISIBLE, so the card takes no space on the intro page.
      binding.cardView.setVisibility(View.GONE);
    } else {
      binding.cardView.setVisibility(View.VISIBLE);
    }

    // Update views
    binding.title.setText(title);
    binding.mainText.setText(description);

    return binding.getRoot();
  }
}
