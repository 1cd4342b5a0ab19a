/*
 * Detects the vendor system by reading a system property through a getprop child process, and
 * opens the vendor's per-app permission editor for this package. showXiaomiPermissionDialog only
 * reports button taps to the listeners it is given. Opening the editor is left to
 * goToXiaomiPermissions, which a positive listener can call. isMiuiWithApi28OrMore builds on
 * isMiUi, which builds on getSystemProperty.
 */
package com.syvolor.helpers.accessibility

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.syvolor.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class XiaomiPermissionHelper {
    companion object {
        /**
         * True when ro.miui.ui.version.name reads back non-blank, so an empty or whitespace-only
         * value counts as absent.
         */
        fun isMiUi(): Boolean {
            val miuiVersion = getSystemProperty("ro.miui.ui.version.name")
            return miuiVersion != null && !miuiVersion.isBlank()
        }

        /**
         * Also needs API 28 or newer, so API 27 with the property set gives false.
         */
        fun isMiuiWithApi28OrMore(): Boolean {
            return isMiUi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        }

        /**
         * Targets an explicit component in com.miui.securitycenter and passes this app's package
         * under extra_pkgname, so the editor opens on this app. Where that component does not
         * exist, startActivity throws ActivityNotFoundException.
         */
        fun goToXiaomiPermissions(activity: Activity) {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", activity.packageName)
            activity.startActivity(intent)
        }

        /**
         * Runs getprop as a child process and returns the first line of its output. An IOException
         * while starting or reading returns null. The finally block closes the reader on both
         * paths.
         */
        private fun getSystemProperty(propName: String): String? {
            val line: String
            var input: BufferedReader? = null
            try {
                val p: Process = Runtime.getRuntime().exec("getprop $propName")
                input = BufferedReader(InputStreamReader(p.inputStream), 1024)
                line = input.readLine()
                input.close()
            } catch (ex: IOException) {
                return null
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return line
        }

        fun showXiaomiPermissionDialog(
            activity: Activity,
            listenerPositive: DialogInterface.OnClickListener,
            listenerCancel: DialogInterface.OnClickListener
        ) {
            // Labels, title and message come from the application context's resources. The builder
            // takes the activity, so the dialog gets the activity's window and theme.
            val context =
                activity.applicationContext
            val builder = AlertDialog.Builder(activity)
            // Each button dismisses the dialog first, then forwards the same dialog and button
            // index to the caller's listener.
            builder.setPositiveButton(context.getString(R.string.open_settings)) { dialog, which ->
                dialog.dismiss()
                listenerPositive.onClick(dialog, which)
            }
            builder.setNegativeButton(context.getString(R.string.close)) { dialog, which ->
                dialog.dismiss()
                listenerCancel.onClick(dialog, which)
            }

            val dialog: AlertDialog = builder.create()
            dialog.setTitle(context.getString(R.string.xiaomi_permission_title))
            dialog.setMessage(context.getString(R.string.xiaomi_permission_message))
            dialog.show()
        }
    }
}
