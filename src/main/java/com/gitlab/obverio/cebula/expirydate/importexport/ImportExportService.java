/*
 * Moves all app data between the model stores and the system clipboard as JSON text. Export
 * snapshots the stores with AllData, puts the JSON on the clipboard as plain text and logs an
 * analytics event. Import reads the first clip item and parses it. Only after the user confirms in
 * a dialog does it replace the stores, run the OnDataImported callback and log an event. Every
 * outcome is reported with a short snackbar.
 */
package com.gitlab.obverio.cebula.expirydate.importexport;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.clipboard.Clipboard;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Optional;

public class ImportExportService {
    /**
     * Invoked once per confirmed import, after the stores have been replaced.
     */
    private final OnDataImported onDataImported;

    public ImportExportService(OnDataImported onDataImported) {
        this.onDataImported = onDataImported;
    }

    public void handleImportData(View view, Context context, FirebaseAnalytics firebaseAnalytics) {
        Optional<ClipboardManager> clipboardManager = Clipboard.getClipboardManager(context);
        // An empty Optional means no clipboard manager is available; nothing else is attempted
        // then.
        if (!clipboardManager.isPresent()) {
            showSnackbarWith("Can't access clipboard", view);
        } else {
            ClipData clip = clipboardManager.get().getPrimaryClip();
            // A missing clip, a clip with no items, or a first item without text all end in
            // "Nothing in clipboard". Only item 0 is read; any further items are ignored.
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                Optional<AllData> allData = AllData.fromJson(clip.getItemAt(0).getText().toString());
                if (!allData.isPresent()) {
                    showSnackbarWith("Unable to parse text from clipboard", view);
                } else {
                    // Parsing happens before the dialog, so unparseable text never prompts the
                    // user. The parsed bundle is captured by the lambda and applied only on the
                    // positive button; cancel discards it.
                    new AlertDialog.Builder(context)
                            .setTitle("Are you sure?")
                            .setMessage("This will erase all your current data and replace it with imported one")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("import", (dialog, which) -> {
                                // The stores are replaced before the callback runs, so the
                                // callback already sees the imported data.
                                allData.get().replaceCurrentData();
                                onDataImported.onDataImported();
                                FirebaseEvents.logAllDataImported(firebaseAnalytics);
                                showSnackbarWith("All data imported from clipboard", view);
                            })
                            .setNegativeButton("cancel", (dialog, which) -> {
                            })
                            .show();
                }
            } else {
                showSnackbarWith("Nothing in clipboard", view);
            }
        }
    }

    public void handleExportData(View view, Context context, FirebaseAnalytics firebaseAnalytics) {
        // The JSON is built before the clipboard check, so it is computed even when the clipboard
        // turns out to be unavailable.
        AllData allData = AllData.create();
        String jsonOfAllData = allData.toJson();

        Optional<ClipboardManager> clipboardManager = Clipboard.getClipboardManager(context);

        if (!clipboardManager.isPresent()) {
            showSnackbarWith("Can't access clipboard", view);
        } else {
            // The label is only clip metadata. The JSON text is what a later import reads back
            // from item 0.
            ClipData clip = ClipData.newPlainText("expiry dates data", jsonOfAllData);
            clipboardManager.get().setPrimaryClip(clip);
            FirebaseEvents.logAllDataExported(firebaseAnalytics);
            showSnackbarWith("All data exported to clipboard", view);
        }
    }

    private void showSnackbarWith(String text, View view) {
        Snackbar snackbar = Snackbar.make(view, text, BaseTransientBottomBar.LENGTH_SHORT);
        snackbar.setAnchorView(R.id.buttonAdd);
        snackbar.show();
    }

    /**
     * Implemented by the owner of this service. It is called from the dialog's button handler,
     * which runs on the UI thread.
     */
    public interface OnDataImported {
        void onDataImported();
    }

}
