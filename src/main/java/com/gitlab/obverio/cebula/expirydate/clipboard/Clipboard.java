/*
 * Fetches the system clipboard service as an Optional, which is empty when the context is null or
 * the service is unavailable.
 */
package com.gitlab.obverio.cebula.expirydate.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

import java.util.Optional;

public class Clipboard {

    public static Optional<ClipboardManager> getClipboardManager(Context context) {
        return context == null ? Optional.empty() : Optional.ofNullable(context.getSystemService(Context.CLIPBOARD_SERVICE)).map(x -> (ClipboardManager) x);
    }
}
