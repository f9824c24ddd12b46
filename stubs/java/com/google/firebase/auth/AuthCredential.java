// Stand-in for Firebase Authentication's AuthCredential: an opaque credential that nothing accepts.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
