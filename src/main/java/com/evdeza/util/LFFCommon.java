/*
 * Copies plain text to the system clipboard.
 */
package com.evdeza.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class LFFCommon {

    //复制文字到剪贴板
    public static void ClipboardText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip, using the label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
