/*
 * Shows an explanation styled with the selected organization's colors, name and logo, and asks the
 * launcher to pin a shortcut when the button is pressed. onCreateView inflates the binding and
 * calls setUpView to fill it. createShortcut later reads whatever image setUpView has loaded into
 * the logo view, so the icon depends on whether that load has finished.
 */
package net.rd.android.membercentric.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.LoaderActivity;
import net.rd.android.membercentric.databinding.OrgShortcutInfoBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * Explains the home screen shortcut and pins one for the selected organization. The shortcut
 * starts LoaderActivity with the organization's tenant code.
 */
public class OrgShortcutInfoFragment extends BaseFragment {

    /**
     * Null when the placeholder view was returned; setUpView checks this.
     */
    private OrgShortcutInfoBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        // Returns an empty View when anything is missing, leaving binding null.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        binding = OrgShortcutInfoBinding.inflate(inflater, container, false);
        // The listener keeps the organization read here, so the shortcut is for the organization
        // that was selected when the view was built.
        binding.createShortcut.setOnClickListener(v -> createShortcut(org));

        setUpView();

        return binding.getRoot();
    }

    @Override
    public void setUpView() {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || binding == null || org == null) {
            return;
        }

        binding.backgroundColor.setBackgroundColor(org.getBackgroundColor());
        binding.title.setText(org.getLongName());
        // Puts the long name in place of the "[orgName]" token in the string resource.
        binding.body.setText(getString(R.string.OrgShortcutInfoBody).replace("[orgName]", org.getLongName()));
        // SRC_ATOP tints the button's own background with the highlight color and keeps its shape.
        binding.createShortcut.getBackground().setColorFilter(org.getHighlightColor(), PorterDuff.Mode.SRC_ATOP);

        if (!TextUtils.isEmpty(org.getLogoUrl())) {
            // Loads asynchronously, so binding.image may still be empty when the button is
            // pressed.
            PicassoHttp.getInstance(getActivity()).load(org.getLogoUrl()).into(binding.image);
        } else {
            binding.image.setImageResource(R.mipmap.ic_launcher);
        }
    }

    private void createShortcut(Organization org) {
        // A launcher without pin support gets a toast and no request is made.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.ErrorShortcutsNotSupported), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), LoaderActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("TenantCode", org.getTenantCode());
        // NEW_TASK together with CLEAR_TASK starts LoaderActivity in a fresh task, clearing any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The logo shown on this screen becomes the icon; the app icon stands in until it has loaded.
        Drawable logo = binding.image.getDrawable();
        IconCompat icon = logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap() != null
                ? IconCompat.createWithBitmap(((BitmapDrawable) logo).getBitmap())
                : IconCompat.createWithResource(getActivity(), R.mipmap.ic_launcher);

        // Falls back to the long name when the short name is null or empty.
        String shortName = TextUtils.isEmpty(org.getShortName()) ? org.getLongName() : org.getShortName();
        // The id is the prefix plus the tenant code, so pinning twice for one organization reuses
        // the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getActivity(), Constants.PINNED_SHORTCUT_PREFIX + org.getTenantCode())
                .setShortLabel(shortName)
                .setLongLabel(org.getLongName())
                .setIcon(icon)
                .setIntent(intent)
                .build();

        // A false result means the request could not be made, and it gets the same toast as
        // missing support.
        if (!ShortcutManagerCompat.requestPinShortcut(getActivity(), shortcut, null)) {
            Toast.makeText(getActivity(), getString(R.string.ErrorShortcutsNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
}
