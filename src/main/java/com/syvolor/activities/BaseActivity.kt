/*
 * Gives the activities that extend it shared helpers: a logger tagged with the subclass name, a
 * blocking progress loader, keyboard hiding, an info message dialog and a two-button confirm
 * dialog. showAllowNotificationDialog builds on showDefaultDialog, and its positive button leads
 * to openNotificationSettings. openNotificationSettings picks a settings intent by platform
 * version. The loader keeps one ProgressDialog in a field so that a later call can dismiss it, so
 * subclasses call showLoader(true) and showLoader(false) in pairs.
 */
package com.syvolor.activities

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.syvolor.R
import com.syvolor.interfaces.OnDialogClickListener
import com.syvolor.utils.InfoDialog
import com.syvolor.utils.Logger
import com.syvolor.utils.removeQuotes
import com.syvolor.utils.showAlertDialog

abstract class BaseActivity : AppCompatActivity() {
    /**
     * The tag is the runtime subclass name, so each screen logs under its own name rather than
     * under BaseActivity.
     */
    val logger = Logger.withTag(javaClass.simpleName)
    private lateinit var progressDialog: ProgressDialog

    /**
     * Any failure while building or showing the dialog is logged and swallowed, so callers never
     * see an exception from this call.
     */
    fun showAlertDialogMessage(message: String) {
        try {
            logger.log("show message: $message")
            InfoDialog(this).showAlertDialog(message, this)
        } catch (e: Exception) {
            logger.logException(e)
        }
    }

    fun removeFirstAndLAstQuotes(text: String): String {
        return text.removeQuotes()
    }

    /**
     * Hides the keyboard in both cases. A true call dismisses any dialog already held before
     * creating a new one, so repeated true calls leave only one visible. A false call before any
     * true call does nothing because of the isInitialized check.
     */
    protected fun showLoader(show: Boolean) {
        hideKeyboard()
        if (show) {
            if (::progressDialog.isInitialized) progressDialog.dismiss()
            progressDialog = ProgressDialog(this, R.style.NewDialog)
            progressDialog.show()
            // Not cancelable, so the back key cannot remove it; only a later showLoader call
            // dismisses it.
            progressDialog.setCancelable(false)
            progressDialog.isIndeterminate = true
        } else if (::progressDialog.isInitialized)
            progressDialog.dismiss()
    }

    protected fun hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done.
        val view = currentFocus
        if (view != null) {
            val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            keyboard?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Open so that subclasses can change the text or the flow. The negative button only dismisses
     * the dialog, and the positive button calls openNotificationSettings.
     */
    protected open fun showAllowNotificationDialog() {
        val text = getString(R.string.xiaomi_notification_settings_message)
        val title = getString(R.string.xiaomi_notification_settings_title)
        val negativeText = getString(R.string.cancel)
        val positiveText = getString(R.string.open_settings)
        showDefaultDialog(
            text,
            title,
            positiveText,
            negativeText,
            object : OnDialogClickListener {
                override fun onPositiveButtonClick(dialog: Dialog) {
                    openNotificationSettings()
                }

                override fun onNegativeButtonClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * Picks the intent by SDK level: 26 and up use the package extra from Settings, 21 to 25 use
     * the same action with app_package and app_uid extras, and older levels fall back to the app
     * details screen through a package: URI. If no activity handles the intent, startActivity
     * throws ActivityNotFoundException, and nothing here catches it.
     */
    protected open fun openNotificationSettings() {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0 or higher
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // between android 5.0 and 7.1
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            // android 4.4 and less
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
        }
        startActivity(intent)
    }

    /**
     * Buttons are set on the created dialog instead of on the builder, so the listener receives
     * the AlertDialog itself; the callback's dialog and which arguments are ignored. The title may
     * be null, and the dialog is not cancelable, so the user must press one of the two buttons.
     */
    protected open fun showDefaultDialog(
        message: String,
        title: String?,
        positiveButtonText: String,
        negativeButtonText: String,
        onDialogClickListener: OnDialogClickListener
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        val alert = builder.create()
        alert.setButton(
            AlertDialog.BUTTON_POSITIVE,
            positiveButtonText
        ) { dialog, which ->
            onDialogClickListener.onPositiveButtonClick(alert)
        }
        alert.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            negativeButtonText
        ) { dialog, which ->
            onDialogClickListener.onNegativeButtonClick(alert)
        }
        alert.show()
    }

}
