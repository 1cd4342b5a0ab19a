/*
 * Extension helpers that show an info message in an InfoDialog and strip wrapping quotes from a
 * string.
 */
package com.syvolor.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.syvolor.R

/**
 * Does nothing when the receiver is null. Otherwise a dialog that is already showing is dismissed,
 * then reused with the info title, the given message and a non-cancelable OK button, and shown
 * again. Exceptions thrown along the way are caught and dropped.
 */
fun InfoDialog?.showAlertDialog(message: String, context: Context) {
    val alertDialog = this
    try {
        if (alertDialog?.isShowing == true) {
            alertDialog.dismiss()
        }

        alertDialog?.apply {
            setTitle(context.getString(R.string.info))
            setMessage(message)
            setCancelable(false)
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            show()
        }

        // getButton returns null until the dialog has been shown, so the all-caps change must come
        // after show(). The ?. skips any button that comes back null.
        alertDialog?.apply {
            getButton(AlertDialog.BUTTON_NEGATIVE)?.isAllCaps = false
            getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
            getButton(AlertDialog.BUTTON_NEUTRAL)?.isAllCaps = false
        }
    }catch (e: Exception){}
}

/**
 * Trims, then removes at most one leading and one trailing double quote: "\"ab\"" becomes ab, and
 * an empty text or a lone quote becomes "".
 */
fun String.removeQuotes(): String {
    var text = this.trim()
    if (text.firstOrNull()?.toString() == "\"") {
        text = text.removeRange(0, 1)
    }

    if (text.lastOrNull()?.toString() == "\"") {
        text = text.removeRange(text.length - 1, text.length)
    }

    return text
}

fun updateResources() {
}
