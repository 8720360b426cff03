/*
 * Binds the purposes list screen: a consent-all label, two labelled RecyclerViews, a nested IAB
 * block and a nested title block under one ConstraintLayout. inflate builds
 * R.layout.lr_privacy_manager_fragment_purposes_list and calls bind. bind checks the seven IDs in
 * a fixed order, wrapping the two nested blocks in IabLayoutBinding and TitleBinding as it goes.
 * It returns an instance only when all are present. A nested bind can throw from within this call
 * for its own children.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class PurposesListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView consentAllText;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final RecyclerView firstRecyclerView;

  @NonNull
  public final IabLayoutBinding iabLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final RecyclerView secondRecyclerView;

  @NonNull
  public final TitleBinding titleLayout;

  private PurposesListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView consentAllText, @NonNull TextView firstLabel,
      @NonNull RecyclerView firstRecyclerView, @NonNull IabLayoutBinding iabLayout,
      @NonNull ConstraintLayout container, @NonNull TextView secondLabel,
      @NonNull RecyclerView secondRecyclerView, @NonNull TitleBinding titleLayout) {
    this.rootView = rootView;
    this.consentAllText = consentAllText;
    this.firstLabel = firstLabel;
    this.firstRecyclerView = firstRecyclerView;
    this.iabLayout = iabLayout;
    this.container = container;
    this.secondLabel = secondLabel;
    this.secondRecyclerView = secondRecyclerView;
    this.titleLayout = titleLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurposesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_purposes_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurposesListBinding bind(@NonNull View rootView) {
    int id;
    // The order of checks sets which ID the message names. If both pmPlSecondLabel and
    // pmPlTitleLayout are missing, id is pmPlSecondLabel when the break happens.
    missingId: {
      id = R.id.pmPlConsentAllTv;
      TextView consentAllText = ViewBindings.findChildViewById(rootView, id);
      if (consentAllText == null) {
        break missingId;
      }

      id = R.id.pmPlFirstLabel;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.pmPlFirstRv;
      RecyclerView firstRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (firstRecyclerView == null) {
        break missingId;
      }

      id = R.id.pmPlIabLayout;
      View pmPlIabLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmPlIabLayout == null) {
        break missingId;
      }
      // IabLayoutBinding.bind runs its own checks at this point, so a fault inside that block is
      // reported before the second label and list are examined.
      IabLayoutBinding iabLayout = IabLayoutBinding.bind(pmPlIabLayout);

      // container is taken from the root partway through the lookups; it is the same object that
      // getRoot() returns, so the cast would throw before the remaining IDs are checked if the
      // root were not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.pmPlSecondLabel;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.pmPlSecondRv;
      RecyclerView secondRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (secondRecyclerView == null) {
        break missingId;
      }

      id = R.id.pmPlTitleLayout;
      View pmPlTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmPlTitleLayout == null) {
        break missingId;
      }
      // The title block is resolved last, so its inner views are only checked once everything else
      // in this layout was found.
      TitleBinding titleLayout = TitleBinding.bind(pmPlTitleLayout);

      // Constructor parameters are positional; swapping firstLabel with secondLabel or the two
      // RecyclerViews would compile and silently mis-wire the fields.
      return new PurposesListBinding((ConstraintLayout) rootView, consentAllText, firstLabel,
          firstRecyclerView, iabLayout, container, secondLabel, secondRecyclerView, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
