/*
 * Binds the vendor details screen, a ConstraintLayout with 27 required children: nine text views,
 * six RecyclerViews, six section headers bound through DividerBinding, two switches, a progress
 * bar, a divider, an IabLayoutBinding block and a TitleBinding block. bind resolves every child in
 * one pass down the labelled block, binding each nested layout as soon as it is found. It
 * constructs the holder only when all children are present, and the first absent id ends the pass
 * with a NullPointerException naming it. inflate inflates the screen layout and feeds the result
 * to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class VendorsDetailsBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Found as a plain View, so any view class under dividerView is accepted.
   */
  @NonNull
  public final View dividerView;

  /**
   * Bound from the pbDisclosure id.
   */
  @NonNull
  public final ProgressBar disclosureProgressBar;

  /**
   * Header and list come in pairs: this wraps pmVdDataCategoriesExpandableTitle, and
   * dataCategoriesRecyclerView is pmVdDataCategoriesRv.
   */
  @NonNull
  public final DividerBinding dataCategoriesHeader;

  @NonNull
  public final RecyclerView dataCategoriesRecyclerView;

  /**
   * Filled from pmVdFirstExpandableTitle; the field name, not the id, tells which section it
   * heads, and its list consentPurposesRecyclerView comes from pmVdFirstRv.
   */
  @NonNull
  public final DividerBinding consentPurposesHeader;

  @NonNull
  public final RecyclerView consentPurposesRecyclerView;

  /**
   * Holder for the pmVdIabLayout child; IabLayoutBinding.bind requires that child to be a
   * ConstraintLayout with pmPurposeExplanationText inside.
   */
  @NonNull
  public final IabLayoutBinding purposeExplanationLayout;

  @NonNull
  public final TextView pmVdLegitimeInterestTv;

  @NonNull
  public final TextView pmVdNameTv;

  /**
   * Same object as root, taken from the cast in bind.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * From pmVdSecondExpandableTitle, paired with legIntPurposesRecyclerView from pmVdSecondRv.
   */
  @NonNull
  public final DividerBinding legIntPurposesHeader;

  @NonNull
  public final RecyclerView legIntPurposesRecyclerView;

  /**
   * From pmVdThirdExpandableTitle, paired with featuresRecyclerView from pmVdThirdRv.
   */
  @NonNull
  public final DividerBinding featuresHeader;

  @NonNull
  public final RecyclerView featuresRecyclerView;

  /**
   * Holder for pmVdTitleLayout, bound through TitleBinding.
   */
  @NonNull
  public final TitleBinding titleLayout;

  @NonNull
  public final TextView pmVdVendorConsentTv;

  @NonNull
  public final TextView pmVdViewLegitimateInterestClaim;

  @NonNull
  public final TextView pmVdViewPrivacyPolicyLink;

  /**
   * From rvVdDataRetentionPeriod; its header dataRetentionHeader comes from
   * tvVdDataRetentionPeriodExpandableTitle.
   */
  @NonNull
  public final RecyclerView dataRetentionRecyclerView;

  /**
   * From rvVdDisclosure; its header deviceStorageDisclosureHeader comes from
   * tvVdDisclosureExpandableTitle.
   */
  @NonNull
  public final RecyclerView disclosuresRecyclerView;

  @NonNull
  public final SwitchCompat consentSwitch;

  @NonNull
  public final SwitchCompat legIntSwitch;

  @NonNull
  public final TextView tvLegIntAlwaysOn;

  @NonNull
  public final TextView tvPurposeAlwaysOn;

  @NonNull
  public final DividerBinding dataRetentionHeader;

  /**
   * This holder sets no visibility or text, so choosing between this message, the list and the
   * progress bar is left to callers.
   */
  @NonNull
  public final TextView tvVdDisclosureDesc;

  @NonNull
  public final TextView tvVdDisclosureEmptyListMessage;

  /**
   * The last field assigned and the last child looked up, from tvVdDisclosureExpandableTitle.
   */
  @NonNull
  public final DividerBinding deviceStorageDisclosureHeader;

  /**
   * Takes root plus 28 children in the order bind passes them. Several parameters share a type
   * (nine TextViews, six RecyclerViews, six DividerBindings), so a swapped pair still compiles but
   * binds the wrong view; the assignments below map parameter names such as firstRv to section
   * fields such as consentPurposesRecyclerView.
   */
  private VendorsDetailsBinding(@NonNull ConstraintLayout root, @NonNull View divider,
      @NonNull ProgressBar progressBar, @NonNull DividerBinding dataCategoriesExpandableTitle,
      @NonNull RecyclerView dataCategoriesRv, @NonNull DividerBinding firstExpandableTitle,
      @NonNull RecyclerView firstRv, @NonNull IabLayoutBinding iabLayout,
      @NonNull TextView legitimateInterestTv, @NonNull TextView nameTv,
      @NonNull ConstraintLayout rootLayout, @NonNull DividerBinding secondExpandableTitle,
      @NonNull RecyclerView secondRv, @NonNull DividerBinding thirdExpandableTitle,
      @NonNull RecyclerView thirdRv, @NonNull TitleBinding titleLayout,
      @NonNull TextView vendorConsentTv, @NonNull TextView viewLegitimateInterestClaimTv,
      @NonNull TextView viewPrivacyPolicyLinkTv, @NonNull RecyclerView dataRetentionPeriodRv,
      @NonNull RecyclerView disclosureRv, @NonNull SwitchCompat vendorConsentSwitch,
      @NonNull SwitchCompat vendorLegitimateInterestSwitch, @NonNull TextView legIntAlwaysOnTv,
      @NonNull TextView purposeAlwaysOnTv,
      @NonNull DividerBinding dataRetentionPeriodExpandableTitle,
      @NonNull TextView disclosureDescTv, @NonNull TextView disclosureEmptyListMessageTv,
      @NonNull DividerBinding disclosureExpandableTitle) {
    this.root = root;
    this.dividerView = divider;
    this.disclosureProgressBar = progressBar;
    this.dataCategoriesHeader = dataCategoriesExpandableTitle;
    this.dataCategoriesRecyclerView = dataCategoriesRv;
    this.consentPurposesHeader = firstExpandableTitle;
    this.consentPurposesRecyclerView = firstRv;
    this.purposeExplanationLayout = iabLayout;
    this.pmVdLegitimeInterestTv = legitimateInterestTv;
    this.pmVdNameTv = nameTv;
    this.contentLayout = rootLayout;
    this.legIntPurposesHeader = secondExpandableTitle;
    this.legIntPurposesRecyclerView = secondRv;
    this.featuresHeader = thirdExpandableTitle;
    this.featuresRecyclerView = thirdRv;
    this.titleLayout = titleLayout;
    this.pmVdVendorConsentTv = vendorConsentTv;
    this.pmVdViewLegitimateInterestClaim = viewLegitimateInterestClaimTv;
    this.pmVdViewPrivacyPolicyLink = viewPrivacyPolicyLinkTv;
    this.dataRetentionRecyclerView = dataRetentionPeriodRv;
    this.disclosuresRecyclerView = disclosureRv;
    this.consentSwitch = vendorConsentSwitch;
    this.legIntSwitch = vendorLegitimateInterestSwitch;
    this.tvLegIntAlwaysOn = legIntAlwaysOnTv;
    this.tvPurposeAlwaysOn = purposeAlwaysOnTv;
    this.dataRetentionHeader = dataRetentionPeriodExpandableTitle;
    this.tvVdDisclosureDesc = disclosureDescTv;
    this.tvVdDisclosureEmptyListMessage = disclosureEmptyListMessageTv;
    this.deviceStorageDisclosureHeader = disclosureExpandableTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static VendorsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the screen root, not parent, goes to bind; parent only supplies layout
    // parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_vendors_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VendorsDetailsBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so on break it names the child that was absent.
    int id;
    missingId: {
      id = R.id.dividerView;
      // Looks among the descendants of rootView; each lookup searches the tree under rootView
      // again.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.pbDisclosure;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.pmVdDataCategoriesExpandableTitle;
      View dataCategoriesExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataCategoriesExpandableTitle == null) {
        break missingId;
      }
      // Wrapped at once, so an exception from DividerBinding.bind stops the pass before
      // pmVdDataCategoriesRv is checked.
      DividerBinding binding_dataCategoriesExpandableTitle = DividerBinding.bind(dataCategoriesExpandableTitle);

      id = R.id.pmVdDataCategoriesRv;
      RecyclerView dataCategoriesRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (dataCategoriesRv == null) {
        break missingId;
      }

      id = R.id.pmVdFirstExpandableTitle;
      View firstExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstExpandableTitle == null) {
        break missingId;
      }
      DividerBinding binding_firstExpandableTitle = DividerBinding.bind(firstExpandableTitle);

      id = R.id.pmVdFirstRv;
      RecyclerView firstRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (firstRv == null) {
        break missingId;
      }

      id = R.id.pmVdIabLayout;
      View iabLayout = ViewBindings.findChildViewById(rootView, id);
      if (iabLayout == null) {
        break missingId;
      }
      // The nested holder checks its own child; if pmPurposeExplanationText is absent inside it,
      // that NullPointerException comes from IabLayoutBinding.bind, not from the block here.
      IabLayoutBinding binding_iabLayout = IabLayoutBinding.bind(iabLayout);

      id = R.id.pmVdLegitimeInterestTv;
      TextView legitimateInterestTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (legitimateInterestTv == null) {
        break missingId;
      }

      id = R.id.pmVdNameTv;
      TextView nameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      // The root cast sits partway through: a root of the wrong type throws ClassCastException
      // here only if the nine lookups above all succeed, and an earlier absent child reports a
      // NullPointerException first.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.pmVdSecondExpandableTitle;
      View secondExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondExpandableTitle == null) {
        break missingId;
      }
      DividerBinding binding_secondExpandableTitle = DividerBinding.bind(secondExpandableTitle);

      id = R.id.pmVdSecondRv;
      RecyclerView secondRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (secondRv == null) {
        break missingId;
      }

      id = R.id.pmVdThirdExpandableTitle;
      View thirdExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (thirdExpandableTitle == null) {
        break missingId;
      }
      DividerBinding binding_thirdExpandableTitle = DividerBinding.bind(thirdExpandableTitle);

      id = R.id.pmVdThirdRv;
      RecyclerView thirdRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (thirdRv == null) {
        break missingId;
      }

      id = R.id.pmVdTitleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // An exception from TitleBinding.bind leaves this method before the text views below are
      // looked up.
      TitleBinding binding_titleLayout = TitleBinding.bind(titleLayout);

      id = R.id.pmVdVendorConsentTv;
      TextView vendorConsentTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vendorConsentTv == null) {
        break missingId;
      }

      id = R.id.pmVdViewLegitimateInterestClaim;
      TextView viewLegitimateInterestClaimTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewLegitimateInterestClaimTv == null) {
        break missingId;
      }

      id = R.id.pmVdViewPrivacyPolicyLink;
      TextView viewPrivacyPolicyLinkTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPrivacyPolicyLinkTv == null) {
        break missingId;
      }

      id = R.id.rvVdDataRetentionPeriod;
      RecyclerView dataRetentionPeriodRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionPeriodRv == null) {
        break missingId;
      }

      id = R.id.rvVdDisclosure;
      RecyclerView disclosureRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (disclosureRv == null) {
        break missingId;
      }

      id = R.id.svVendorConsent;
      // A view under svVendorConsent that is not a SwitchCompat throws ClassCastException rather
      // than the missing-view error.
      SwitchCompat vendorConsentSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (vendorConsentSwitch == null) {
        break missingId;
      }

      id = R.id.svVendorLegitimateInterest;
      SwitchCompat vendorLegitimateInterestSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (vendorLegitimateInterestSwitch == null) {
        break missingId;
      }

      id = R.id.tvLegIntAlwaysOn;
      TextView legIntAlwaysOnTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (legIntAlwaysOnTv == null) {
        break missingId;
      }

      id = R.id.tvPurposeAlwaysOn;
      TextView purposeAlwaysOnTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purposeAlwaysOnTv == null) {
        break missingId;
      }

      // Bound as a DividerBinding section header, feeding dataRetentionHeader.
      id = R.id.tvVdDataRetentionPeriodExpandableTitle;
      View dataRetentionPeriodExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionPeriodExpandableTitle == null) {
        break missingId;
      }
      DividerBinding binding_dataRetentionPeriodExpandableTitle = DividerBinding.bind(dataRetentionPeriodExpandableTitle);

      id = R.id.tvVdDisclosureDesc;
      TextView disclosureDescTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (disclosureDescTv == null) {
        break missingId;
      }

      id = R.id.tvVdDisclosureEmptyListMessage;
      TextView disclosureEmptyListMessageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (disclosureEmptyListMessageTv == null) {
        break missingId;
      }

      id = R.id.tvVdDisclosureExpandableTitle;
      View disclosureExpandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (disclosureExpandableTitle == null) {
        break missingId;
      }
      DividerBinding binding_disclosureExpandableTitle = DividerBinding.bind(disclosureExpandableTitle);

      // Arguments follow the constructor's positional order; rootView and rootLayout are the same
      // object, filling both root and contentLayout.
      return new VendorsDetailsBinding((ConstraintLayout) rootView, divider, progressBar,
          binding_dataCategoriesExpandableTitle, dataCategoriesRv,
          binding_firstExpandableTitle, firstRv, binding_iabLayout, legitimateInterestTv, nameTv,
          rootLayout, binding_secondExpandableTitle, secondRv, binding_thirdExpandableTitle,
          thirdRv, binding_titleLayout, vendorConsentTv, viewLegitimateInterestClaimTv,
          viewPrivacyPolicyLinkTv, dataRetentionPeriodRv, disclosureRv, vendorConsentSwitch,
          vendorLegitimateInterestSwitch, legIntAlwaysOnTv, purposeAlwaysOnTv,
          binding_dataRetentionPeriodExpandableTitle, disclosureDescTv, disclosureEmptyListMessageTv,
          binding_disclosureExpandableTitle);
    }
    // Example: if svVendorConsent is absent, id was set to it just before the break, the 19
    // lookups before it have already succeeded, and the message names svVendorConsent; later ids
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
