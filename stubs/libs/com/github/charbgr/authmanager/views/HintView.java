// Stand-in for com.github.charbgr.authmanager.views.HintView (authmanager library, not served here):
// only the callbacks LoginActivity implements.
package com.github.charbgr.authmanager.views;

import com.google.android.gms.auth.api.credentials.Credential;

public interface HintView {
    void emailHintSelected(Credential credential);
    void emailHintRequestCancelled();
    void emailHintRequestFailure();
}
