package info.cyderen.picu.dialogs;

import android.app.Activity;
import android.widget.Toast;

import info.cyderen.picu.interfaces.Status;

/**
 * Shows a progress dialog with a title and message at once. Its status ends it, and tells the user
 * when the work failed.
 */
public class ProgressDialog {

    public Status status;

    public ProgressDialog(final Activity activity, String title, String message){
        final android.app.ProgressDialog dialog = android.app.ProgressDialog.show(activity, title, message);

        // PicU's helpers report from a background thread, so both callbacks post to the UI thread.
        status = new Status() {
            @Override
            public void success(Object object) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void failed(Object object) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "Failed, please try again", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
    }
}
