/*
 * A plain AlertDialog subtype, used as the receiver type of the showAlertDialog extension.
 */
package com.syvolor.utils

import android.app.AlertDialog
import android.content.Context

class InfoDialog(context: Context) : AlertDialog(context)
