package net.rd.android.membercentric.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.FileAttachmentItemBinding;
import net.rd.android.membercentric.databinding.FragmentAttachmentManagerBinding;
import net.rd.android.membercentric.model.FileAttachmentDto;

/**
 * The files a compose screen will upload: pickFiles opens the device's file picker, each picked
 * file is listed with a delete button, and getAttachments hands the remaining ones to the upload.
 */
public class AttachmentManagerFragment extends BaseFragment {

    public static final String TAG = "AttachmentManagerFragment";
    private static final int REQUEST_PICK = 1;

    private FragmentAttachmentManagerBinding binding;
    private final ArrayList<FileAttachmentDto> attachments = new ArrayList<FileAttachmentDto>();
    private TextView countView;
    private String countLabel;

    //region Constructor

    /**
     * Adds the manager below the views of parent (given the id attachmentManager for it), or
     * returns the one the fragment manager already holds.
     */
    public static AttachmentManagerFragment attach(FragmentActivity activity, ViewGroup parent) {
        parent.setId(R.id.attachmentManager);
        AttachmentManagerFragment fragment = (AttachmentManagerFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AttachmentManagerFragment();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.attachmentManager, fragment, TAG).commit();
        }
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAttachmentManagerBinding.inflate(inflater, container, false);
        binding.textViewAttachmentsHeader.setText(R.string.LibraryAttachmentsHeader);
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addAttachment(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addAttachment(data.getData());
        }
        setUpView();
    }

    //endregion

    //region Attachments

    public ArrayList<FileAttachmentDto> getAttachments() {
        return attachments;
    }

    /** Shows the number of files on the view, as the label with "[n]" in it. */
    public void showCount(TextView view, String label) {
        countView = view;
        countLabel = label;
        setUpView();
    }

    /**
     * Opens the device's file picker; the picked files are added in onActivityResult.
     */
    public void pickFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            Log.e(TAG, "No file picker: " + e.getMessage());
        }
    }

    private void addAttachment(Uri uri) {
        String name = null;
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to read the file name: " + e.getMessage());
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        String mimeType = requireContext().getContentResolver().getType(uri);
        attachments.add(new FileAttachmentDto(uri, name != null ? name : "file", mimeType != null ? mimeType : "application/octet-stream"));
    }

    /**
     * One row per file under the header; the whole list is hidden while there is no file.
     */
    @Override
    public void setUpView() {
        if (binding == null) {
            return;
        }
        ViewGroup list = binding.linearLayoutAttachmentsContainer;
        list.removeViews(1, list.getChildCount() - 1);
        for (final FileAttachmentDto attachment : attachments) {
            FileAttachmentItemBinding row = FileAttachmentItemBinding.inflate(getLayoutInflater(), list, false);
            row.textViewFileName.setText(attachment.getFileName());
            row.buttonDelete.setOnClickListener(v -> {
                attachments.remove(attachment);
                setUpView();
            });
            list.addView(row.getRoot());
        }
        list.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        if (countView != null) {
            countView.setText(countLabel.replace("[n]", String.valueOf(attachments.size())));
        }
    }

    //endregion
}
