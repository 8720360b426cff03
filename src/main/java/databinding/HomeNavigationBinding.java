/*
 * Binds the navigation strip: three AutoFitTextView labels, two TextView links and a shadow view
 * under one ConstraintLayout. bind looks up all six children in declaration order and builds the
 * instance only when every one exists. It has no inflate method; it is reached through
 * ActivityHomeBinding.bind, which passes the clHomeScreenNavigation child.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.util.AutoFitTextView;

@SuppressWarnings({"NullableProblems"})
public final class HomeNavigationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoFitTextView pmFirstTv;

  @NonNull
  public final TextView pmHsFirstNavLink;

  @NonNull
  public final TextView pmHsSecondNavLink;

  @NonNull
  public final AutoFitTextView pmSecondTv;

  @NonNull
  public final View shadow;

  @NonNull
  public final AutoFitTextView pmThirdTv;

  private HomeNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoFitTextView firstText, @NonNull TextView firstNavLink,
      @NonNull TextView secondNavLink, @NonNull AutoFitTextView secondText, @NonNull View shadow,
      @NonNull AutoFitTextView thirdText) {
    this.rootView = rootView;
    this.pmFirstTv = firstText;
    this.pmHsFirstNavLink = firstNavLink;
    this.pmHsSecondNavLink = secondNavLink;
    this.pmSecondTv = secondText;
    this.shadow = shadow;
    this.pmThirdTv = thirdText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup checks for null before the next one, so id always holds the ID of the first
    // missing view when control leaves the block.
    missingId: {
      id = R.id.pmFirstTv;
      // findChildViewById is typed by the target variable, so a view of the wrong class under this
      // ID fails with ClassCastException, not with the missing-view exception.
      AutoFitTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.pmHsFirstNavLink;
      TextView firstNavLink = ViewBindings.findChildViewById(rootView, id);
      if (firstNavLink == null) {
        break missingId;
      }

      id = R.id.pmHsSecondNavLink;
      TextView secondNavLink = ViewBindings.findChildViewById(rootView, id);
      if (secondNavLink == null) {
        break missingId;
      }

      id = R.id.pmSecondTv;
      AutoFitTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The shadow field is filled from R.id.pmShadowOfHelp; the field name and the ID name
      // differ.
      id = R.id.pmShadowOfHelp;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.pmThirdTv;
      AutoFitTextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Argument order must match the private constructor, which stores secondText in pmSecondTv
      // and thirdText in pmThirdTv.
      return new HomeNavigationBinding((ConstraintLayout) rootView, firstText, firstNavLink,
          secondNavLink, secondText, shadow, thirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
