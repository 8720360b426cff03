package org.altaren.android.buienalarm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.LocationPreferenceActivity;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;

/**
 * This adapter is used to populate the drop down menu for the buienalarm locations.
 */
public class LocationAdapter extends ArrayAdapter<Location> {

  /**
   * This is the same list handed to the superclass. getCount and both view methods read it
   * directly.
   */
  private List<Location> locations;
  private LayoutInflater inflater;
  private Context context;
  /**
   * -1 means no row is highlighted until setSelection is called.
   */
  private int selectedPosition = -1;
  /**
   * This is read when a row is first inflated and each time a row is bound.
   */
  private boolean showEditButton = true;

  /**
   * Public constructor for this adapter.
   *
   * @param context The context.
   * @param locations The list of locations in the database.
   */
  public LocationAdapter(Context context, List<Location> locations) {
    super(context, 0, locations);
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.locations = locations;
  }

  /**
   * This method represents the drop down menu.
   *
   * @param position The position of the row in the list.
   * @param row The row in the drop down list, with a background and
   * sub title added using certain conditions.
   * @param parent Unused, but mandatory.
   * @return The inflated row in the list with the dropdown item layout.
   */
  @Override
  public View getDropDownView(final int position, View row, final ViewGroup parent) {
    // Rows are recycled. A new row stores its holder as a tag under the layout id, and a reused
    // row gets the holder back from that key.
    ViewHolder holder;
    if (row == null) {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.spinner_dropdown_item, null);
      holder.titleView = (TextView) row.findViewById(android.R.id.text1);
      holder.subtitleView = (TextView) row.findViewById(android.R.id.text2);
      holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
      holder.button = (ImageButton) row.findViewById(android.R.id.button1);
      if (!showEditButton) {
        holder.button.setVisibility(View.GONE);
      }
      row.setTag(R.layout.spinner_dropdown_item, holder);
    } else {
      holder = (ViewHolder) row.getTag(R.layout.spinner_dropdown_item);
    }

    // The background is set on every bind because a reused row may still carry the highlight of
    // another position.
    if (position == selectedPosition) {
      row.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedItemColor));
    } else {
      row.setBackgroundColor(Color.TRANSPARENT);
    }

    // A dynamic location shows its own title only while dynamic location is enabled in the
    // database. Otherwise the row shows a disabled notice and hides the edit button.
    holder.button.setVisibility(showEditButton ? View.VISIBLE : View.GONE);
    if (locations.get(position) instanceof DynamicLocation) {
      holder.subtitleView.setVisibility(View.VISIBLE);
      if (BuienalarmDatabase.getInstance(context).getIsDynamicLocationEnabled()) {
        holder.titleView.setText(locations.get(position).getTitle());
        holder.subtitleView.setText(R.string.dynamic_location_enabled);
      } else {
        holder.titleView.setText(R.string.dynamic_location_disabled_title);
        holder.subtitleView.setText(R.string.dynamic_location_disabled);
        holder.button.setVisibility(View.GONE);
      }
    } else {
      holder.titleView.setText(locations.get(position).getTitle());
      holder.subtitleView.setVisibility(View.GONE);
    }

    // Setup the listener for the edit button.
    holder.button.setFocusable(false);
    // The listener is replaced on every bind because the row may be reused for another position,
    // and it captures the position at bind time. The button is made non-focusable so the row
    // itself still takes selection clicks.
    holder.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = LocationPreferenceActivity.getIntent(context, locations.get(position)
            .getId());
        context.startActivity(i);
      }
    });

    // Static locations get a pin icon. Any other kind gets a GPS icon.
    if (locations.get(position) instanceof StaticLocation) {
      holder.iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
    } else {
      holder.iconView.setImageResource(R.drawable.ic_gps_fixed_black_24dp);
    }

    return row;
  }

  /**
   * The view of the spinner itself, shown for the selected item.
   *
   * @param position The position of the row in the list.
   * @param row The row, with a background and
   * sub title added using certain conditions.
   * @param parent Unused, but mandatory.
   * @return The inflated row with the dropdown item layout.
   */
  @Override
  public View getView(final int position, View row, final ViewGroup parent) {
    // Rows are built the same way as in getDropDownView. The one difference is the fallback title
    // for an unnamed dynamic location.
    ViewHolder holder;
    if (row == null) {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.spinner_dropdown_item, null);
      holder.titleView = (TextView) row.findViewById(android.R.id.text1);
      holder.subtitleView = (TextView) row.findViewById(android.R.id.text2);
      holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
      holder.button = (ImageButton) row.findViewById(android.R.id.button1);
      if (!showEditButton) {
        holder.button.setVisibility(View.GONE);
      }
      row.setTag(R.layout.spinner_dropdown_item, holder);
    } else {
      holder = (ViewHolder) row.getTag(R.layout.spinner_dropdown_item);
    }

    if (position == selectedPosition) {
      row.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedItemColor));
    } else {
      row.setBackgroundColor(Color.TRANSPARENT);
    }

    holder.button.setVisibility(showEditButton ? View.VISIBLE : View.GONE);
    if (locations.get(position) instanceof DynamicLocation) {
      holder.subtitleView.setVisibility(View.VISIBLE);
      if (BuienalarmDatabase.getInstance(context).getIsDynamicLocationEnabled()) {
        String title = locations.get(position).getTitle();
        // A null or empty title of an enabled dynamic location is replaced by the current location
        // label, so the spinner never shows a blank title here. The drop-down passes the title as
        // it is.
        if (title == null || title.isEmpty()) {
          title = context.getString(R.string.current_location);
        }
        holder.titleView.setText(title);
        holder.subtitleView.setText(R.string.dynamic_location_enabled);
      } else {
        holder.titleView.setText(R.string.dynamic_location_disabled_title);
        holder.subtitleView.setText(R.string.dynamic_location_disabled);
        holder.button.setVisibility(View.GONE);
      }
    } else {
      holder.titleView.setText(locations.get(position).getTitle());
      holder.subtitleView.setVisibility(View.GONE);
    }

    // Setup the listener for the edit button.
    holder.button.setFocusable(false);
    holder.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = LocationPreferenceActivity.getIntent(context, locations.get(position)
            .getId());
        context.startActivity(i);
      }
    });

    if (locations.get(position) instanceof StaticLocation) {
      holder.iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
    } else {
      holder.iconView.setImageResource(R.drawable.ic_gps_fixed_black_24dp);
    }
    return row;
  }

  /**
   * Saves the selected position. It is used to highlight the selection with a color.
   *
   * @param position The selected position.
   */
  public void setSelection(int position) {
    // notifyDataSetChanged makes the spinner rebind its rows so the highlight moves to the new
    // position.
    selectedPosition = position;
    notifyDataSetChanged();
  }

  /**
   * Caches the child views of one row so they are looked up only when the row is inflated.
   */
  static class ViewHolder {

    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    ImageButton button;
  }

  @Override
  public int getCount() {
    return locations.size();
  }

  /**
   * Takes effect for each row when it is next bound.
   */
  public void setShouldShowEditButton(boolean shouldShow) {
    showEditButton = shouldShow;
  }
}
