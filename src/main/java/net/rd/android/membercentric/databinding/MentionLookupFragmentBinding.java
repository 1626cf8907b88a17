/*
 * Wraps the mention_lookup_fragment layout: a LinearLayout root with a ListView and an EditText
 * below it. inflate builds the tree and calls bind, which requires both children and throws a
 * NullPointerException naming the first one absent.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class MentionLookupFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView mentionSearchResultsListView;

  @NonNull
  public final EditText searchText;

  /**
   * Private, so instances come only through bind.
   */
  private MentionLookupFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView mentionSearchResultsListView, @NonNull EditText searchText) {
    this.rootView = rootView;
    this.mentionSearchResultsListView = mentionSearchResultsListView;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the root has no container layout parameters.
   */
  @NonNull
  public static MentionLookupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MentionLookupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here. Attaching happens below only when
    // attachToParent is true, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.mention_lookup_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MentionLookupFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    int id;
    // The list is looked up before the text field, so if both are absent the message names the
    // list's id.
    missingId: {
      id = R.id.mentionSearchResultsListView;
      ListView mentionSearchResultsListView = ViewBindings.findChildViewById(rootView, id);
      if (mentionSearchResultsListView == null) {
        break missingId;
      }

      id = R.id.searchText;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      return new MentionLookupFragmentBinding((LinearLayout) rootView,
          mentionSearchResultsListView, searchText);
    }
    // getResourceName gives the package:type/entry form of the id, so the message identifies the
    // view by its layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
