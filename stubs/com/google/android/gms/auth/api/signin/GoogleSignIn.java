/*
 * Stand-in for Google Sign-In. The sign-in screen hands the account back in its result data, as
 * the extras "displayName" and "email"; with none, the user cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static GoogleSignInAccount lastSignedInAccount = null;

    private GoogleSignIn() {}

    /**
     * The options are ignored.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * Ignores the scopes and is true for any account; Google Sign-In checks that the account has
     * granted each scope.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
        }
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra("displayName"), email);
        return Tasks.forResult(lastSignedInAccount);
    }
}
