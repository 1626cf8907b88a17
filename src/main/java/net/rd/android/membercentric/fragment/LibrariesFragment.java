/*
 * Builds a two-part list for the selected org: three fixed collection rows that expand in place to
 * show their documents, and one row per library. setUpView rebuilds all rows from the fields
 * libraries, openCollection and collectionDocuments. LoadTask fills those fields and calls
 * setUpView again. Library loads and collection loads are tracked as separate tasks: a libraries
 * load is not started while one runs, a new collection load replaces the previous one, and both
 * are cancelled on pause and restarted as needed on resume. Tapping a library or a document opens
 * another screen; documents are handed over through AppMgr.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.LibraryEntryDetailActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.LibrariesActivityBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Library;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.Organization;

import org.joda.time.DateTimeZone;

/**
 * The document collections (favorites, mine, latest) and the libraries of the selected org. A
 * collection row shows its documents below it; a library row opens its entries.
 */
public class LibrariesFragment extends BaseFragment {

    private static final String TAG = "LibrariesFragment";
    /**
     * The order here is the order of the collection rows. Each entry also picks the request in
     * LoadTask.doInBackground and the label in collectionLabel.
     */
    private static final String[] COLLECTIONS = {Constants.LIBRARY_COLLECTION_FAVORITE, Constants.LIBRARY_COLLECTION_MY, Constants.LIBRARY_COLLECTION_LATEST};
    /**
     * Limit passed to the "my" and "latest" document requests; the favorites request takes no
     * limit.
     */
    private static final int MAX_DOCUMENTS = 30;

    private LibrariesActivityBinding binding;
    /**
     * Null until the first successful libraries answer; an empty list means the org has none.
     */
    private List<Library> libraries;
    /** The collection whose documents are shown, or null. */
    private String openCollection;
    /**
     * Documents of openCollection, set back to null on each collection tap until that collection's
     * load answers.
     */
    private List<LibraryDocument> collectionDocuments;
    /**
     * At most one task of each kind is tracked; load replaces them and cancelTasks clears them.
     */
    private LoadTask librariesTask;
    private LoadTask collectionTask;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        binding = LibrariesActivityBinding.inflate(inflater, container, false);
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        // A refresh reloads the libraries and, when one is open, the open collection, both without
        // the modal dialog. Only the libraries answer stops the spinner.
        binding.ptrLayout.setOnRefreshListener(() -> {
            load(null, false);
            if (openCollection != null) {
                load(openCollection, false);
            }
        });
        binding.collectionsHeader.setText(R.string.LibraryCollectionsHeader);
        binding.collectionsHeader.setTextColor(org.getMainColor());
        binding.librariesHeader.setTextColor(org.getMainColor());

