/*
 * Binds a disclosure row: a ConstraintLayout root with an expandable title, a RecyclerView of
 * purposes and five text views for host, identifier, maximum storage duration, refresh cookie and
 * storage type. bind resolves the seven children in a fixed sequence and wraps the title in an
 * ExpandTitleBinding. It returns a holder whose public fields let the row be filled without
 * further lookups. If any child is absent, the whole bind fails with a NullPointerException naming
 * the first absent id, so a row is either fully bound or not bound at all.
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

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class DisclosureItemBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Refers to the same ConstraintLayout as root.
   */
  @NonNull
  public final ConstraintLayout clDisclosureItem;

  @NonNull
  public final ExpandTitleBinding disclosureExpandableTitle;

  @NonNull
  public final RecyclerView rvPurposesGroup;

  @NonNull
  public final TextView tvHost;

  @NonNull
  public final TextView tvIdentifier;

  @NonNull
  public final TextView tvMaxStorageDuration;

  @NonNull
  public final TextView tvRefreshCookie;

  @NonNull
  public final TextView tvStorageType;

  /**
   * Arguments are stored by position and bind passes them in this order; because the five TextView
   * parameters share a type, a swapped pair would still compile but fill the wrong field.
   */
  private DisclosureItemBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout layout,
      @NonNull ExpandTitleBinding expandableTitle, @NonNull RecyclerView purposesRv,
      @NonNull TextView hostTv, @NonNull TextView identifierTv,
      @NonNull TextView maxStorageDurationTv, @NonNull TextView refreshCookieTv,
      @NonNull TextView storageTypeTv) {
    this.root = root;
    this.clDisclosureItem = layout;
    this.disclosureExpandableTitle = expandableTitle;
    this.rvPurposesGroup = purposesRv;
    this.tvHost = hostTv;
    this.tvIdentifier = identifierTv;
    this.tvMaxStorageDuration = maxStorageDurationTv;
    this.tvRefreshCookie = refreshCookieTv;
    this.tvStorageType = storageTypeTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DisclosureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_disclosure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisclosureItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.disclosureExpandableTitle;
      View expandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandableTitle == null) {
        break missingId;
      }
      // An exception from ExpandTitleBinding.bind leaves this method before the remaining lookups
      // run.
      ExpandTitleBinding binding_expandableTitle = ExpandTitleBinding.bind(expandableTitle);

      id = R.id.rvPurposesGroup;
      RecyclerView purposesRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (purposesRv == null) {
        break missingId;
      }

      id = R.id.tvHost;
      TextView hostTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hostTv == null) {
        break missingId;
      }

      id = R.id.tvIdentifier;
      TextView identifierTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (identifierTv == null) {
        break missingId;
      }

      id = R.id.tvMaxStorageDuration;
      TextView maxStorageDurationTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maxStorageDurationTv == null) {
        break missingId;
      }

      id = R.id.tvRefreshCookie;
      TextView refreshCookieTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refreshCookieTv == null) {
        break missingId;
      }

      id = R.id.tvStorageType;
      TextView storageTypeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (storageTypeTv == null) {
        break missingId;
      }

      return new DisclosureItemBinding((ConstraintLayout) rootView, layout,
          binding_expandableTitle, purposesRv, hostTv, identifierTv, maxStorageDurationTv,
          refreshCookieTv, storageTypeTv);
    }
    // id names the last lookup tried; with tvHost absent, the checks stop at tvHost and the
    // message ends in its resource name, of the form package:id/tvHost.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
