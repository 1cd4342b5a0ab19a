/*
 * Shows the consent text from an HTML string resource in a TextView, with one span that opens an
 * external page in the browser; tapping the accept card just finishes the activity. The toolbar
 * becomes the action bar with its own title emptied, so toolbar_title carries the visible heading.
 */
package com.syvolor.activities.global_activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

import java.util.Objects;

public class TermsOfUseActivity extends BaseActivity {

    Toolbar toolbar;
    TextView toolbar_title;
    CardView acceptAllButton;
    ScrollView scrollView;
    TextView termsOfUseMtsTextView;

    Guideline guideline_top, guideline_bot, guidelinebott, guideline_vertical_left, guideline_vertical_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_terms_of_use_mts);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.terms_and_conditions);

        // This id comes from the com.syvolor.mtsmeerkiddo R class, not the imported one.
        acceptAllButton = findViewById(com.syvolor.mtsmeerkiddo.R.id.accept_card);
        scrollView = findViewById(R.id.terms_of_use_scroll_view);


        guideline_top = findViewById(R.id.terms_of_use_horizontal_top_guidline);
        guideline_bot = findViewById(R.id.terms_of_use_horizontal_bot_guidline);
        guidelinebott = findViewById(R.id.terms_of_use_horizontal_bott_guidline);


        guideline_vertical_left = findViewById(R.id.terms_vertical_left);
        guideline_vertical_right = findViewById(R.id.terms_vertical_right);


        // Html.fromHtml drops the markup, and copying the result into a SpannableString lets a
        // span be set on the plain text.
        SpannableString ss = new SpannableString(Html.fromHtml(getString(R.string.pristanak_obrada_podataka)));

        // Makes the link part of the consent text open in the browser
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_VIEW with a web address lets the system choose an app to open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/apps/kids-app"));
                startActivity(intent);
            }
        };
        // Covers the link's words, found in the displayed text, as each language words them.
        String linkText = getString(R.string.terms_link_text);
        // lastIndexOf picks the final occurrence when the words appear more than once. If they are
        // missing, the text stays without a link.
        int linkStart = ss.toString().lastIndexOf(linkText);
        if (linkStart >= 0)
            ss.setSpan(clickableSpan, linkStart, linkStart + linkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        termsOfUseMtsTextView = findViewById(R.id.termsOfUseMtsWebView);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it, onClick
        // never fires.
        termsOfUseMtsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUseMtsTextView.setLinksClickable(true);
        termsOfUseMtsTextView.setText(ss);


        // Accepting records nothing here; it only closes the screen and returns to the caller.
        acceptAllButton.setOnClickListener(v -> {
            finish();
        });

    }
}