        setUpView();
        // The first load is modal: a loading dialog stays up until a LoadTask removes it.
        load(null, true);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // favorites and own documents may have changed on the detail or compose screens
        if (openCollection != null) {
            load(openCollection, false);
        }
        // the libraries' first load, if cancelled at pause, starts again; its dialog goes when it ends
        if (binding != null && libraries == null) {
            // load returns early while the libraries task from onCreateView is still running, so
            // first display does not send a second request.
            load(null, false);
        }
    }

    @Override
    public void onPause() {
        // Cancels both loads and stops the refresh spinner; onResume reloads whatever is still
        // missing.
        cancelTasks();
        super.onPause();
    }

    //endregion

    //region View

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();

        // Both containers are cleared and refilled on every call, so this is the single place
        // where the fields become rows.
        binding.collectionsItemsContainer.removeAllViews();
        for (final String collection : COLLECTIONS) {
            // Tapping the open collection closes it; tapping another opens it, redraws it without
            // documents, and loads them. Old documents are dropped first either way, so one
            // collection's documents never appear under another.
            addRow(inflater, binding.collectionsItemsContainer, collectionLabel(collection), null).setOnClickListener(v -> {
                collectionDocuments = null;
                if (collection.equals(openCollection)) {
                    openCollection = null;
                    setUpView();
                } else {
                    openCollection = collection;
                    setUpView();
                    load(collection, false);
                }
            });
            // Documents are listed only under the open collection and only after its answer. An
            // empty answer yields a single indented "no documents" row.
            if (collection.equals(openCollection) && collectionDocuments != null) {
                if (collectionDocuments.isEmpty()) {
                    indent(addRow(inflater, binding.collectionsItemsContainer, getString(R.string.LibraryNoDocuments), null));
                }
                for (int i = 0; i < collectionDocuments.size(); i++) {
                    final int idx = i;
                    LibraryDocument document = collectionDocuments.get(i);
                    // The posting time is shown in the device's time zone as abbreviated month,
                    // day and year, then 12-hour time with AM/PM. A missing time leaves the
                    // subtitle hidden.
                    String date = document.getPostedOn() == null ? null : document.getPostedOn().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a");
                    // Each row keeps its index, so openDocument can pass on the whole list along
                    // with the tapped position.
                    indent(addRow(inflater, binding.collectionsItemsContainer, document.getDocumentTitle(), date)).setOnClickListener(v -> openDocument(idx));
                }
            }
        }

        // before the first answer the header stays a plain title
        binding.librariesHeader.setText(libraries != null && libraries.isEmpty() ? R.string.LibrariesNoItems : R.string.LibrariesHeader);
        binding.librariesItemsContainer.removeAllViews();
        if (libraries != null) {
            for (final Library library : libraries) {
                // A count of exactly 1 uses the singular label. Any other count, zero included,
                // fills "[n]" in the plural template, so 7 entries puts "7" in place of "[n]".
                String count = library.getEntryCount() == 1 ? getString(R.string.CommunityLibraryCountLabelOne)
                        : getString(R.string.CommunityLibraryCountLabel).replace("[n]", String.valueOf(library.getEntryCount()));
                if (!TextUtils.isEmpty(library.getCommunityName())) {
                    // The community name, when present, follows the count after a middle dot.
                    count += " · " + library.getCommunityName();
                }
                addRow(inflater, binding.librariesItemsContainer, library.getLibraryName(), count).setOnClickListener(v -> openLibrary(library));
            }
        }
    }

    /**
     * Inflates one row into the container and returns it for the caller's click listener or
     * indent. A null subtitle hides the second line.
     */
    private View addRow(LayoutInflater inflater, LinearLayout container, String title, String subtitle) {
        View row = inflater.inflate(R.layout.libraries_list_item_entry_withseparator, container, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        TextView date = row.findViewById(R.id.date);
        date.setText(subtitle);
        date.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        row.setFocusable(true);
        container.addView(row);
        return row;
    }

    private View indent(View row) {
        // Adds 24 dp to the left padding, converted to pixels by the screen density (48 px at
        // density 2.0), and sets the other three sides to zero.
        row.setPadding(row.getPaddingLeft() + (int) (24 * getResources().getDisplayMetrics().density), 0, 0, 0);
        return row;
    }

    /**
     * Any value other than favorite or "my" is labelled as latest.
     */
    private String collectionLabel(String collection) {
        if (Constants.LIBRARY_COLLECTION_FAVORITE.equals(collection)) {
            return getString(R.string.LibraryCollectionFavorite);
        } else if (Constants.LIBRARY_COLLECTION_MY.equals(collection)) {
            return getString(R.string.LibraryCollectionMy);
        }
        return getString(R.string.LibraryCollectionLatest);
    }

    //endregion

    //region Navigation

    private void openLibrary(Library library) {
        // The host activity picks the entries screen from the "Fragment" extra. The other extras
        // describe the library for that screen and ask it to show the community.
        Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
        intent.putExtra("Fragment", Constants.FRAGMENT_LIBRARY_ENTRIES);
        intent.putExtra("Title", library.getLibraryName());
        intent.putExtra("LibraryKey", library.getLibraryKey());
        intent.putExtra("LibraryName", library.getLibraryName());
        intent.putExtra("LibraryDescription", library.getLibraryDescription());
        intent.putExtra("CommunityName", library.getCommunityName());
        intent.putExtra("CommunityKey", library.getCommunityKey());
        intent.putExtra("Entries", library.getEntryCount());
        intent.putExtra("ShowCommunity", true);
        startActivity(intent);
    }

    private void openDocument(int idx) {
        // A copy of the shown documents is stored in AppMgr, and the detail screen gets only the
        // index into it.
        getApplicationManager().setLibraryDocuments(new ArrayList<LibraryDocument>(collectionDocuments));
        Intent intent = new Intent(getActivity(), LibraryEntryDetailActivity.class);
        intent.putExtra("idx", idx);
        startActivity(intent);
    }

    //endregion

    //region Tasks

    /**
     * Loads the libraries (collection null) or the documents of a collection.
     */
    private void load(String collection, boolean asModal) {
        // A libraries load is skipped while another is running; collection loads have no such
        // check.
        if (getActivity() == null || (collection == null && librariesTask != null && librariesTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        // a newly opened collection replaces the one still loading
        if (collection != null && collectionTask != null) {
            collectionTask.cancel(true);
        }
        // The task is stored before it starts, so a cancel or a running check that comes right
        // after finds it.
        LoadTask task = new LoadTask(getActivity(), collection, asModal);
        if (collection == null) {
            librariesTask = task;
        } else {
            collectionTask = task;
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the fields lets the next load start fresh. The spinner is stopped here because a
     * cancelled AsyncTask does not reach onPostExecute.
     */
    protected void cancelTasks() {
        if (librariesTask != null) {
            librariesTask.cancel(true);
            librariesTask = null;
        }
        if (collectionTask != null) {
            collectionTask.cancel(true);
            collectionTask = null;
        }
        if (binding != null) {
            binding.ptrLayout.setRefreshing(false);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String collection;
        private final boolean asModal;
        /**
         * Initialized on the UI thread when the task is built, so doInBackground uses the org
         * selected at that moment.
         */
        private final Organization org = getApplicationManager().getSelectedOrg();

        LoadTask(Context context, String collection, boolean asModal) {
            this.context = context;
            this.collection = collection;
            this.asModal = asModal;
        }

        @Override
        protected void onPreExecute() {
            // Only loads started as modal show a dialog; refreshes and collection loads show none.
            if (asModal && getActivity() != null) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            NetworkManager nm = NetworkManager.getInstance();
            // Null asks for the library list. Favorites and "my" each have their own request, and
            // any other collection gets the latest documents.
            if (collection == null) {
                return nm.getLibraryList(context, org.getTenantCode(), org.getHlClientId());
            } else if (Constants.LIBRARY_COLLECTION_FAVORITE.equals(collection)) {
                return nm.getMyFavoriteLibraryDocuments(context, org.getTenantCode(), org.getHlClientId());
            } else if (Constants.LIBRARY_COLLECTION_MY.equals(collection)) {
                return nm.getMyLibraryDocuments(context, org.getTenantCode(), org.getHlClientId(), MAX_DOCUMENTS);
            }
            return nm.getLibraryDocuments(context, org.getTenantCode(), org.getHlClientId(), null, 0, MAX_DOCUMENTS);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            // The dialog is found by its tag and removed with commitAllowingStateLoss, so it
            // closes even after the activity has saved its state.
            LoadingDialog loading = (LoadingDialog) getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (loading != null && loading.getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
            }
            if (collection == null) {
                // Only libraries loads stop the spinner, even when a refresh also started a
                // collection load.
                binding.ptrLayout.setRefreshing(false);
            }

            if (response.success) {
                if (collection == null) {
                    libraries = (List<Library>) response.data;
                } else if (collection.equals(openCollection)) {
                    collectionDocuments = (List<LibraryDocument>) response.data;
                }
                setUpView();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Other failures are logged, and the server's message is shown, or a generic
                // message when none came.
                Log.e(TAG, "Loading " + (collection == null ? "libraries" : collection) + " failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
