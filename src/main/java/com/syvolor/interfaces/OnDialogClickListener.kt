/*
 * Callback pair for a dialog's positive and negative buttons, each given the dialog.
 */
package com.syvolor.interfaces

import android.app.Dialog

interface OnDialogClickListener {
    fun onPositiveButtonClick(dialog: Dialog)
    fun onNegativeButtonClick(dialog: Dialog)
}
