/*
 * Callback whose implementer is handed an ApplicationModel through onResumeFragment.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ApplicationModel;

public interface FragmentLifecycle {
    void onResumeFragment(ApplicationModel applicationModel);
}
