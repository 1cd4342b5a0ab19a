/*
 * Callback whose one method receives a WebPage object.
 */
package com.syvolor.interfaces;

import com.syvolor.models.WebPage;

public interface OnWebPagesClickListner {
    void onWebPageClickListner(WebPage webPage);
}
