/*
 * Collects a new username plus an existing account's username and password, checks their lengths,
 * and then registers the import and logs in with the new name on a background task. The send
 * button's click listener fills the three login_ fields, and ExecuteRegister later reads them from
 * its worker thread, so they must be set before execute is called. doInBackground hashes the
 * password to 32 hex digits and sends both names with the hash and the plain password. On success
 * it passes the returned account values to d.setOption, and onPostExecute turns the status string
 * into navigation or an error message.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MenuImportCCSActivity extends CCSActivity
{
    /**
     * Sender ID of the project at the messaging service.
     */
    String SENDER_ID = "YOUR_SENDER_ID";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Passed as the third argument to loginUser after a successful registration.
     */
    String regid;

    Context context;

    /**
     * Filled from the form on each click and read by ExecuteRegister.doInBackground on the worker
     * thread.
     */
    String login_new_username = "";
    String login_username = "";
    String login_password = "";
    protected ExecuteRegister _ExecuteRegister;
    TextView error_message;
    LinearLayout error_message_container;
    LinearLayout OnlineGameRegisterSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_register_import);

        // Check device for Play Services APK.
        context = getApplicationContext();
        checkPlayServices();

        final TextView NewUsernameField = (TextView) findViewById(R.id.login_username);
        final TextView UsernameField = (TextView) findViewById(R.id.login_old_ccs_username);

        final TextView PasswordField = (TextView) findViewById(R.id.login_old_ccs_password);

        error_message_container = (LinearLayout) findViewById(R.id.error_message_container);
        error_message = (TextView) findViewById(R.id.error_message);

        OnlineGameRegisterSend = (LinearLayout) findViewById(R.id.button_online_register);

        OnlineGameRegisterSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any earlier error before validating again, so only a message from this
                // attempt is shown.
                error_message_container.setVisibility(View.GONE);
                login_new_username = NewUsernameField.getText().toString();
                login_username = UsernameField.getText().toString();
                login_password = PasswordField.getText().toString();

                // The request is sent only when all three fields are non-empty, the password has
                // at least 4 characters and the old username has at least 3.
                if(login_username.equals("") == false && login_password.equals("") == false && login_new_username.equals("") == false) {
                    if(login_password.length() > 3 && login_username.length() > 2) {
                        _ExecuteRegister = new ExecuteRegister();
                        _ExecuteRegister.execute(MenuImportCCSActivity.this);
                    } else {
                        // Picks one message in a fixed order: new username, then old username,
                        // then password. For example, new "max", old "bob" and password "abc"
                        // reaches password_too_short because 3 is not above 3.
                        if(login_new_username.length() <= 2) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.username_too_short));
                        } else {
                            if(login_username.length() <= 2) {
                                error_message_container.setVisibility(View.VISIBLE);
                                error_message.setText(getString(R.string.username_too_short));
                            } else if(login_password.length() <= 3) {
                                error_message_container.setVisibility(View.VISIBLE);
                                error_message.setText(getString(R.string.password_too_short));
                            }
                        }
                    }
                } else {
                    // Reached when any field is empty. An empty field has length 0, so one of the
                    // same three checks fires; for example, an empty password with usernames "max"
                    // and "bob" shows password_too_short.
                    if(login_new_username.length() <= 2) {
                        error_message_container.setVisibility(View.VISIBLE);
                        error_message.setText(getString(R.string.username_too_short));
                    } else {
                        if(login_username.length() <= 2) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.username_too_short));
                        } else if(login_password.length() <= 3) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.password_too_short));
                        }
                    }
                }
            }
        });
    }

    protected class ExecuteRegister extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            MessageDigest md = null;
            try {
                // Every Java platform must provide MD5 for MessageDigest; if it were missing, the
                // "0" returned here would show the generic error.
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "0";
            }

            md.reset();
            // getBytes uses the platform default charset, so non-ASCII passwords hash according to
            // that charset.
            md.update(login_password.getBytes());
            byte[] digest = md.digest();

            // Signum 1 reads the 16 digest bytes as a positive number, so toString(16) has no
            // minus sign, but it drops leading zero digits.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);

            // Left-pad the hex digest to 32 characters
            while(hashtext.length() < 32 ){
                // A digest whose first byte is 0x00 gives 30 hex digits and gets two zeros
                // prepended here.
                hashtext = "0"+hashtext;
            }

            try {
                // Any result other than "1" is returned unchanged for onPostExecute to map; for
                // example, "-2" becomes the username-exists message.
                String register_result = ic.registerUserImport(login_new_username,login_username,hashtext,login_password);

                if(register_result.equals("1")) {
                    // Logs in under the new username with the hash, not under the old username.
                    String result = ic.loginUser(login_new_username, hashtext, regid);
                    if (!result.equals("") && result.equals("-1") == false) {
                        // The login reply is ";;"-separated: index 0 is saved as online_user_id,
                        // index 1 as online_username and index 2 as online_hash.
                        String[] results = result.split(";;");
                        d.setOption("online_username", results[1]);
                        d.setOption("online_password", hashtext);
                        d.setOption("online_password_clean", login_password);
                        d.setOption("online_hash", results[2]);
                        d.setOption("online_user_id", results[0]);
                        return "1";
                    } else {
                        return register_result;
                    }
                } else {
                    return register_result;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure returns "0", which onPostExecute shows as the generic error.
                return "0";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An invisible view takes no clicks, so the request cannot be resent while it runs;
            // every failure branch below shows the button again.
            OnlineGameRegisterSend.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("1")) {
                // On success the application object is cast to Core and connected, then this
                // screen finishes and the main menu opens.
                Core core = (Core) getApplication();
                core.connect();
                finish();
                launchActivity(MenuImportCCSActivity.this, MenuActivity.class);
            } else {
                if(result.equals("-1")) {
                    error_message_container.setVisibility(View.VISIBLE);
                    error_message.setText(getString(R.string.invalid_login));
                    OnlineGameRegisterSend.setVisibility(View.VISIBLE);
                } else if(result.equals("-2")) {
                    error_message_container.setVisibility(View.VISIBLE);
                    error_message.setText(getString(R.string.username_already_exists));
                    OnlineGameRegisterSend.setVisibility(View.VISIBLE);
                } else {
                    error_message_container.setVisibility(View.VISIBLE);
                    error_message.setText(getString(R.string.something_fails));
                    OnlineGameRegisterSend.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
