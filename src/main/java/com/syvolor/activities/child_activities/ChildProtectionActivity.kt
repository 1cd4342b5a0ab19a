/*
 * Shows a fixed notice that includes the phone number and e-mail read from the memory controller.
 * One stretch of the notice is a tappable link that opens the terms-of-use screen. The text is
 * built once in onCreate and wrapped in a SpannableString, and the link range is shifted by the
 * lengths of the inserted values. Tapping the accept card only closes the screen.
 */
package com.syvolor.activities.child_activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.syvolor.R
import com.syvolor.activities.global_activities.TermsOfUseActivity
import com.syvolor.controllers.ApplicationController

class ChildProtectionActivity : AppCompatActivity() {

    companion object {
        /**
         * Passes no extras, because the screen reads all its data from the application controller.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ChildProtectionActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_child_protection)

        val mc = ApplicationController.getInstance().memoryController
        val string = "Ovaj uređaj nadzire:" +
                "\nBroj telefona: ${mc.phoneNumber}" +
                "\nE-mail: ${mc.meerkiddoEmail}" +
                "\n" +
                "\nU skladu sa važećim propisima Republike Srbije, maloletno lice koje je navršilo 15 godina može samostalno da da pristanak za obradu podataka o ličnosti u korišćenju usluge." +
                "\nTakođe ovaj pristanak može da se uskrati i da se pokrene postupak izložen u Opštim pravilima i uslovima korišćenja aplikacije mts Meerkiddo  opisan u delu „Prava deteta“."

        val spannable = SpannableString(string)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Intent(this@ChildProtectionActivity, TermsOfUseActivity::class.java).apply {
                    startActivity(this)
                }
            }
        }
        // link range is fixed in the text, shifted by the length of the inserted phone number and e-mail
        val diff = mc.phoneNumber.length + mc.meerkiddoEmail.length
        // Both offsets assume the text before the link stays the same. If that text is edited
        // these numbers must move too, and an end past the string length makes setSpan throw.
        // Example: a 10-character number and a 20-character e-mail give diff 30, so the span runs
        // from 326 to 375.
        spannable.setSpan(clickableSpan, 296+ diff, 345+diff, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.termsOfUseMtsWebView).apply {
            text = spannable
            movementMethod = LinkMovementMethod.getInstance()
            // A zero highlight colour keeps the link from being shaded when tapped.
            highlightColor = 0
        }

        findViewById<CardView>(R.id.accept_card).apply {
            setOnClickListener {
                finish()
            }
        }
    }


}
