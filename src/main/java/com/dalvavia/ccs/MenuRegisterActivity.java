/*
 * Runs a registration screen that takes either a typed username, email and password, or, when
 * opened from a social sign-in, only a username, and then registers and logs in on a background
 * task. The click handler validates input and fills the shared login_username, login_email and
 * login_password fields before it starts ExecuteRegister, whose doInBackground reads them, so they
 * must be set before execute. The background step hashes the password, registers, logs in and
 * saves the returned account data as options. onPostExecute then maps the result string either to
 * opening the matches screen or to showing an error and bringing the send button back.
 */
package com.dalvavia.ccs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuRegisterActivity extends CCSActivity {
    Context context;
    /**
     * Filled just before login with the saved "gcm_registration_id" option, or an empty string
     * when none is saved.
     */
    String regid = "";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    TextView error_message;
    LinearLayout error_message_container;
    String login_username = "", login_email = "", login_password = "";
    LinearLayout OnlineGameRegisterSend;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * privacyAccepted mirrors the checkbox. registerFromSocial is set once in onCreate and decides
     * which panel, send button and validation path apply.
     */
    boolean privacyAccepted = false, registerFromSocial = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_register);

        this.context = getApplicationContext();
        final TextView UsernameField = (TextView) findViewById(R.id.login_username);
        final TextView UsernameSocialField = (TextView) findViewById(R.id.login_username_social);
        final TextView EmailField = (TextView) findViewById(R.id.login_email);
        final TextView PasswordField = (TextView) findViewById(R.id.login_password);
        TextView PrivacyField = (TextView) findViewById(R.id.privacy_link1);
        PrivacyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/privacy.html"));
                startActivity(browserIntent);
            }
        });
        error_message_container = (LinearLayout) findViewById(R.id.error_message_container);
        error_message = (TextView) findViewById(R.id.error_message);
        // Prefills the email with the first Google account name; getEmail returns null when the
        // device has no such account.
        EmailField.setText(getEmail(this));

        // Any non-null "fromSocial" extra swaps the normal panel for the social one, but
        // registerFromSocial becomes true only when the extra parses as "true", ignoring case;
        // that flag picks which send button gets the listener below.
        if(this.getIntent().getStringExtra("fromSocial") != null){
            registerFromSocial = Boolean.parseBoolean(this.getIntent().getStringExtra("fromSocial"));
            LinearLayout register_panel = (LinearLayout) findViewById(R.id.register);
            LinearLayout register_social_panel = (LinearLayout) findViewById(R.id.register_social);
            register_panel.setVisibility(View.GONE);
            register_social_panel.setVisibility(View.VISIBLE);
        }

        if(registerFromSocial){
            OnlineGameRegisterSend = (LinearLayout) findViewById(R.id.button_online_social_register);
        }else{
            OnlineGameRegisterSend = (LinearLayout) findViewById(R.id.button_online_register);
        }

        CheckBox privacycheckbox = (CheckBox) findViewById(R.id.privacy_accept);
        privacycheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAccepted = isChecked;
            }
        });

        OnlineGameRegisterSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Hides the previous error so each tap shows at most the message for this attempt.
                error_message_container.setVisibility(View.GONE);

                if(registerFromSocial){

                    login_username = UsernameSocialField.getText().toString();
                    // On the social path the email comes from the "email" extra and the password
                    // is a random 18-character string, because the user types none; the privacy
                    // checkbox is not consulted here.
                    login_email = getIntent().getStringExtra("email");
                    login_password = getRandomString();

                    // The username needs at least three characters, so "ab" is rejected.
                    if(!login_username.equals("") && login_username.length() > 2){
                        _ExecuteRegister = new ExecuteRegister();
                        _ExecuteRegister.execute(MenuRegisterActivity.this);
                    } else {
                        error_message_container.setVisibility(View.VISIBLE);
                        error_message.setText(getString(R.string.username_too_short));
                    }

                }else{
                    if(privacyAccepted){
                        login_username = UsernameField.getText().toString();
                        login_email = EmailField.getText().toString();
                        login_password = PasswordField.getText().toString();
                        if (!login_username.equals("") && !login_password.equals("") && !login_password.equals("")) {

                            // Registration starts only with a password of at least 4 characters, a
                            // username of at least 3 and a valid email. Otherwise the chain
                            // reports the first failing rule in the order username, email,
                            // password: username "bob", email "x" and password "12" report only
                            // the invalid email.
                            if (login_password.length() > 3 && login_username.length() > 2 && isEmailValid(login_email)) {
                                _ExecuteRegister = new ExecuteRegister();
                                _ExecuteRegister.execute(MenuRegisterActivity.this);
                            } else if (login_username.length() <= 2) {
                                error_message_container.setVisibility(View.VISIBLE);
                                error_message.setText(getString(R.string.username_too_short));
                            } else if (!isEmailValid(login_email)) {
                                error_message_container.setVisibility(View.VISIBLE);
                                error_message.setText(getString(R.string.invalid_email));
                            } else if (login_password.length() <= 3) {
                                error_message_container.setVisibility(View.VISIBLE);
                                error_message.setText(getString(R.string.password_too_short));
                            }

                        }else if (login_username.length() <= 2) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.username_too_short));
                        } else if (!isEmailValid(login_email)) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.invalid_email));
                        } else if (login_password.length() <= 3) {
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.password_too_short));
                        }
                    }else{
                        // The toast asks the user to accept the terms and privacy policy first,
                        // and nothing is sent.
                        Toast.makeText(getApplicationContext(), "Tienes que aceptar los terminos y condiciones y la pol\u00edtica de privacidad antes de acceder al juego.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    private static Account getAccount(AccountManager accountManager) {
        // Takes the first account of type "com.google" however many exist, or null when there are
        // none.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    protected String getRandomString(){
        StringBuilder salt = new StringBuilder();
        Random rnd = new SecureRandom();
        while (salt.length() < 18) { // length of the random string.
            String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
            // nextFloat returns a value in [0,1), so the index runs from 0 to 35 across the 36
            // characters; 0.5 gives 18, which is 'S'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        String saltStr = salt.toString();
        return saltStr;
    }

    /**
     * Each valid tap replaces this with a new task, because an AsyncTask instance can execute only
     * once.
     */
    protected ExecuteRegister _ExecuteRegister;
    protected class ExecuteRegister extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {

            try {

                // Takes the MD5 of the password bytes in the platform default charset; both this
                // hash and the plain password are passed on.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(login_password.getBytes());
                byte[] digest = md.digest();
                // BigInteger with signum 1 reads the digest as positive and drops leading zeros,
                // so a digest starting with byte 0x0f yields 31 hex digits; the loop pads with '0'
                // back to a fixed 32.
                String hashHex = new BigInteger(1, digest).toString(16);
                while(hashHex.length() < 32){
                    hashHex = "0"+hashHex;
                }

                try {
                    String result = ic.registerUser(login_username,login_email,hashHex,login_password, registerFromSocial);
                    // Only "1" continues to login. Any other result is returned unchanged, so "-2"
                    // and "-3" reach onPostExecute and select the username-taken or email-taken
                    // message.
                    if (result.equals("1")) {


                        regid = d.getOption("gcm_registration_id", "");

                        // Social accounts log in by email, the others by username.
                        if(registerFromSocial){
                            result = ic.loginUserSocial(login_email, hashHex, login_password, regid);
                        }else{
                            result = ic.loginUser(login_username, hashHex, regid);
                        }

                        if (!result.equals("") && ! result.equals("-1")) {
                            // A successful reply must hold at least three ";;"-separated parts, in
                            // the order id, username, hash: "42;;pepe;;abc" saves user id "42",
                            // username "pepe" and hash "abc".
                            String[] resultParts = result.split(";;");

                            d.setOption("online_username", resultParts[1]);
                            d.setOption("online_password", hashHex);
                            d.setOption("online_password_clean", login_password);
                            d.setOption("online_hash", resultParts[2]);
                            d.setOption("online_user_id", resultParts[0]);
                            return "1";
                        } else {
                            // An empty or "-1" login reply after a successful registration ends
                            // here.
                            return "-1";
                        }
                    }
                    return result;

                } catch (IOException e) {
                    e.printStackTrace();
                    // An IO failure and a missing MD5 algorithm both map to "0", which
                    // onPostExecute handles like any unknown code.
                    return "0";
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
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
            // Hiding the send button while the task runs stops a second tap from starting another
            // registration; every failure branch below shows it again.
            OnlineGameRegisterSend.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result.equals("1"))
            {
                ((Core) getApplication()).connect();

                Intent newscreen = new Intent(MenuRegisterActivity.this, MenuMatchesActivity.class);
                finish();
                startActivity(newscreen);
                return;
            }else if(result.equals("-1")){
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.something_fails));
                OnlineGameRegisterSend.setVisibility(View.VISIBLE);
            }else if(result.equals("-2")){
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.username_already_exists));
                OnlineGameRegisterSend.setVisibility(View.VISIBLE);
            }else if(result.equals("-3")){
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.email_already_exists));
                OnlineGameRegisterSend.setVisibility(View.VISIBLE);
            }else{
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.something_fails));
                OnlineGameRegisterSend.setVisibility(View.VISIBLE);
            }
        }

    }

}
