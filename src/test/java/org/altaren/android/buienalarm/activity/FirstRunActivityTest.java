/*
 * Checks that choosing the Netherlands in the first-run region list stores it as the default
 * country. The test taps the first page's positive button to reach page 1, finds the list in that
 * page's fragment, and clicks the row at the index where the country list has code "NL".
 */
package org.altaren.android.buienalarm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.util.CountryHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ManifestProvidersTestRunner.class)
public class FirstRunActivityTest {
    @Test
    public void theRegionPickedIsStoredAsTheDefaultCountry() {
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // The positive button moves the pager to the next page; the idle lets that page change run
        // before it is checked.
        activity.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());

        ListView list = ((FirstRunActivity) activity).pagerAdapter.getItem(1).getView().findViewById(R.id.firstRunListItems);
        List<CountryHelper.Country> countries = CountryHelper.getAllCountries();
        int netherlands = 0;
        // A linear search that runs past the end and throws if the list has no "NL". The index
        // found is used as the row position, so the list must show countries in `getAllCountries`
        // order.
        while (!countries.get(netherlands).code.equals("NL")) {
            netherlands++;
        }
        // Clicks with a null view, passing the row index as both position and id.
        list.performItemClick(null, netherlands, netherlands);

        assertEquals("NL", CountryHelper.getDefaultCountry(activity).code);
    }
}
