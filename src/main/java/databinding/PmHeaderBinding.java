/*
 * Binds a header laid out as a ConstraintLayout with three ImageViews: a close icon, a ghost view
 * and a logo. Only bind is offered, so the header is attached to a view that already exists in a
 * hierarchy rather than inflated here.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class PmHeaderBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView ghostView;

  @NonNull
  public final ImageView logo;

  private PmHeaderBinding(@NonNull ConstraintLayout root, @NonNull ImageView closeIcon,
      @NonNull ImageView ghostView, @NonNull ImageView logoIcon) {
    this.root = root;
    this.closeIcon = closeIcon;
    this.ghostView = ghostView;
    this.logo = logoIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PmHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmHeaderCloseIv;
      // Field names differ from the ids: pmHeaderCloseIv fills closeIcon, pmHeaderGhostView fills
      // ghostView and pmHeaderLogoIv fills logo.
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.pmHeaderGhostView;
      ImageView ghostView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ghostView == null) {
        break missingId;
      }

      id = R.id.pmHeaderLogoIv;
      ImageView logoIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      // The root is cast only after all three images are found, so missing-view errors take
      // precedence over a wrong root type.
      return new PmHeaderBinding((ConstraintLayout) rootView, closeIcon, ghostView, logoIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
