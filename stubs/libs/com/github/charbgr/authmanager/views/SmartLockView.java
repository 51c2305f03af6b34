// Stand-in for com.github.charbgr.authmanager.views.SmartLockView (authmanager library, not served here):
// only the callbacks LoginActivity implements.
package com.github.charbgr.authmanager.views;

import com.github.charbgr.authmanager.models.SuccessPayload;
import com.google.android.gms.common.api.Status;

public interface SmartLockView {
    void signInSuccess(SuccessPayload payload);
    void credentialRequestFailure();
    void credentialRequestCancelled();
    void credentialRequestResolutionFailure();
    void credentialSaveSuccess();
    void credentialSaveFailure();
    void credentialSaveResolutionCancelled();
    void credentialSaveResolutionFailure();
    void credentialDelete(Status status);
}
