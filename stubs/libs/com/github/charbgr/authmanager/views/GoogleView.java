// Stand-in for com.github.charbgr.authmanager.views.GoogleView (authmanager library, not served here):
// only the callbacks LoginActivity implements.
package com.github.charbgr.authmanager.views;

import com.github.charbgr.authmanager.models.SuccessPayload;
import com.google.android.gms.common.api.Status;

public interface GoogleView {
    void signInSuccess(SuccessPayload payload);
    void googleSignInResultFailure();
    void userCancelledGoogleSignIn();
    void googleSignOut(Status status);
    void googleAccessRevoked(Status status);
}
