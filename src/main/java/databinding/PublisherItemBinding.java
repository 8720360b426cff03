/*
 * Binds a publisher row: a LinearLayout with a consent-all TextView, a nested group layout and a
 * third-party TextView. bind checks the three children in order and turns the nested one into a
 * GroupItemBinding. It throws a NullPointerException naming the first absent id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class PublisherItemBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView consentAllTv;

  /**
   * Holder for the nested view with id pmVlPublisherLayout, not a view itself; that view's
   * children are reached through GroupItemBinding.
   */
  @NonNull
  public final GroupItemBinding publisherLayout;

  @NonNull
  public final TextView thirdPartyTv;

  private PublisherItemBinding(@NonNull LinearLayout root, @NonNull TextView consentAllTv,
      @NonNull GroupItemBinding publisherLayout, @NonNull TextView thirdPartyTv) {
    this.root = root;
    this.consentAllTv = consentAllTv;
    this.publisherLayout = publisherLayout;
    this.thirdPartyTv = thirdPartyTv;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PublisherItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation hands the row itself to bind.
    View root = inflater.inflate(R.layout.lr_privacy_manager_publisher_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublisherItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmVlConsentAllTv;
      TextView consentAllTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (consentAllTv == null) {
        break missingId;
      }

      id = R.id.pmVlPublisherLayout;
      View publisherLayout = ViewBindings.findChildViewById(rootView, id);
      if (publisherLayout == null) {
        break missingId;
      }
      // An exception thrown by GroupItemBinding.bind leaves this method before thirdPartyTv is
      // looked up.
      GroupItemBinding binding_publisherLayout = GroupItemBinding.bind(publisherLayout);

      id = R.id.pmVlThirdPartyTv;
      TextView thirdPartyTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyTv == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, after every child is found.
      return new PublisherItemBinding((LinearLayout) rootView, consentAllTv,
          binding_publisherLayout, thirdPartyTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
