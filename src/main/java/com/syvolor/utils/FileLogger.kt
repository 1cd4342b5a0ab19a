/*
 * Turns network requests, responses and Volley errors into one-line messages and passes each to
 * log. init returns at once when loggingInited is set. The private helpers check the external
 * storage state, and report a string resource either as a short Toast or as an error in Logcat.
 */
package com.syvolor.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.android.volley.VolleyError
import java.io.UnsupportedEncodingException
import java.util.HashMap
import kotlin.text.Charsets
import org.json.JSONObject

class FileLogger {

    companion object {
        /**
         * 1024 * 1024 * 1024 = 1,073,741,824 bytes, and the L makes the product a Long.
         */
        private const val MAX_TOTAL_SIZE = 1024 * 1024 * 1024L // approximation to a gigabyte
        /**
         * 3 * 24 = 72 files.
         */
        private const val MAX_FILE_COUNT = 3 * 24
        private var loggingInited = false

        fun init(context: Context, showToast: Boolean) {
            if (loggingInited) {
                return
            }
        }

        fun log(msg: String) {
        }

        fun logNetworkResponse(msg: String) {
            log("response - $msg")
        }

        /**
         * Without a networkResponse, only "error - null" is logged. Otherwise the status code and
         * UTF-8 body are logged, for example "error - 404 - Not found". The body is empty when
         * data is null.
         */
        fun logNetworkError(err: VolleyError) {
            val response = err.networkResponse
            if (response == null) {
                log("error - null")
                return
            }
            var stringData = ""
            if (response.data != null) {
                try {
                    stringData = String(response.data, Charsets.UTF_8)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
            log("error - " + response.statusCode + " - " + stringData)
        }

        /**
         * Each entry becomes "key = value " followed by a newline, so {a=1} under /x logs "/x {a =
         * 1 " with the newline before the closing brace. HashMap order is unspecified.
         */
        fun logNetworkRequest(uri: String, data: HashMap<String, String>) {
            var body = ""
            data.forEach {
                body = "$body${it.key} = ${it.value} \n"
            }
            log("$uri {$body}")
        }

        /**
         * JSONObject's toString adds its own braces, so they appear doubled: "/x {{"a":1}}".
         */
        fun logNetworkRequest(uri: String, obj: JSONObject) {
            log("$uri {$obj}")
        }

        /**
         * True only for MEDIA_MOUNTED_READ_ONLY. Unmounted or missing storage also gives false, so
         * this is not the inverse of isExternalStorageAvailable.
         */
        private fun isExternalStorageReadOnly(): Boolean {
            val extStorageState = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED_READ_ONLY == extStorageState
        }

        private fun isExternalStorageAvailable(): Boolean {
            val extStorageState = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == extStorageState
        }

        /**
         * Shows a Toast when showToast is true; otherwise the resource string goes to Logcat at
         * error level under the tag FileLogger.
         */
        private fun errorMsg(context: android.content.Context, showToast: Boolean, resId: Int) {
            if (showToast) {
                Toast.makeText(
                    context,
                    resId, Toast.LENGTH_SHORT
                ).show()
            } else {
                val msg = context.getString(resId)
                Log.e("FileLogger", msg)
            }
        }
    }
}
