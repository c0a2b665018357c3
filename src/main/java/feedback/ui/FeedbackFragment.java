/*
 * Kept by FeedbackDialogs as one fragment per activity, found by type or else added under a tag.
 * It owns activity-result launchers so feedback dialogs can open the system document picker and
 * get back the chosen Uri. onCreate registers the launchers through a new ActivityResultHelper,
 * and onDestroy unregisters them. Between those two calls launchContent starts a picker; before or
 * after them it returns false.
 */
package feedback.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FeedbackFragment extends Fragment {

    private ActivityResultHelper resultHelper;

    static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false and launches nothing when no helper exists. Otherwise it opens the document
     * picker filtered to mimeType.
     */
    public boolean launchContent(String mimeType, androidx.activity.result.ActivityResultCallback<Uri> callback, Runnable permissionRequest) {
        if (resultHelper == null) return false;
        resultHelper.launchDocument(mimeType, callback, permissionRequest);
        return true;
    }

    public boolean pickImage(Context context, ActivityResultCallback<Uri> callback, Runnable permissionRequest) {
        return launchContent("image/*", callback, permissionRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Releases the launchers of any earlier helper before registering new ones, so each
        // instance keeps a single registered set.
        if (resultHelper != null) {
            resultHelper.unregisterLaunchers();
            resultHelper = null;
        }
        resultHelper = new ActivityResultHelper(this);
    }

    @Override
    public void onDestroy() {
        if (resultHelper != null) {
            resultHelper.unregisterLaunchers();
        }
        resultHelper = null;
        super.onDestroy();
    }

    /**
     * Acts as the result callback for both the content and document launchers. Each Uri goes to
     * the callback stored by the latest launchDocument call.
     */
    private static class ActivityResultHelper
            implements androidx.activity.result.ActivityResultCallback {
        androidx.activity.result.ActivityResultCallback resultCallback;
        private final ActivityResultLauncher permissionLauncher;
        private final ActivityResultLauncher contentLauncher;
        private final ActivityResultLauncher documentLauncher;
        Consumer consumer;

        public ActivityResultHelper(Fragment fragment) {
            permissionLauncher = fragment
                    .registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                            this::onPermissionResult);
            contentLauncher = fragment
                    .registerForActivityResult(new ActivityResultContracts.GetContent(), this);
            documentLauncher = fragment
                    .registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
        }

        private void onPermissionResult(Boolean isGranted) {
            if (consumer == null) return;
            consumer.accept(isGranted);
        }

        private void unregisterLaunchers() {
            permissionLauncher.unregister();
            contentLauncher.unregister();
            documentLauncher.unregister();
        }

        /**
         * The MIME type is wrapped in a one-element array, the input OpenDocument takes. Because
         * the callback lives in one field, a second launch before the first returns sends both
         * results to the newer callback.
         */
        public void launchDocument(String type, androidx.activity.result.ActivityResultCallback callback, Runnable permissionRequest) {
            resultCallback = Objects.requireNonNull(callback);
            String[] types = {type};
            documentLauncher.launch(types);
        }

        /**
         * uri is null when the picker closes without a choice, and it is passed on unchanged.
         */
        public void onUriResult(Uri uri) {
            if (resultCallback == null) return;
            resultCallback.onActivityResult(uri);
        }

        @Override
        public void onActivityResult(Object result) {
            this.onUriResult((Uri) result);
        }
    }
}
