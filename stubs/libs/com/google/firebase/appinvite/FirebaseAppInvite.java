// Stand-in for com.google.firebase.appinvite.FirebaseAppInvite (firebase-invites, not served here).
// There is no invitation service: a dynamic link carries an invitation only when its extensions
// bundle holds an id under EXTRA_INVITATION_ID; otherwise (the normal case) getInvitation returns null.
package com.google.firebase.appinvite;

import android.os.Bundle;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseAppInvite {
    public static final String EXTRA_INVITATION_ID = "invitationId";

    private final String invitationId;

    private FirebaseAppInvite(String invitationId) {
        this.invitationId = invitationId;
    }

    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        Bundle extensions = data != null ? data.getExtensions() : null;
        String id = extensions != null ? extensions.getString(EXTRA_INVITATION_ID) : null;
        return id != null ? new FirebaseAppInvite(id) : null;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
