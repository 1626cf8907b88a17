/*
 * Gives typed access to the views of the event_detail_content layout, whose root is a
 * RelativeLayout. The inflate overloads inflate the layout, add it to a parent only when asked,
 * and then call bind, which also works on a view inflated elsewhere. bind checks fourteen required
 * children by ID in a fixed order and passes them to the private constructor. The result is a
 * binding with no null fields, or an exception naming the first ID not found.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

/**
 * @noinspection ALL
 */
public final class EventDetailContentBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; bind casts the view it receives to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A WebView, so the body is loaded as web content rather than set as text; another view type
   * under this ID fails in bind with ClassCastException.
   */
  @NonNull
  public final WebView eventDetailBody;

  @NonNull
  public final TableLayout eventDetailDateTableLayout;

  @NonNull
  public final TextView eventDetailEnd;

  @NonNull
  public final TextView eventDetailEndLabel;

  /**
   * The start, end and place rows are bound as TableRow objects alongside their label and value
   * TextViews, so each row can also be handled as a single unit.
   */
  @NonNull
  public final TableRow eventDetailEndRow;

  @NonNull
  public final LinearLayout eventDetailHeaderContainer;

  @NonNull
  public final TextView eventDetailPlace;

  @NonNull
  public final TextView eventDetailPlaceLabel;

  @NonNull
  public final TableRow eventDetailPlaceRow;

  @NonNull
  public final TextView eventDetailStart;

  @NonNull
  public final TextView eventDetailStartLabel;

  @NonNull
  public final TableRow eventDetailStartRow;

  @NonNull
  public final TextView eventDetailTitle;

  /**
   * Declared as plain View, so any view type under this ID satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View separator;

  /**
   * Private, so bind is the only caller and every argument has already been checked non-null.
   */
  private EventDetailContentBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView eventDetailBody, @NonNull TableLayout eventDetailDateTableLayout,
      @NonNull TextView eventDetailEnd, @NonNull TextView eventDetailEndLabel,
      @NonNull TableRow eventDetailEndRow, @NonNull LinearLayout eventDetailHeaderContainer,
      @NonNull TextView eventDetailPlace, @NonNull TextView eventDetailPlaceLabel,
      @NonNull TableRow eventDetailPlaceRow, @NonNull TextView eventDetailStart,
      @NonNull TextView eventDetailStartLabel, @NonNull TableRow eventDetailStartRow,
      @NonNull TextView eventDetailTitle, @NonNull View separator) {
    this.rootView = rootView;
    this.eventDetailBody = eventDetailBody;
    this.eventDetailDateTableLayout = eventDetailDateTableLayout;
    this.eventDetailEnd = eventDetailEnd;
    this.eventDetailEndLabel = eventDetailEndLabel;
    this.eventDetailEndRow = eventDetailEndRow;
    this.eventDetailHeaderContainer = eventDetailHeaderContainer;
    this.eventDetailPlace = eventDetailPlace;
    this.eventDetailPlaceLabel = eventDetailPlaceLabel;
    this.eventDetailPlaceRow = eventDetailPlaceRow;
    this.eventDetailStart = eventDetailStart;
    this.eventDetailStartLabel = eventDetailStartLabel;
    this.eventDetailStartRow = eventDetailStartRow;
    this.eventDetailTitle = eventDetailTitle;
    this.separator = separator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false; the parent only lets the inflater build layout
    // parameters, and attaching is handled on the next lines.
    View root = inflater.inflate(R.layout.event_detail_content, parent, false);
    if (attachToParent) {
      // Entered only for attachToParent true; parent must then be non-null, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventDetailContentBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    // A failed lookup breaks out with id still set to the missing view's ID. Checks follow
    // declaration order, so for a layout lacking both eventDetailPlaceRow and eventDetailTitle,
    // the place row, ninth in order, is the one reported.
    missingId: {
      id = R.id.eventDetailBody;
      WebView eventDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailBody == null) {
        break missingId;
      }

      id = R.id.eventDetailDateTableLayout;
      TableLayout eventDetailDateTableLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailDateTableLayout == null) {
        break missingId;
      }

      id = R.id.eventDetailEnd;
      TextView eventDetailEnd = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailEnd == null) {
        break missingId;
      }

      id = R.id.eventDetailEndLabel;
      TextView eventDetailEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailEndLabel == null) {
        break missingId;
      }

      id = R.id.eventDetailEndRow;
      TableRow eventDetailEndRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailEndRow == null) {
        break missingId;
      }

      id = R.id.eventDetailHeaderContainer;
      LinearLayout eventDetailHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailHeaderContainer == null) {
        break missingId;
      }

      id = R.id.eventDetailPlace;
      TextView eventDetailPlace = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailPlace == null) {
        break missingId;
      }

      id = R.id.eventDetailPlaceLabel;
      TextView eventDetailPlaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailPlaceLabel == null) {
        break missingId;
      }

      id = R.id.eventDetailPlaceRow;
      TableRow eventDetailPlaceRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailPlaceRow == null) {
        break missingId;
      }

      id = R.id.eventDetailStart;
      TextView eventDetailStart = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailStart == null) {
        break missingId;
      }

      id = R.id.eventDetailStartLabel;
      TextView eventDetailStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailStartLabel == null) {
        break missingId;
      }

      id = R.id.eventDetailStartRow;
      TableRow eventDetailStartRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailStartRow == null) {
        break missingId;
      }

      id = R.id.eventDetailTitle;
      TextView eventDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailTitle == null) {
        break missingId;
      }

      id = R.id.separator;
      // The generic lookup is assigned to a plain View, so no type conversion can fail here,
      // unlike the typed lookups above.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // All fourteen children were found. The RelativeLayout cast is the last step, so a root of
      // another type throws ClassCastException only after every lookup has passed.
      return new EventDetailContentBinding((RelativeLayout) rootView, eventDetailBody,
          eventDetailDateTableLayout, eventDetailEnd, eventDetailEndLabel, eventDetailEndRow,
          eventDetailHeaderContainer, eventDetailPlace, eventDetailPlaceLabel, eventDetailPlaceRow,
          eventDetailStart, eventDetailStartLabel, eventDetailStartRow, eventDetailTitle,
          separator);
    }
    // Builds a readable name such as net.rd.android.membercentric:id/eventDetailEndRow from the
    // numeric ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing required view ends binding with this exception; no partially filled binding
    // escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
