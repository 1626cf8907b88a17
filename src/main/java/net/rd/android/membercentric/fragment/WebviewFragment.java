/*
 * Hosts a WebView for a caller-set url, keeps the url across recreation through saved state, and
 * decides for each link whether to stay inside. shouldOverrideUrlLoading keeps a destination in
 * the WebView when isInternalCommunityUrl accepts it against the https form of the organization's
 * community address, and sends an ACTION_VIEW intent otherwise. doUpdateVisitedHistory enables the
 * back callback only while the WebView has history, so on the first page back falls through to the
 * activity. The callback is tied to the view lifecycle and is dropped when the view is destroyed.
 */
package net.rd.android.membercentric.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.WebviewActivityBinding;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.ToolsKt;

/**
 * Shows a web page inside the main screen. Pages of the organization's community site stay in the
 * WebView and back steps through them; any other link opens outside the app.
 */
public class WebviewFragment extends BaseFragment {

    private static final String TAG = "WebviewFragment";

    /**
     * The page to load; set by the caller before the fragment is shown.
     */
    public String url;

    /**
     * Set in onCreateView; it stays null for the placeholder view, and setUpView checks for that.
     */
    private WebView webView;

    /**
     * Starts disabled and is enabled only while the last history update reported canGoBack.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            webView.goBack();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is lost when the fragment is recreated, so it is kept in the saved state.
        if (savedInstanceState != null && url == null) {
            url = savedInstanceState.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null || container == null) {
            return new View(getActivity());
        }

        WebviewActivityBinding binding = WebviewActivityBinding.inflate(inflater, container, false);
        webView = binding.webview;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String destination) {
                Organization org = getApplicationManager().getSelectedOrg();
                // Returning false lets the WebView load the community page itself.
                if (org != null && !TextUtils.isEmpty(org.getCommunityUrl()) && ToolsKt.INSTANCE.isInternalCommunityUrl(destination, "https://" + ToolsKt.INSTANCE.buildCommunityUrl(org.getCommunityUrl(), null, false))) {
                    return false;
                }
                try {
                    // A failure to start the activity, such as when no app handles the scheme, is
                    // logged and shown as a toast. The method returns true either way, so the
                    // WebView never loads an outside link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destination)));
                } catch (Exception e) {
                    Log.e(TAG, "Unable to open " + destination + ": " + e.getMessage());
                    Toast.makeText(view.getContext(), getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String visited, boolean isReload) {
                super.doUpdateVisitedHistory(view, visited, isReload);
                // Checked again on every history change, including reloads.
                backCallback.setEnabled(view.canGoBack());
            }
        });

        setUpView();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MainActivity closes the drawer first and then lets back step through the pages.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    @Override
    public void setUpView() {
        if (webView == null) {
            return;
        }
        // An empty or null url loads nothing and only shows the error toast.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("url", url);
    }
}
