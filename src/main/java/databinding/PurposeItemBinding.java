/*
 * Binds the purpose item layout, a LinearLayout root with an accent view, eight text views and two
 * switches. inflate builds the view tree and passes it to bind, which finds all eleven children by
 * id and wraps them in one object; the first missing child ends the search with a
 * NullPointerException that names its id. PurposeViewHolder copies these fields into its own.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

public final class PurposeItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so only View methods apply to it.
   */
  @NonNull
  public final View pmPurposeAccentView;

  @NonNull
  public final TextView pmPurposeConsentTv;

  @NonNull
  public final TextView pmPurposeDescTv;

  @NonNull
  public final TextView pmPurposeLegalDescTv;

  @NonNull
  public final TextView pmPurposeLegalTv;

  @NonNull
  public final TextView pmPurposeLegIntTv;

  @NonNull
  public final TextView pmPurposeTitleTv;

  /**
   * Both switches are SwitchCompat, the AndroidX switch, and are required: bind fails if either is
   * absent.
   */
  @NonNull
  public final SwitchCompat svPurposeConsent;

  @NonNull
  public final SwitchCompat svPurposeLegitimateInterest;

  @NonNull
  public final TextView tvLegIntAlwaysOn;

  @NonNull
  public final TextView tvPurposeAlwaysOn;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private PurposeItemBinding(@NonNull LinearLayout rootView, @NonNull View pmPurposeAccentView, @NonNull TextView pmPurposeConsentTv, @NonNull TextView pmPurposeDescTv, @NonNull TextView pmPurposeLegalDescTv, @NonNull TextView pmPurposeLegalTv, @NonNull TextView pmPurposeLegIntTv, @NonNull TextView pmPurposeTitleTv, @NonNull SwitchCompat svPurposeConsent, @NonNull SwitchCompat svPurposeLegitimateInterest, @NonNull TextView tvLegIntAlwaysOn, @NonNull TextView tvPurposeAlwaysOn) {
    this.rootView = rootView;
    this.pmPurposeAccentView = pmPurposeAccentView;
    this.pmPurposeConsentTv = pmPurposeConsentTv;
    this.pmPurposeDescTv = pmPurposeDescTv;
    this.pmPurposeLegalDescTv = pmPurposeLegalDescTv;
    this.pmPurposeLegalTv = pmPurposeLegalTv;
    this.pmPurposeLegIntTv = pmPurposeLegIntTv;
    this.pmPurposeTitleTv = pmPurposeTitleTv;
    this.svPurposeConsent = svPurposeConsent;
    this.svPurposeLegitimateInterest = svPurposeLegitimateInterest;
    this.tvLegIntAlwaysOn = tvLegIntAlwaysOn;
    this.tvPurposeAlwaysOn = tvPurposeAlwaysOn;
  }

  /**
   * Returns the root passed to the constructor, the inflated or bound view itself.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurposeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout parameters; when
    // attachToParent is true, parent must not be null for the addView below.
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_purpose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurposeItemBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break out of the labelled block the message
    // reports the view that failed.
    int id;
    missingId: {
      // Lookups run in id name order; if pmPurposeDescTv and tvPurposeAlwaysOn are both missing,
      // the message names pmPurposeDescTv, the first reached.
      id = R.id.pmPurposeAccentView;
      View pmPurposeAccentView = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeAccentView == null) {
        break missingId;
      }

      id = R.id.pmPurposeConsentTv;
      TextView pmPurposeConsentTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeConsentTv == null) {
        break missingId;
      }

      id = R.id.pmPurposeDescTv;
      TextView pmPurposeDescTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeDescTv == null) {
        break missingId;
      }

      id = R.id.pmPurposeLegalDescTv;
      TextView pmPurposeLegalDescTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeLegalDescTv == null) {
        break missingId;
      }

      id = R.id.pmPurposeLegalTv;
      TextView pmPurposeLegalTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeLegalTv == null) {
        break missingId;
      }

      id = R.id.pmPurposeLegIntTv;
      TextView pmPurposeLegIntTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeLegIntTv == null) {
        break missingId;
      }

      id = R.id.pmPurposeTitleTv;
      TextView pmPurposeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (pmPurposeTitleTv == null) {
        break missingId;
      }

      id = R.id.svPurposeConsent;
      SwitchCompat svPurposeConsent = ViewBindings.findChildViewById(rootView, id);
      if (svPurposeConsent == null) {
        break missingId;
      }

      id = R.id.svPurposeLegitimateInterest;
      SwitchCompat svPurposeLegitimateInterest = ViewBindings.findChildViewById(rootView, id);
      if (svPurposeLegitimateInterest == null) {
        break missingId;
      }

      id = R.id.tvLegIntAlwaysOn;
      TextView tvLegIntAlwaysOn = ViewBindings.findChildViewById(rootView, id);
      if (tvLegIntAlwaysOn == null) {
        break missingId;
      }

      id = R.id.tvPurposeAlwaysOn;
      TextView tvPurposeAlwaysOn = ViewBindings.findChildViewById(rootView, id);
      if (tvPurposeAlwaysOn == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type fails here with
      // ClassCastException.
      return new PurposeItemBinding((LinearLayout) rootView, pmPurposeAccentView, pmPurposeConsentTv, pmPurposeDescTv, pmPurposeLegalDescTv, pmPurposeLegalTv, pmPurposeLegIntTv, pmPurposeTitleTv, svPurposeConsent, svPurposeLegitimateInterest, tvLegIntAlwaysOn, tvPurposeAlwaysOn);
    }
    // Reached only through a break; getResourceName turns the numeric id into the resource name
    // shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
