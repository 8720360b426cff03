/*
 * Shows one alert dialog whose title and message come from the launching intent's extras, and ends
 * the activity once that dialog is closed.
 */
package org.altaren.android.buienalarm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import org.altaren.android.buienalarm.R;

public class DialogActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // When there is no title extra, the psa string resource is used, so the dialog always has
        // a title.
        if (title == null) {
            title = getString(R.string.psa);
        }
        // Without a content extra no dialog is built and nothing here calls finish, so the
        // activity stays open with nothing shown.
        if (content != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Dismissing fires the dismiss listener below, and that listener is what
                    // finishes the activity.
                    dialogInterface.dismiss();
                }
            });
            // Back press or a touch outside cancels the dialog, and the activity is finished here
            // too.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }
}
