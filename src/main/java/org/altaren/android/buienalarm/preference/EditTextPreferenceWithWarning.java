package org.altaren.android.buienalarm.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.altaren.android.buienalarm.R;

/**
 * An {@link EditTextPreference} that can show a warning.
 */
public class EditTextPreferenceWithWarning extends EditTextPreference {

  /**
   * Set only after onBindView. turnNormal and turnRed read it, so calling either before binding
   * throws NullPointerException.
   */
  View boundView;
  Context context;
  public EditTextPreferenceWithWarning(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public EditTextPreferenceWithWarning(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public EditTextPreferenceWithWarning(final Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    this.boundView = view;
  }

  /**
   * Turns the preference (colours) to normal again.
   */
  public void turnNormal() {
    // Undoes turnRed: the title goes back to black and the summary to darkGray.
    TextView title = boundView.findViewById(android.R.id.title);
    TextView summary = boundView.findViewById(android.R.id.summary);
    title.setTextColor(Color.BLACK);
    summary.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
  }

  /**
   * Turns the preference (colours) to red, e.g. to indicate there's a problem
   */
  public void turnRed() {
    // We're changing the title and summary to red to indicate a problem
    TextView title = boundView.findViewById(android.R.id.title);
    TextView summary = boundView.findViewById(android.R.id.summary);
    title.setTextColor(Color.RED);
    summary.setTextColor(Color.RED);
  }
}
