/*
 * Binds the volunteer opportunity detail content into one object whose final fields hold nineteen
 * required descendant views: thirteen TextViews, two Buttons, two LinearLayout containers, an
 * ImageView and a ScrollView. inflate creates the layout and passes it to bind, and bind can also
 * take a view inflated elsewhere. Every field comes from a child lookup and none is the root
 * itself, so the root is cast only when the object is built. Construction is all-or-nothing:
 * either every view is found or an exception is thrown and no binding exists.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class VolunteerOpportunityDetailContentBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot, and it appears in no public field, so callers reach it
   * only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button volunteerDetailAction;

  @NonNull
  public final TextView volunteerDetailAppStatus;

  /**
   * This is found by a lookup beneath the root, so it is a different object from rootView even
   * though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout volunteerDetailBodyContainer;

  @NonNull
  public final TextView volunteerDetailCommunity;

  @NonNull
  public final TextView volunteerDetailDates;

  @NonNull
  public final TextView volunteerDetailDeadline;

  @NonNull
  public final TextView volunteerDetailDescription;

  @NonNull
  public final TextView volunteerDetailEstimatedHours;

  /**
   * Like the body container, this is a descendant found by id and never the root itself.
   */
  @NonNull
  public final LinearLayout volunteerDetailHeaderContainer;

  @NonNull
  public final ImageView volunteerDetailImage;

  @NonNull
  public final Button volunteerDetailLink;

  @NonNull
  public final TextView volunteerDetailLocation;

  @NonNull
  public final TextView volunteerDetailOppStatus;

  @NonNull
  public final TextView volunteerDetailPoints;

  @NonNull
  public final TextView volunteerDetailRequirements;

  /**
   * The root is the LinearLayout, so this ScrollView sits somewhere inside it and is found by id
   * like the other views.
   */
  @NonNull
  public final ScrollView volunteerDetailScrollView;

  @NonNull
  public final TextView volunteerDetailSpacesAvailable;

  @NonNull
  public final TextView volunteerDetailTitle;

  @NonNull
  public final TextView volunteerDetailVolunteersNeeded;

  /**
   * The constructor is private, so bind is the only path that creates an instance, and it calls
   * here only after all nineteen lookups returned non-null views.
   */
  private VolunteerOpportunityDetailContentBinding(@NonNull LinearLayout rootView,
      @NonNull Button volunteerDetailAction, @NonNull TextView volunteerDetailAppStatus,
      @NonNull LinearLayout volunteerDetailBodyContainer,
      @NonNull TextView volunteerDetailCommunity, @NonNull TextView volunteerDetailDates,
      @NonNull TextView volunteerDetailDeadline, @NonNull TextView volunteerDetailDescription,
      @NonNull TextView volunteerDetailEstimatedHours,
      @NonNull LinearLayout volunteerDetailHeaderContainer,
      @NonNull ImageView volunteerDetailImage, @NonNull Button volunteerDetailLink,
      @NonNull TextView volunteerDetailLocation, @NonNull TextView volunteerDetailOppStatus,
      @NonNull TextView volunteerDetailPoints, @NonNull TextView volunteerDetailRequirements,
      @NonNull ScrollView volunteerDetailScrollView,
      @NonNull TextView volunteerDetailSpacesAvailable, @NonNull TextView volunteerDetailTitle,
      @NonNull TextView volunteerDetailVolunteersNeeded) {
    this.rootView = rootView;
    this.volunteerDetailAction = volunteerDetailAction;
    this.volunteerDetailAppStatus = volunteerDetailAppStatus;
    this.volunteerDetailBodyContainer = volunteerDetailBodyContainer;
    this.volunteerDetailCommunity = volunteerDetailCommunity;
    this.volunteerDetailDates = volunteerDetailDates;
    this.volunteerDetailDeadline = volunteerDetailDeadline;
    this.volunteerDetailDescription = volunteerDetailDescription;
    this.volunteerDetailEstimatedHours = volunteerDetailEstimatedHours;
    this.volunteerDetailHeaderContainer = volunteerDetailHeaderContainer;
    this.volunteerDetailImage = volunteerDetailImage;
    this.volunteerDetailLink = volunteerDetailLink;
    this.volunteerDetailLocation = volunteerDetailLocation;
    this.volunteerDetailOppStatus = volunteerDetailOppStatus;
    this.volunteerDetailPoints = volunteerDetailPoints;
    this.volunteerDetailRequirements = volunteerDetailRequirements;
    this.volunteerDetailScrollView = volunteerDetailScrollView;
    this.volunteerDetailSpacesAvailable = volunteerDetailSpacesAvailable;
    this.volunteerDetailTitle = volunteerDetailTitle;
    this.volunteerDetailVolunteersNeeded = volunteerDetailVolunteersNeeded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolunteerOpportunityDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the content with no parent container; same as calling inflate(inflater, null,
    // false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolunteerOpportunityDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so the parent only supplies layout params here;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.volunteer_opportunity_detail_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the nineteen views in field-name order, from volunteerDetailAction to
   * volunteerDetailVolunteersNeeded, and stops at the first one that is absent.
   */
  @NonNull
  public static VolunteerOpportunityDetailContentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      // The generic result is assigned to the declared type, so a view with this id but a
      // different class throws ClassCastException instead of the missing-view error.
      id = R.id.volunteerDetailAction;
      Button volunteerDetailAction = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailAction == null) {
        break missingId;
      }

      id = R.id.volunteerDetailAppStatus;
      TextView volunteerDetailAppStatus = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailAppStatus == null) {
        break missingId;
      }

      id = R.id.volunteerDetailBodyContainer;
      LinearLayout volunteerDetailBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailBodyContainer == null) {
        break missingId;
      }

      id = R.id.volunteerDetailCommunity;
      TextView volunteerDetailCommunity = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailCommunity == null) {
        break missingId;
      }

      id = R.id.volunteerDetailDates;
      TextView volunteerDetailDates = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailDates == null) {
        break missingId;
      }

      id = R.id.volunteerDetailDeadline;
      TextView volunteerDetailDeadline = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailDeadline == null) {
        break missingId;
      }

      id = R.id.volunteerDetailDescription;
      TextView volunteerDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailDescription == null) {
        break missingId;
      }

      id = R.id.volunteerDetailEstimatedHours;
      TextView volunteerDetailEstimatedHours = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailEstimatedHours == null) {
        break missingId;
      }

      id = R.id.volunteerDetailHeaderContainer;
      LinearLayout volunteerDetailHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailHeaderContainer == null) {
        break missingId;
      }

      id = R.id.volunteerDetailImage;
      ImageView volunteerDetailImage = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailImage == null) {
        break missingId;
      }

      id = R.id.volunteerDetailLink;
      Button volunteerDetailLink = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailLink == null) {
        break missingId;
      }

      id = R.id.volunteerDetailLocation;
      TextView volunteerDetailLocation = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailLocation == null) {
        break missingId;
      }

      id = R.id.volunteerDetailOppStatus;
      TextView volunteerDetailOppStatus = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailOppStatus == null) {
        break missingId;
      }

      id = R.id.volunteerDetailPoints;
      TextView volunteerDetailPoints = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailPoints == null) {
        break missingId;
      }

      id = R.id.volunteerDetailRequirements;
      TextView volunteerDetailRequirements = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailRequirements == null) {
        break missingId;
      }

      id = R.id.volunteerDetailScrollView;
      ScrollView volunteerDetailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailScrollView == null) {
        break missingId;
      }

      id = R.id.volunteerDetailSpacesAvailable;
      TextView volunteerDetailSpacesAvailable = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailSpacesAvailable == null) {
        break missingId;
      }

      id = R.id.volunteerDetailTitle;
      TextView volunteerDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailTitle == null) {
        break missingId;
      }

      id = R.id.volunteerDetailVolunteersNeeded;
      TextView volunteerDetailVolunteersNeeded = ViewBindings.findChildViewById(rootView, id);
      if (volunteerDetailVolunteersNeeded == null) {
        break missingId;
      }

      // The root cast runs only after all nineteen lookups succeed, so a missing child is reported
      // before a root of the wrong type would be.
      return new VolunteerOpportunityDetailContentBinding((LinearLayout) rootView,
          volunteerDetailAction, volunteerDetailAppStatus, volunteerDetailBodyContainer,
          volunteerDetailCommunity, volunteerDetailDates, volunteerDetailDeadline,
          volunteerDetailDescription, volunteerDetailEstimatedHours, volunteerDetailHeaderContainer,
          volunteerDetailImage, volunteerDetailLink, volunteerDetailLocation,
          volunteerDetailOppStatus, volunteerDetailPoints, volunteerDetailRequirements,
          volunteerDetailScrollView, volunteerDetailSpacesAvailable, volunteerDetailTitle,
          volunteerDetailVolunteersNeeded);
    }
    // id holds the id that failed; for example, if only Points is absent, the first twelve lookups
    // pass and the message names volunteerDetailPoints.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
