/*
 * Shows the agreements screen and closes it when the accept card is tapped. The companion's
 * startActivity opens the screen from any Activity with a plain explicit Intent.
 */
package com.syvolor.activities.global_activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.syvolor.R
import com.syvolor.activities.BaseActivity

class AgreementsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreements)

        // Tapping accept only finishes the activity and returns to the screen that launched it;
        // nothing is stored here.
        findViewById<CardView>(com.syvolor.mtsmeerkiddo.R.id.accept_card).setOnClickListener {
            finish()
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, AgreementsActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
