/*
 * Binds a ConstraintLayout holding one required TextView for explanation text, and exposes the
 * same root through both getRoot and the public layout field. VendorsDetailsBinding calls bind on
 * its pmVdIabLayout child, so that child itself must be a ConstraintLayout containing
 * pmPurposeExplanationText.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class IabLayoutBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView pmPurposeExplanationText;

  @NonNull
  public final ConstraintLayout layout;

  private IabLayoutBinding(@NonNull ConstraintLayout root, @NonNull TextView purposeExplanationTv,
      @NonNull ConstraintLayout layout) {
    this.root = root;
    this.pmPurposeExplanationText = purposeExplanationTv;
    this.layout = layout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static IabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the new root; parent still provides layout parameters.
    View root = inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IabLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmPurposeExplanationText;
      TextView purposeExplanationTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purposeExplanationTv == null) {
        break missingId;
      }

      // Here the cast follows the lookup: a missing text view reports a NullPointerException
      // first, and only a found one lets a wrong root type surface as ClassCastException.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      return new IabLayoutBinding((ConstraintLayout) rootView, purposeExplanationTv, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
