/*
 * Fragment version of the activity base, with a logger tagged by subclass name, a message dialog
 * and quote stripping. requireActivity and requireContext throw if the fragment is not attached.
 */
package com.syvolor.activities

import androidx.fragment.app.Fragment

import com.syvolor.utils.InfoDialog
import com.syvolor.utils.Logger
import com.syvolor.utils.removeQuotes
import com.syvolor.utils.showAlertDialog

abstract class BaseFragment : Fragment() {
    val logger = Logger.withTag(javaClass.simpleName)

    fun showAlertDialogMessage(message: String) {
        logger.log("show message: $message")
        InfoDialog(requireActivity()).showAlertDialog(message, requireContext())
    }

    fun removeFirstAndLAstQuotes(text: String): String {
        return text.removeQuotes()
    }
}
