/*
 * Shows the library documents handed over by the app manager as swipeable pages, starting at the
 * "idx" extra, after dropping the entries screen's "load more" placeholder. Showing a page for the
 * first time starts one full fetch of that document. The fetched set keeps a position from being
 * fetched twice. Each favorite, recommend, comment or link action runs in a DocumentTask that
 * calls the server, then fetches the document again. The task then replaces that position's entry
 * in documents and rebinds the page's view if the pager still holds it. The tasks list lets
 * cancelTasks stop pending work and clear those positions from fetched so they load again when
 * shown.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.LibraryEntryCommentBinding;
import net.rd.android.membercentric.databinding.LibraryEntryDetailActivityBinding;
import net.rd.android.membercentric.databinding.LibraryEntryRelatedlinkBinding;
import net.rd.android.membercentric.databinding.PagerBinding;
import net.rd.android.membercentric.model.LibraryComment;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryFile;
import net.rd.android.membercentric.model.LibraryRelatedLink;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

import org.joda.time.DateTimeZone;

/**
 * Swipeable details of the library documents in AppMgr.getLibraryDocuments(), starting at the
 * extra "idx". Each page is loaded in full when shown and offers favorite, recommend, comments and
 * related links.
 */
public class LibraryEntryDetailActivity extends BaseActivity {

    private static final String TAG = "LibraryEntryDetail";
    /**
     * Document key of the placeholder entry that onCreate leaves out of documents.
     */
    private static final String LOAD_MORE = "_LOADMORE";
    /**
     * Menu item ids, matched in onOptionsItemSelected.
     */
    private static final int MENU_FAVORITE = 1;
    private static final int MENU_RECOMMEND = 2;

    /**
     * Each value maps to one NetworkManager call in doInBackground; a null action means the task
     * only reloads the document.
     */
    private enum Action { FAVORITE_ADD, FAVORITE_REMOVE, RECOMMEND_ADD, RECOMMEND_REMOVE, COMMENT_ADD, COMMENT_EDIT, COMMENT_DELETE, LINK_ADD, LINK_DELETE }

    /**
     * Receives the trimmed, non-empty text entered in promptForText.
     */
    private interface TextListener {
        void onText(String text);
    }

