// Stand-in for com.github.charbgr.authmanager.AuthManager (authmanager library, not served here).
// Not a sign-in service: it answers as a device with no saved credential and no credential store
// would, so the app's own login form stays in use. Answers arrive on the main thread, after the call
// returns, as the real asynchronous API's would.
package com.github.charbgr.authmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.github.charbgr.authmanager.views.GoogleView;
import com.github.charbgr.authmanager.views.HintView;
import com.github.charbgr.authmanager.views.SmartLockView;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class AuthManager {
    private final Activity activity;
    private final SmartLockView smartLockView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AuthManager(Builder builder) {
        this.activity = builder.activity;
        this.smartLockView = builder.smartLockView;
    }

    /** No saved credential: the request fails, and the caller goes on with its own login form. */
    public void requestCredential() {
        post(new Runnable() {
            @Override public void run() { smartLockView.credentialRequestFailure(); }
        });
    }

    /** No credential store to save into: the save fails. */
    public void saveCredential(Credential credential) {
        post(new Runnable() {
            @Override public void run() { smartLockView.credentialSaveFailure(); }
        });
    }

    /** Nothing saved, so nothing is deleted: the answer is a failed status. */
    public void deleteCredential(Credential credential) {
        post(new Runnable() {
            @Override public void run() {
                smartLockView.credentialDelete(new Status(CommonStatusCodes.ERROR, "No saved credential"));
            }
        });
    }

    /** No request of this manager ever starts an activity, so no result is its own. */
    public boolean handle(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void post(final Runnable answer) {
        if (smartLockView == null) return;
        handler.post(new Runnable() {
            @Override public void run() {
                if (!activity.isFinishing()) answer.run();
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private SmartLockView smartLockView;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder withGoogleApiClient(GoogleApiClient googleApiClient) { return this; }

        public Builder withGoogle(GoogleView googleView) { return this; }

        public Builder withHints(HintView hintView, HintRequest hintRequest) { return this; }

        public Builder withSmartLock(SmartLockView smartLockView, CredentialRequest credentialRequest) {
            this.smartLockView = smartLockView;
            return this;
        }

        public AuthManager build() { return new AuthManager(this); }
    }
}
