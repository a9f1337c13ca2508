// Plain stand-in for Play services' Google account: never made, since there is no Google account here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }
}