    /**
     * Local copy indexed by pager position; onPostExecute replaces entries in place, so positions
     * never shift while the screen is open.
     */
    private final List<LibraryDocument> documents = new ArrayList<LibraryDocument>();
    /**
     * Binding for each position the pager currently holds, put in instantiateItem and removed in
     * destroyItem; bindPage does nothing for positions missing here.
     */
    private final SparseArray<LibraryEntryDetailActivityBinding> pages = new SparseArray<LibraryEntryDetailActivityBinding>();
    /** Positions loaded in full, or loading. */
    private final Set<Integer> fetched = new HashSet<Integer>();
    /**
     * DocumentTasks not yet finished; onPostExecute removes its own task, cancelTasks cancels the
     * rest.
     */
    private final List<DocumentTask> tasks = new ArrayList<DocumentTask>();
    private ViewPager pager;
    private Organization org;
    /**
     * Compared by isSelf to decide which delete and edit controls are shown.
     */
    private String selfContactKey;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built in code: the toolbar on top and the pager below with height 0 and
        // weight 1, so the pager fills the remaining height.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, root, false);
        root.addView(toolbar);
        PagerBinding pagerBinding = PagerBinding.inflate(getLayoutInflater());
        root.addView(pagerBinding.getRoot(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);

        // Every page uses the org's colors and tenant code, so without a selected org the screen
        // closes at once.
        org = getAppMgr().getSelectedOrg();
        if (org == null) {
            finish();
            return;
        }
        setUpActionBar(getSupportActionBar(), null, org.getMainColor());
        selfContactKey = PreferencesManager.getSelfContactKey(this, org.getTenantCode());

        // the list may end with the entries screen's "load more" placeholder
        for (LibraryDocument document : getAppMgr().getLibraryDocuments()) {
            if (!LOAD_MORE.equals(document.getDocumentKey())) {
                documents.add(document);
            }
        }
        int idx = getIntent().getIntExtra("idx", 0);
        // With three real documents, idx 3 or -1 fails this check and the screen closes with a
        // toast instead of opening an empty pager.
        if (idx < 0 || idx >= documents.size()) {
            Toast.makeText(this, R.string.ErrorUnableToLoad, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        pager = pagerBinding.pager;
        pager.setAdapter(new PagesAdapter());
        // The listener is added after the initial item is set, so no page-selected event fires
        // here; onResume calls showPage for the first page.
        pager.setCurrentItem(idx, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pager stays null when onCreate returned early.
        if (pager != null) {
            showPage(pager.getCurrentItem());
        }
    }

    @Override
    protected void cancelTasks() {
        for (DocumentTask task : tasks) {
            task.cancel(true);
            // Clearing the position lets the next showPage fetch it again, since the cancelled
            // task will never store its result.
            fetched.remove(task.pos);
        }
        tasks.clear();
    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items reflect the current document's flags; showPage and a reload of the current
        // page call invalidateOptionsMenu to rebuild them.
        LibraryDocument document = pager == null ? null : documents.get(pager.getCurrentItem());
        if (document != null) {
            menu.add(0, MENU_FAVORITE, 0, document.isFavorite() ? R.string.LibraryRemoveFavorite : R.string.LibraryAddFavorite);
            menu.add(0, MENU_RECOMMEND, 0, document.isRecommendedByUser() ? R.string.RemoveRecommendation : R.string.Recommend);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        int pos = pager.getCurrentItem();
        LibraryDocument document = documents.get(pos);
        if (item.getItemId() == MENU_FAVORITE) {
            // The action toggles the current state: a favorite document is removed from favorites,
            // any other is added.
            run(pos, document.isFavorite() ? Action.FAVORITE_REMOVE : Action.FAVORITE_ADD, document.getDocumentKey(), null);
            return true;
        } else if (item.getItemId() == MENU_RECOMMEND) {
            run(pos, document.isRecommendedByUser() ? Action.RECOMMEND_REMOVE : Action.RECOMMEND_ADD, document.getDocumentKey(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Pages

    private void showPage(int pos) {
        getSupportActionBar().setTitle(documents.get(pos).getDocumentTitle());
        invalidateOptionsMenu();
        // Set.add returns false when the position is already present, so a page loads once unless
        // a failed load or cancelTasks removed it.
        if (fetched.add(pos)) {
            run(pos, null, null, null);
        }
    }

    /**
     * Fills one page's views from documents; runs when the pager creates the page and again after
     * each reload of that position.
     */
    private void bindPage(final int pos) {
        LibraryEntryDetailActivityBinding b = pages.get(pos);
        if (b == null) {
            return;
        }
        final LibraryDocument document = documents.get(pos);

        loadPhoto(b.photo, document.getCreatedByPictureUrl(), document.isCreatedByCompany());
        b.authorName.setText(document.getCreatedByDisplayName());
        // Shown in the device time zone as abbreviated month, day, year, then hour, minutes and
        // AM/PM; empty when there is no posted date.
        b.date.setText(document.getPostedOn() == null ? "" : document.getPostedOn().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
        b.descriptionTitle.setText(document.getDocumentTitle());
        b.descriptionTitle.setTextColor(org.getMainColor());
        // A count of exactly 1 uses the singular string; any other count, 0 included, replaces
        // "[n]" in the plural one, e.g. 4 gives the label with "4".
        String recommendations = document.getRecommendationCount() == 1 ? getString(R.string.RecommendationCountLabelOne)
                : getString(R.string.RecommendationCountLabel).replace("[n]", String.valueOf(document.getRecommendationCount()));
        // A favorite document gets the favorite mark appended after a middle dot.
        b.descriptionRecommendations.setText(document.isFavorite() ? recommendations + " · " + getString(R.string.LibraryFavoriteMark) : recommendations);
        b.descriptionContent.setAutoLinkMask(getAppMgr().getAutoLinkMask());
        b.descriptionContent.setText(TextUtils.isEmpty(document.getDescription()) ? "" : Tools.convertHtml(document.getDescription()));

        List<LibraryFile> files = document.getFiles();
        b.attachmentsContainer.setVisibility(files == null || files.isEmpty() ? View.GONE : View.VISIBLE);
        b.attachmentsHeader.setText(R.string.LibraryAttachmentsHeader);
        // Rows are cleared first so rebinding after a reload does not add duplicates; the same
        // holds for links and comments below.
        b.attachmentsItemsContainer.removeAllViews();
        if (files != null) {
            for (final LibraryFile file : files) {
                // Attachments reuse the related-link row, inflated straight into the container,
                // with its delete button hidden.
                LibraryEntryRelatedlinkBinding row = LibraryEntryRelatedlinkBinding.inflate(getLayoutInflater(), b.attachmentsItemsContainer, true);
                row.label.setText(file.getFileName());
                row.delete.setVisibility(View.GONE);
                row.getRoot().setOnClickListener(v -> {
                    // Any exception while opening the download URL, such as no app to handle it,
                    // ends in a toast instead of a crash.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getDownloadUrl())));
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.ErrorUnableToLoadURL, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        List<LibraryRelatedLink> links = document.getRelatedLinks();
        // With no links list the header shows a count of 0.
        b.relatedLinksHeader.setText(getString(R.string.RelatedLinksCountLabel).replace("[n]", String.valueOf(links == null ? 0 : links.size())));
        b.relatedLinksItemsContainer.removeAllViews();
        if (links != null) {
            for (final LibraryRelatedLink link : links) {
                LibraryEntryRelatedlinkBinding row = LibraryEntryRelatedlinkBinding.inflate(getLayoutInflater(), b.relatedLinksItemsContainer, true);
                row.label.setText(link.getUrl());
                row.getRoot().setOnClickListener(v -> openWebResource(org, link.getUrl(), null));
                // the contributor or the document's author may remove a link
                row.delete.setVisibility(isSelf(link.getContributorContactKey()) || isSelf(document.getCreatedByContactKey()) ? View.VISIBLE : View.GONE);
                // After confirmation the link is deleted by its key and the task then reloads the
                // document, which drops the row.
                row.delete.setOnClickListener(v -> confirmDelete(() -> run(pos, Action.LINK_DELETE, link.getRelatedLinkKey(), null)));
            }
        }

        List<LibraryComment> comments = document.getComments();
        b.commentsHeader.setText(getString(R.string.CommentsCountLabel).replace("[n]", String.valueOf(comments == null ? 0 : comments.size())));
        b.commentsItemsContainer.removeAllViews();
        if (comments != null) {
            for (final LibraryComment comment : comments) {
                LibraryEntryCommentBinding row = LibraryEntryCommentBinding.inflate(getLayoutInflater(), b.commentsItemsContainer, true);
                loadPhoto(row.icon, comment.getAuthorPictureUrl(), comment.isAuthorCompany());
                row.authorName.setText(comment.getAuthorDisplayName());
                // Shown as time elapsed since creation rather than as a date.
                row.date.setText(DateTimeUtils.getInstance(this).getTimeDiffString(comment.getCreatedOn().getMillis(), false));
                row.body.setText(Tools.convertHtml(comment.getCommentBody()));
                // Only the comment's own author gets the edit and delete buttons.
                int own = isSelf(comment.getAuthorContactKey()) ? View.VISIBLE : View.GONE;
                row.edit.setVisibility(own);
                row.delete.setVisibility(own);
                // The dialog starts with the current body; the edited text is sent with the
                // comment's key.
                row.edit.setOnClickListener(v -> promptForText(R.string.EditCommentTitle, comment.getCommentBody(), false,
                        text -> run(pos, Action.COMMENT_EDIT, comment.getCommentKey(), text)));
                row.delete.setOnClickListener(v -> confirmDelete(() -> run(pos, Action.COMMENT_DELETE, comment.getCommentKey(), null)));
            }
        }
    }

    private boolean isSelf(String contactKey) {
        // An empty key never matches; otherwise keys match ignoring case.
        return !TextUtils.isEmpty(contactKey) && contactKey.equalsIgnoreCase(selfContactKey);
    }

    private void loadPhoto(RoundedImageView view, String url, boolean isCompany) {
        // A literal "null" string counts as no picture, like a null or empty URL.
        if (url != null && url.length() > 0 && !url.equals("null")) {
            // company logos are shown whole in a square, people cropped to a circle
            view.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            view.setOval(!isCompany);
            // nophoto is shown while Picasso loads the image.
            Picasso.with(this).load(url).placeholder(R.drawable.nophoto).into(view);
        } else {
            view.setImageResource(R.drawable.nophoto);
        }
    }

    private void promptForText(int title, String initial, boolean isUrl, final TextListener listener) {
        final EditText input = new EditText(this);
        // URL input for related links; multi-line text with capitalized sentences for comments.
        input.setInputType(isUrl ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setText(initial);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is trimmed, and blank input closes the dialog without calling the
                    // listener.
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        listener.onText(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows a confirm dialog and runs onYes only when OK is pressed.
     */
    private void confirmDelete(final Runnable onYes) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.DeleteConfirmMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onYes.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object is the binding returned by instantiateItem, so the view matches its
            // root.
            return view == ((LibraryEntryDetailActivityBinding) object).getRoot();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final LibraryEntryDetailActivityBinding b = LibraryEntryDetailActivityBinding.inflate(getLayoutInflater(), container, false);
            container.addView(b.getRoot());
            // The binding is registered before bindPage, which looks it up in pages.
            pages.put(position, b);

            b.fabAddComment.setIcon(android.R.drawable.ic_menu_edit);
            b.fabAddComment.setTitle(getString(R.string.AddCommentTitle));
            b.fabAddRelated.setIcon(android.R.drawable.ic_menu_add);
            b.fabAddRelated.setTitle(getString(R.string.AddRelatedLinkTitle));
            // Both buttons take the org's highlight color, with a darkened shade when pressed.
            for (com.getbase.floatingactionbutton.FloatingActionButton button : new com.getbase.floatingactionbutton.FloatingActionButton[] {b.fabAddComment, b.fabAddRelated}) {
                button.setColorNormal(org.getHighlightColor());
                button.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
            }
            b.fabAddComment.setOnClickListener(v -> {
                b.fab.collapse();
                // The document is read from documents when the text arrives, not when the page was
                // created.
                promptForText(R.string.AddCommentTitle, null, false, text -> run(position, Action.COMMENT_ADD, documents.get(position).getDocumentKey(), text));
            });
            b.fabAddRelated.setOnClickListener(v -> {
                b.fab.collapse();
                promptForText(R.string.AddRelatedLinkTitle, null, true, text -> run(position, Action.LINK_ADD, documents.get(position).getDocumentKey(), text));
            });

            // Binds whatever documents holds now; the full document arrives later through
            // showPage's fetch and onPostExecute.
            bindPage(position);
            return b;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((LibraryEntryDetailActivityBinding) object).getRoot());
            // Once removed, a reload for this position only updates documents, and the next
            // instantiateItem binds the new data.
            pages.remove(position);
        }
    }

    //endregion

    //region Tasks

    /**
     * Runs an action (null only reloads) on the document at pos, then reloads that document.
     */
    private void run(int pos, Action action, String key, String text) {
        // The task takes the document key now and stores its result at pos; the application
        // context is handed to the network calls.
        DocumentTask task = new DocumentTask(getApplicationContext(), pos, documents.get(pos).getDocumentKey(), action, key, text);
        tasks.add(task);
        // Run on the thread pool so several tasks can run concurrently instead of one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs one Action, or none, against the server, then fetches the document and hands the result
     * to the UI thread.
     */
    private class DocumentTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final int pos;
        private final String documentKey;
        private final Action action;
        private final String key;
        private final String text;

        DocumentTask(Context context, int pos, String documentKey, Action action, String key, String text) {
            this.context = context;
            this.pos = pos;
            this.documentKey = documentKey;
            this.action = action;
            this.key = key;
            this.text = text;
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            NetworkManager nm = NetworkManager.getInstance();
            String tc = org.getTenantCode();
            String clientId = org.getHlClientId();
            NetworkResponse response = null;
            // When the action fails, its response is returned and no reload is made.
            if (action != null) {
                switch (action) {
                    case FAVORITE_ADD: response = nm.addLibraryDocumentToFavorites(context, tc, clientId, key); break;
                    case FAVORITE_REMOVE: response = nm.removeLibraryDocumentFromFavorites(context, tc, clientId, key); break;
                    case RECOMMEND_ADD: response = nm.addLibraryDocumentRecommendation(context, tc, clientId, key); break;
                    case RECOMMEND_REMOVE: response = nm.removeLibraryDocumentRecommendation(context, tc, clientId, key); break;
                    case COMMENT_ADD: response = nm.createLibraryComment(context, tc, clientId, key, text); break;
                    case COMMENT_EDIT: response = nm.editLibraryComment(context, tc, clientId, key, text); break;
                    case COMMENT_DELETE: response = nm.deleteLibraryComment(context, tc, clientId, key); break;
                    case LINK_ADD: response = nm.createLibraryRelatedLink(context, tc, clientId, key, text); break;
                    case LINK_DELETE: response = nm.deleteLibraryRelatedLink(context, tc, clientId, key); break;
                }
                if (!response.success) {
                    return response;
                }
            }
            // On success the response's data holds the document, which onPostExecute stores.
            return nm.getLibraryDocument(context, tc, clientId, documentKey);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // The task leaves the tasks list even when the screen is finishing.
            tasks.remove(this);
            if (isFinishing()) {
                return;
            }
            // Only a successful response carrying a LibraryDocument replaces the entry; title and
            // menu are refreshed only when that page is still current.
            if (response.success && response.data instanceof LibraryDocument) {
                documents.set(pos, (LibraryDocument) response.data);
                bindPage(pos);
                if (pos == pager.getCurrentItem()) {
                    getSupportActionBar().setTitle(documents.get(pos).getDocumentTitle());
                    invalidateOptionsMenu();
                }
                return;
            }
            if (action == null) {
                // A failed plain load frees the position so the next showPage tries again; a
                // failed action leaves fetched unchanged.
                fetched.remove(pos);
            }
            // Invalid-credential and expired-session messages lead to the login prompt; any other
            // failure is logged and toasted, with a generic text when there is no message.
            if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                promptForLogin(LibraryEntryDetailActivity.this);
            } else {
                Log.e(TAG, "Library document " + (action == null ? "load" : action.name()) + " failed: " + response.message);
                Toast.makeText(LibraryEntryDetailActivity.this, response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
