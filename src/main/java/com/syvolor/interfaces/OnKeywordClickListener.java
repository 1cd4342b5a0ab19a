/*
 * Callback whose one method receives a KeywordAlertModel entry.
 */
package com.syvolor.interfaces;

import com.syvolor.models.KeywordAlertModel;

public interface OnKeywordClickListener {
    void onKeywordClick(KeywordAlertModel keywordAlertModel);
}
