/*
 * Builds a settings screen whose rows flip string options between "1" and "0" through d.getOption
 * and d.setOption, then call refreshSettings to repaint each row's on/off icon from those same
 * values. Turning notifications on fetches a Firebase Messaging token and, when it differs from
 * the stored one, passes it through the regid field to the updateNotifications task, which sends
 * it via ic.updateRegId off the main thread. The goal-limit arrows write the selector's value back
 * after every step. The password row hashes the new text in updatePassword and, unless the call
 * returns "-1", stores the hash, the plain text and the returned value. Play Games sign-in feeds
 * the sign-in intent's result into a Firebase credential sign-in.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SettingsActivity extends CCSActivity {

    /**
     * Set to the activity itself in onCreate, while context below holds the application context
     * used for the package lookup.
     */
    Context mContext;
    /**
     * A fresh task is created on every click because an AsyncTask instance can be executed only
     * once; the field just keeps the latest one.
     */
    updateNotifications _updateNotifications;
    updatePassword _updatePassword;
    /**
     * Read by the OK click for the length check, by updatePassword in the background, and again in
     * its onPostExecute.
     */
    TextView NewPassword;
    /**
     * Created in onCreate before the final refreshSettings call, which renders it, so it must
     * exist before any refresh.
     */
    MenuSelectorArrows GoalLimitSelector;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Written on the UI thread just before each updateNotifications.execute and read in that
     * task's doInBackground.
     */
    String regid = "";
    String SENDER_ID = "YOUR_SENDER_ID"; // Your Sender ID here
    Context context;
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Request code that lets onActivityResult pick out the result of the intent started by signIn.
     */
    private static final int RC_GAMES_SIGN_IN = 9018;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GAMES_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Passing ApiException.class makes getResult throw on a failed sign-in instead of
                // returning a result.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Signed in successfully
                firebaseAuthWithPlayGames(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                updateUI(null);
            }
        }
    }

    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        // The account's server auth code is exchanged for a Play Games credential that Firebase
        // can sign in with.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        // The listener is tied to this activity, so the callback is dropped once the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(SettingsActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GAMES_SIGN_IN);
    }

    /**
     * Firebase sign-out happens at once; the Google client sign-out completes asynchronously and
     * only then is updateUI called.
     */
    private void signOut() {
        mAuth.signOut();
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * Same order as signOut, but the Google client revokes access instead of merely signing out.
     */
    private void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        context = getApplicationContext();

        checkUserRedirect(this);
        setContentView(R.layout.activity_menu_settings);
        LinearLayout settings_release = (LinearLayout)findViewById(R.id.settings_release);
        settings_release.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open the app's store page
                final String appPackageName = "com.dalvavia.ccs";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
        });
        // Shows the installed versionCode; if the package lookup fails the release row is hidden
        // instead.
        try {
            ((TextView) findViewById(R.id.settings_release_text)).setText(Integer.toString(context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            settings_release.setVisibility(View.GONE);
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.settings));

        mContext = this;
        // Settings
        LinearLayout tmpSettings = (LinearLayout)findViewById(R.id.settings_notifications);
        tmpSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The default "1" means an unset option counts as on, so the first click turns
                // notifications off.
                if (d.getOption("settings_notifications", "1").equals("0")) {
                    d.setOption("settings_notifications", "1");
                    // The token arrives asynchronously, so refreshSettings below runs first; that
                    // is fine because the icon depends only on the option.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    // On failure the option stays "1" but nothing is sent.
                                    if (!task.isSuccessful()) {
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();

                                    // Only a new token is sent: with nothing stored the comparison
                                    // is against "", so the first token always goes out.
                                    if (!d.getOption("gcm_registration_id", "").equals(token)) {
                                        d.setOption("gcm_registration_id", token);
                                        regid = token;
                                        _updateNotifications = new updateNotifications();
                                        _updateNotifications.execute(SettingsActivity.this);
                                    }

                                }
                            });

                } else {
                    d.setOption("settings_notifications", "0");
                }
                refreshSettings();
            }
        });
        LinearLayout tmpSettingsNotificationsMessages = (LinearLayout)findViewById(R.id.settings_notifications_messages);
        tmpSettingsNotificationsMessages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-enabling message notifications re-sends whatever token is stored, which is ""
                // if none was ever fetched.
                if (d.getOption("settings_notifications_messages", "1").equals("0")) {
                    d.setOption("settings_notifications_messages", "1");
                    regid = d.getOption("gcm_registration_id", "");
                    _updateNotifications = new updateNotifications();
                    _updateNotifications.execute(SettingsActivity.this);
                } else {
                    d.setOption("settings_notifications_messages", "0");
                }
                refreshSettings();
            }
        });
        LinearLayout tmpSettingsMusic = (LinearLayout)findViewById(R.id.settings_music);
        tmpSettingsMusic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (d.getOption("settings_music", "1").equals("0")) {
                    d.setOption("settings_music", "1");
                    // Music starts or stops immediately, besides the option being saved.
                    startMusic();
                } else {
                    d.setOption("settings_music", "0");
                    stopMusic();
                }
                refreshSettings();
            }
        });
        LinearLayout tmpSettingsHelp = (LinearLayout)findViewById(R.id.settings_help);
        tmpSettingsHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (d.getOption("settings_help", "1").equals("0")) {
                    d.setOption("settings_help", "1");
                    // The top bar help button is shown or hidden right away, not only on the next
                    // screen.
                    findViewById(R.id.topbar_button_help).setVisibility(View.VISIBLE);
                } else {
                    d.setOption("settings_help", "0");
                    findViewById(R.id.topbar_button_help).setVisibility(View.GONE);
                }
                refreshSettings();
            }
        });
        // The selector is set up as type 1 with a range of 1 to 9, starting from the stored limit
        // or 3 when unset; a non-numeric stored value makes parseInt throw.
        GoalLimitSelector = new MenuSelectorArrows("", this, (LinearLayout)(findViewById(R.id.GoalLimitContainer)), false);
        GoalLimitSelector.type = 1;
        GoalLimitSelector.min = 1;
        GoalLimitSelector.value = Integer.parseInt(d.getOption("settings_goal_limit", "3"));
        GoalLimitSelector.limit = 9;
        LinearLayout goalLimitPrev = (LinearLayout)findViewById(R.id.GoalLimitContainer).findViewById(R.id.MenuSelectorPrev);
        goalLimitPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is read back after the step, so the stored option always matches what
                // the selector now holds.
                GoalLimitSelector.actionPrev();
                d.setOption("settings_goal_limit", String.valueOf(GoalLimitSelector.value));
            }
        });
        LinearLayout goalLimitNext = (LinearLayout)findViewById(R.id.GoalLimitContainer).findViewById(R.id.MenuSelectorNext);
        goalLimitNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoalLimitSelector.actionNext();
                d.setOption("settings_goal_limit", String.valueOf(GoalLimitSelector.value));
            }
        });

        LinearLayout tmpSettingsSounds = (LinearLayout)findViewById(R.id.settings_sounds);
        tmpSettingsSounds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (d.getOption("settings_sounds", "1").equals("0")) {
                    d.setOption("settings_sounds", "1");
                } else {
                    d.setOption("settings_sounds", "0");
                }
                refreshSettings();
            }
        });

        LinearLayout tmpSettingsVibration = (LinearLayout)findViewById(R.id.settings_vibration);
        tmpSettingsVibration.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (d.getOption("settings_vibration", "1").equals("0")) {
                    d.setOption("settings_vibration", "1");
                } else {
                    d.setOption("settings_vibration", "0");
                }
                refreshSettings();
            }
        });


        LinearLayout tmpSettingsStats = (LinearLayout)findViewById(R.id.settings_stats);
        tmpSettingsStats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other toggles, stats defaults to "0", so it is off when unset;
                // refreshSettings uses the same default so icon and click agree.
                if (d.getOption("settings_stats", "0").equals("0")) {
                    d.setOption("settings_stats", "1");
                } else {
                    d.setOption("settings_stats", "0");
                }
                refreshSettings();
            }
        });

        LinearLayout tmpSettingsMatchHelp = (LinearLayout)findViewById(R.id.settings_match_help);
        tmpSettingsMatchHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (d.getOption("settings_match_help", "1").equals("0")) {
                    d.setOption("settings_match_help", "1");
                } else {
                    d.setOption("settings_match_help", "0");
                }
                refreshSettings();
            }
        });

        // Change pass
        NewPassword = (TextView) findViewById(R.id.change_password);

        LinearLayout tmpOK = (LinearLayout) findViewById(R.id.change_password_ok);
        tmpOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passwords shorter than four characters are rejected before any task starts, e.g.
                // "abc" (length 3) only shows the message.
                if (!(NewPassword.getText().toString().length() >= 4)) {
                    showMessage(getString(R.string.password_too_short), false);
                } else {
                    _updatePassword = new updatePassword();
                    _updatePassword.execute(SettingsActivity.this);
                }

            }
        });


        // Paints every indicator once from the stored options after all listeners are wired.
        refreshSettings();

    }

    /**
     * Each default here must match the one used by the row's click handler, or the icon would
     * disagree with what the next click does.
     */
    public void refreshSettings() {
        ImageView tmpLed = (ImageView) findViewById(R.id.settings_indicator_notifications);
        if (d.getOption("settings_notifications", "1").equals("0")) {
            tmpLed.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed.setImageResource(R.drawable.settings_on_icon);
        }
        ImageView tmpLed2 = (ImageView) findViewById(R.id.settings_indicator_notifications_messages);
        if (d.getOption("settings_notifications_messages", "1").equals("0")) {
            tmpLed2.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed2.setImageResource(R.drawable.settings_on_icon);
        }
        ImageView tmpLed3 = (ImageView) findViewById(R.id.settings_indicator_music);
        if (d.getOption("settings_music", "1").equals("0")) {
            tmpLed3.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed3.setImageResource(R.drawable.settings_on_icon);
        }
        ImageView tmpLed4 = (ImageView) findViewById(R.id.settings_indicator_help);
        if (d.getOption("settings_help", "1").equals("0")) {
            tmpLed4.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed4.setImageResource(R.drawable.settings_on_icon);
        }
        // The goal-limit selector draws itself from its current value rather than from an option
        // read here.
        GoalLimitSelector.render();
        ImageView tmpLed5 = (ImageView) findViewById(R.id.settings_indicator_sounds);
        if (d.getOption("settings_sounds", "1").equals("0")) {
            tmpLed5.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed5.setImageResource(R.drawable.settings_on_icon);
        }
        ImageView tmpLed6 = (ImageView) findViewById(R.id.settings_indicator_vibration);
        if (d.getOption("settings_vibration", "1").equals("0")) {
            tmpLed6.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed6.setImageResource(R.drawable.settings_on_icon);
        }
        ImageView tmpLed7 = (ImageView) findViewById(R.id.settings_indicator_stats);
        if (d.getOption("settings_stats", "0").equals("0")) {
            tmpLed7.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed7.setImageResource(R.drawable.settings_on_icon);
        }

        ImageView tmpLed8 = (ImageView) findViewById(R.id.settings_indicator_match_help);
        if (d.getOption("settings_match_help", "1").equals("0")) {
            tmpLed8.setImageResource(R.drawable.settings_off_icon);
        } else {
            tmpLed8.setImageResource(R.drawable.settings_on_icon);
        }
    }

    private void updateUI(FirebaseUser fUser) {
    }

    /**
     * Shows the loading message, sends regid in the background and hides the message; the returned
     * string is ignored.
     */
    protected class updateNotifications extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            try {
                // regid is read when the task runs, not when it was created, so a later click may
                // change what gets sent.
                return ic.updateRegId(regid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also the result whenever updateRegId throws IOException.
            return "-1";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }
        @Override
        protected void onPostExecute(String imsg) {
            super.onPostExecute(imsg);
            LoadingMessage(false);
        }
    }

    /**
     * Hashes the new password, sends it with the old credentials, and stores the new values only
     * when the result is not "-1".
     */
    protected class updatePassword extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(NewPassword.getText().toString().getBytes());
                byte[] digest = md.digest();
                // Signum 1 makes the 16 digest bytes read as a positive number, so the hex string
                // has no minus sign.
                BigInteger bigInt = new BigInteger(1, digest);
                // toString(16) drops leading zeros, so the next line pads to 32 hex digits (16
                // bytes times two); a digest starting with byte 0x0a comes out as "a..." and is
                // padded back to "0a...".
                md5password = bigInt.toString(16);
                while (md5password.length() < 32) md5password = "0" + md5password;
                // Sends the stored old hash, the new hash, the stored old plain text and the new
                // plain text, in that order.
                return ic.changePassword(d.getOption("online_password"), md5password, d.getOption("online_password_clean"), NewPassword.getText().toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after either caught exception, so local failures look the same as a "-1"
            // returned by the call.
            return "-1";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        String md5password;
        @Override
        protected void onPostExecute(String imsg) {
            super.onPostExecute(imsg);
            // Any result other than "-1", including null, counts as success, and that result is
            // then stored as online_hash.
            if (imsg == null || !imsg.equals("-1")) {
                showMessage(getString(R.string.password_updated), true);
                d.setOption("online_password", md5password);
                // The plain text is read from the field again here on the UI thread, after the
                // background work has finished.
                d.setOption("online_password_clean", NewPassword.getText().toString());
                d.setOption("online_hash", imsg);
            }
            // The loading message is hidden whether or not the change succeeded.
            LoadingMessage(false);
        }
    }
}
