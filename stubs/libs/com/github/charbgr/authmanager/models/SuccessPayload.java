// Stand-in for com.github.charbgr.authmanager.models.SuccessPayload (authmanager library, not served here):
// the result of a successful sign-in, a Smart Lock credential or a Google account.
package com.github.charbgr.authmanager.models;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SuccessPayload {
    private final Credential credential;
    private final GoogleSignInAccount googleSignInAccount;

    public SuccessPayload(Credential credential, GoogleSignInAccount googleSignInAccount) {
        this.credential = credential;
        this.googleSignInAccount = googleSignInAccount;
    }

    public boolean hasCredential() { return credential != null; }

    public Credential getCredential() { return credential; }

    public boolean hasGoogleSignInAccount() { return googleSignInAccount != null; }
}
