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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.LocationPreferenceActivity;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;

/**
 * This adapter is used to provide an additional item to add a location after
 * the list of existing locations.
 */
public class SpinnerAdapter extends ArrayAdapter {

  private List<Location> locations;
  private LayoutInflater inflater;
  /**
   * -1 means nothing is highlighted until setSelection is called.
   */
  private int selectedPosition = -1;
  private Context context;
  private int layoutResource;

  /**
   * Constructor of this adapter.
   *
   * @param context The context.
   * @param layoutResource The layout of the row.
   * @param locations The list of locations from the local database.
   */
  public SpinnerAdapter(Context context, int layoutResource, List<Location> locations) {
    // No list is passed to the superclass, so getCount and both view methods read only from
    // locations.
    super(context, layoutResource);
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.locations = locations;
    // Only getView uses this layout. The drop-down rows use fixed layouts.
    this.layoutResource = layoutResource;
  }

  /**
   * In the drop down menu when the user clicks on the arrow button.
   *
   * @param position The position of the row in the list.
   * @param row The row in the drop down list, with a background added
   * using certain conditions.
   * @param parent Unused, but mandatory.
   * @return The inflated row in the list with the dropdown item layout.
   */
  @Override
  public View getDropDownView(final int position, View row, final ViewGroup parent) {
    DropDownViewHolder holder;
    // A reused row is only kept if it was inflated with the layout this position needs.
    int neededLayout = position == getCount() - 1
        ? R.layout.spinner_dropdown_item_with_button : R.layout.spinner_dropdown_item;
    if (row != null && row.getTag(neededLayout) == null) {
      row = null;
    }
    if (row == null) {
      holder = new DropDownViewHolder();
      // The last position is the add-location row and gets the layout with a button. All other
      // positions get the normal item layout, whose holder also holds the edit button.
      if (position == getCount() - 1) {
        row = inflater.inflate(R.layout.spinner_dropdown_item_with_button, null);
        holder.titleView = (TextView) row.findViewById(android.R.id.text1);
        holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
        row.setTag(R.layout.spinner_dropdown_item_with_button, holder);
      } else {
        row = inflater.inflate(R.layout.spinner_dropdown_item, null);
        holder.titleView = (TextView) row.findViewById(android.R.id.text1);
        holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
        holder.button = (ImageButton) row.findViewById(android.R.id.button1);
        row.setTag(R.layout.spinner_dropdown_item, holder);
      }
    } else {
      // A kept row holds its holder under the layout this position needs.
      holder = (DropDownViewHolder) row.getTag(neededLayout);
    }

    if (position == selectedPosition) {
      row.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedItemColor));
    } else {
      row.setBackgroundColor(Color.TRANSPARENT);
    }

    // Only real locations get a title from the list, an edit listener and an icon. The last row
    // only gets the add label. For example, with 3 locations getCount is 4: rows 0 to 2 are
    // locations and row 3 is the add row.
    if (position < getCount() - 1) {
      holder.titleView.setText(locations.get(position).getTitle());

      // Setup the listener for the edit button.
      holder.button.setFocusable(false);
      // The listener is rebound each time because the row may be reused for another position, and
      // the id is passed on as an int. The button is non-focusable so the row still takes clicks.
      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = LocationPreferenceActivity.getIntent(context,
              locations.get(position).getId().intValue());
          context.startActivity(i);
        }
      });

      if (locations.get(position) instanceof StaticLocation) {
        holder.iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
      } else {
        holder.iconView.setImageResource(R.drawable.ic_gps_fixed_black_24dp);
      }

    } else {
      holder.titleView.setText(R.string.add_location);
    }

    return row;
  }

  /**
   * The view of the spinner itself, shown for the selected item.
   *
   * @param position The position of the row in the list.
   * @param row The row to reuse, or null.
   * @param parent Unused, but mandatory.
   * @return The inflated row with the given layout.
   */
  @Override
  public View getView(int position, View row, ViewGroup parent) {
    ViewHolder holder;
    if (row == null) {
      holder = new ViewHolder();
      row = inflater.inflate(layoutResource, null);
      holder.textView = (AppCompatTextView) row.findViewById(android.R.id.text1);
      row.setTag(R.layout.spinner_dropdown_item, holder);
    } else {
      holder = (ViewHolder) row.getTag(R.layout.spinner_dropdown_item);
    }

    // The title comes from the database list that includes the dynamic entry, not from locations.
    // Its order must match locations for the positions to line up.
    if (position < getCount() - 1) {
      holder.textView.setText(BuienalarmDatabase.getInstance(context)
          .getAllLocationsWithFakeDynamicLocation().get(position).getTitle());
    }
    return row;
  }

  /**
   * Saves the selected position. It is used to highlight the selection with a color.
   *
   * @param position The selected position.
   */
  public void setSelection(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  /**
   * Holder for the spinner's collapsed view only.
   */
  static class ViewHolder {

    AppCompatTextView textView;
  }

  /**
   * Holder for drop-down rows. The button stays null for the add-location row.
   */
  static class DropDownViewHolder {

    TextView titleView;
    ImageView iconView;
    ImageButton button;
  }

  @Override
  public int getCount() {
    // One extra position is added for the add-location row at the end. With an empty list the
    // count is 1 and only that row is shown.
    return locations.size() + 1; // 1 extra
  }
}
