// Stand-in for Firebase Authentication's AuthResult (never made: signing in always fails).
package com.google.firebase.auth;

public interface AuthResult {
}
