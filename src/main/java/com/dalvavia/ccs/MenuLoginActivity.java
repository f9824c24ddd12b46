/*
 * A login screen that offers a username and password login and a Google sign-in routed through
 * Firebase, plus buttons for offline play, registration, password recovery and a privacy page.
 * Both login paths run an AsyncTask that hashes login_password with MD5 into 32 hex characters.
 * The task sends that hash and login_username through ic. A reply of at least three ";;"-separated
 * fields is written through d.setOption, and then MenuMatchesActivity opens. The activity fields
 * login_username and login_password are shared state: a click handler or the Firebase callback
 * fills them before the task starts, and doInBackground reads them. The Google path runs in a
 * fixed order: signIn, then onActivityResult, then firebaseAuthWithGoogle, and only then
 * ExecuteLoginSocial.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Extends CCSActivity, which supplies launchActivity, finishCCS and the d and ic members used
 * below.
 */
public class MenuLoginActivity extends CCSActivity {
	
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
	Context context;
    /**
     * Overwritten by each login task with the "gcm_registration_id" value from d.getOption, or ""
     * when none is stored.
     */
    String regid = "";
	
	LinearLayout OnlineGameLoginSend;
	/**
	 * Written on the UI thread before a login task starts and read by that task on its background
	 * thread, so they must be set before execute is called.
	 */
	String login_username = "";
	String login_password = "";

    TextView error_message;
    LinearLayout error_message_container;
	//executers
	protected ExecuteLogin _ExecuteLogin;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_login);
		context = getApplicationContext();
		// Declared final so the anonymous click listener below can capture them.
		final TextView UsernameField = (TextView) findViewById(R.id.login_username);
		final TextView PasswordField = (TextView) findViewById(R.id.login_password);

        error_message_container = (LinearLayout)findViewById(R.id.error_message_container);
        error_message = (TextView)findViewById(R.id.error_message);

		OnlineGameLoginSend = (LinearLayout) findViewById(R.id.button_online_login_send);
		OnlineGameLoginSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
                // The fields are read at click time, so each click uses the current text.
                login_username = UsernameField.getText().toString();
                login_password = PasswordField.getText().toString();

                // Empty fields are rejected first; otherwise the password needs at least 4
                // characters and the username at least 3, so "ab"/"secret" falls to the last
                // branch with the same message.
                if(login_username.equals("") || login_password.equals("")) {
                    error_message_container.setVisibility(View.VISIBLE);
                    error_message.setText(getString(R.string.invalid_username));
                } else if(login_password.length() > 3 && login_username.length() > 2) {
                    //do the Login!
                    _ExecuteLogin = new ExecuteLogin();
                    // The activity is passed as the task parameter, but doInBackground never reads
                    // it and uses the outer fields instead.
                    _ExecuteLogin.execute(MenuLoginActivity.this);
                } else {
                    error_message_container.setVisibility(View.VISIBLE);
                    error_message.setText(getString(R.string.invalid_username));
                }

			}
		});

        LinearLayout OnlineGameLoginEmail = (LinearLayout) findViewById(R.id.button_online_login_email);
        final LinearLayout LoginWithEmailMethodContainer = (LinearLayout) findViewById(R.id.login_method);
        final LinearLayout LoginWithEmailContainer = (LinearLayout) findViewById(R.id.login_with_email);

        OnlineGameLoginEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Swaps the login-method chooser for the email/password form on the same screen.
                LoginWithEmailMethodContainer.setVisibility(View.GONE);
                LoginWithEmailContainer.setVisibility(View.VISIBLE);
            }
        });

        LinearLayout OnlineGameTry = (LinearLayout) findViewById(R.id.button_try_game);
        OnlineGameTry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The screen is finished first so the back key from offline play does not return
                // here.
                finish();
                launchActivity(MenuLoginActivity.this, MenuOfflineActivity.class);
            }
        });

        LinearLayout OnlineGameLoginGoogle = (LinearLayout) findViewById(R.id.button_online_login_google);
        OnlineGameLoginGoogle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                signIn();
            }
        });

        LinearLayout OnlineGameRegister = (LinearLayout) findViewById(R.id.button_online_register);
		OnlineGameRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				launchActivity(MenuLoginActivity.this, MenuRegisterActivity.class);
			}
		});

        LinearLayout RememberPassword = (LinearLayout) findViewById(R.id.weblink);
        RememberPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                launchActivity(MenuLoginActivity.this, MenuRememberPasswordActivity.class);
            }
        });

        TextView privacy_link = (TextView)findViewById(R.id.privacy_link2);

        privacy_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Opens the privacy page in whatever app handles ACTION_VIEW for the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-site.example/privacy.html"));
                startActivity(browserIntent);
            }
        });

        //signin google
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Asking for an ID token with the web client id is required, because
        // firebaseAuthWithGoogle builds its credential from that token. Both clients are created
        // here, so signIn, signOut and revokeAccess must not run before onCreate.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

	}
    /////SIGNING WITH GOOGLE

    private static final int RC_SIGN_IN = 9001;

    private FirebaseAuth mAuth;
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Set only after Firebase sign-in succeeds; its email becomes login_username.
	 */
	FirebaseUser fbUser;


    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();

    }

    /////GOOGLE ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_SIGN_IN results are handled; any other request code passes through untouched.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled, which
                // leads to the server-problem message below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                //error
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.problem_connecting_server));
                // Makes sure the username/password button is visible again after a failed Google
                // attempt.
                OnlineGameLoginSend.setVisibility(View.VISIBLE);

            }
        }

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    // The listener is scoped to this activity, so it runs on the main thread and
                    // is dropped if the activity stops first.
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, log in to the game server with the signed-in user's email
                            fbUser = mAuth.getCurrentUser();
                            // The game server sees the Google email as the username and a fresh
                            // random password for each sign-in, built by getRandomString.
                            login_username = fbUser.getEmail();
                            login_password = getRandomString();
                            _ExecuteLoginSocial = new ExecuteLoginSocial();
                            _ExecuteLoginSocial.execute(MenuLoginActivity.this);
                        } else {
                            // If sign in fails, display a message to the user.
                            error_message_container.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.problem_connecting_server));
                            OnlineGameLoginSend.setVisibility(View.VISIBLE);


                        }
                    }
                });
    }

    /**
     * The result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Firebase first and then out of the Google client; the completion callback does
     * nothing.
     */
    private void signOut() {
        // Firebase sign out
        mAuth.signOut();

        // Google sign out
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    /**
     * Same as signOut, but revokes the Google client's access instead of just signing out.
     */
    private void revokeAccess() {
        // Firebase sign out
        mAuth.signOut();

        // Google revoke access
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    /////random password for social login

    protected String getRandomString() {

        // Holds 36 characters, so each random index is in 0..35.
        final String AlphaNumericeString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        while(sb.length() < 18) {
            // nextFloat is in [0,1), so the product truncates to 0..35; for example 0.5 * 36 = 18
            // picks 'S'. The loop stops at exactly 18 characters.
            sb.append(AlphaNumericeString.charAt((int) (random.nextFloat() * AlphaNumericeString.length())));
        }
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to finishCCS instead of the default back
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCCS();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "1" for success, "-1" for a connection or reply-format problem, and "0" for rejected
     * credentials; onPostExecute maps each code to a screen or message.
     */
    protected class ExecuteLogin extends AsyncTask<Context, Integer, String>{

		protected String doInBackground(Context... params) {
					try {
						String result = "-1";
						String password_to_hash = login_password;
						MessageDigest m = MessageDigest.getInstance("MD5");
						m.reset();
						// getBytes uses the platform default charset, so the hash depends on it
						// for non-ASCII passwords.
						m.update(password_to_hash.getBytes());
						byte[] digest = m.digest();
						// Signum 1 keeps the number positive. toString(16) drops leading zeros, so
						// a digest whose first byte is 0x0a gives 31 hex digits and the loop below
						// prepends one "0".
						BigInteger bigInt = new BigInteger(1,digest);
						String hashtext = bigInt.toString(16);
						// Now we need to zero pad it if you actually want the full 32 chars.
						while(hashtext.length() < 32 ){
						  hashtext = "0"+hashtext;
						}
						
						//GCM registration id
						regid = d.getOption("gcm_registration_id", "");

				        try {

                            // The MD5 hex is sent in place of the typed password, along with the
                            // registration id.
                            String server_result = ic.loginUser(login_username, hashtext, regid);

                            // An empty reply or "-1" from the server means the credentials were
                            // rejected, which maps to code "0".
                            if (server_result.equals("") || server_result.equals("-1")) return "0";

                             // The reply is read as user id, username and hash: for example
                             // "42;;bob;;x9" stores user id "42", name "bob" and hash "x9". Fewer
                             // than three fields gives "-1".
                             String[] results = server_result.split(";;");
                             if (results.length >= 3) {
                                 d.setOption("online_username", results[1]);
                                 // Both the hashed and the typed password are written through
                                 // d.setOption under separate keys.
                                 d.setOption("online_password", hashtext);
                                 d.setOption("online_password_clean", login_password);
                                 d.setOption("online_hash", results[2]);
                                 d.setOption("online_user_id", results[0]);
                                 result = "1";
                             } else {
                                 result = "-1";
                             }
				        } catch (IOException e) {
				            // The service is probably temporarily unavailable
                            result = "-1";
				            e.printStackTrace();
				        }
				        
				        return result;
						
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						// A missing MD5 provider maps to "0", which shows the invalid-credentials
						// message.
						return "0";
					}
				
				
				
		}

		    protected void onProgressUpdate(Integer... progress) {

		        super.onProgressUpdate(progress);

		    }

			protected void onPreExecute() {

		        super.onPreExecute();

		        // Hides the send button while the request runs; each failure branch in
		        // onPostExecute makes it visible again.
		        OnlineGameLoginSend.setVisibility(View.INVISIBLE);

		    }
		    
		    @Override
		    protected void onPostExecute(String result) {

		    	 super.onPostExecute(result);
		    	 
		    	 if (result.equals("1")) {
		    		 ((Core)getApplication()).connect();
		    		 Intent nextScreen = new Intent(MenuLoginActivity.this, MenuMatchesActivity.class);
		    		 finish();
		    		 startActivity(nextScreen);
		    	 } else if (result.equals("-1")) { //server error (connection, other problem)
                     error_message_container.setVisibility(View.VISIBLE);
                     error_message.setText(getString(R.string.problem_connecting_server));
                     OnlineGameLoginSend.setVisibility(View.VISIBLE);
		    	 } else { //credentials not valid
                     error_message_container.setVisibility(View.VISIBLE);
                     error_message.setText(getString(R.string.invalid_credentials));
                     OnlineGameLoginSend.setVisibility(View.VISIBLE);
                 }
		    }
		
	}

    /**
     * Created fresh for each Google sign-in, since an AsyncTask instance can execute only once.
     */
    protected ExecuteLoginSocial _ExecuteLoginSocial;

    /**
     * Mirrors ExecuteLogin for the Google path, with two differences: the server call also gets
     * the plain random password, and a "0" result opens registration instead of showing an error.
     */
    protected class ExecuteLoginSocial extends AsyncTask<Context, Integer, String>{

        protected String doInBackground(Context... params) {
            try {
                String result = "-1";
                String password_to_hash = login_password;
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.reset();
                m.update(password_to_hash.getBytes());
                byte[] digest = m.digest();
                BigInteger bigInt = new BigInteger(1,digest);
                String hashtext = bigInt.toString(16);
                // Now we need to zero pad it if you actually want the full 32 chars.
                while(hashtext.length() < 32 ){
                    hashtext = "0"+hashtext;
                }

                //GCM registration id
                regid = d.getOption("gcm_registration_id", "");

                try {

                    // Sends the Google email, the MD5 hex of the random password, the random
                    // password itself and the registration id.
                    String server_result = ic.loginUserSocial(login_username, hashtext, login_password, regid);

                    // An empty reply or "-1" here is read as an unregistered account, which sends
                    // the user to registration.
                    if (server_result.equals("") || server_result.equals("-1")) return "0";

                    String[] results = server_result.split(";;");
                    if (results.length >= 3) {
                        d.setOption("online_username", results[1]);
                        d.setOption("online_password", hashtext);
                        d.setOption("online_password_clean", login_password);
                        d.setOption("online_hash", results[2]);
                        d.setOption("online_user_id", results[0]);
                        result = "1";
                    } else {
                        result = "-1";
                    }
                } catch (IOException e) {
                    // The service is probably temporarily unavailable
                    result = "-1";
                    e.printStackTrace();
                }

                return result;

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "0";
            }



        }

        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);

        }

        protected void onPreExecute() {

            super.onPreExecute();

            OnlineGameLoginSend.setVisibility(View.INVISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (result.equals("1")) {
                ((Core)getApplication()).connect();
                Intent nextScreen = new Intent(MenuLoginActivity.this, MenuMatchesActivity.class);
                finish();
                startActivity(nextScreen);
            } else if (result.equals("-1")) { //server error (connection, other problem)
                error_message_container.setVisibility(View.VISIBLE);
                error_message.setText(getString(R.string.problem_connecting_server));
                OnlineGameLoginSend.setVisibility(View.VISIBLE);
            } else {
                //user is not registered.. activate register
                Intent nextScreen = new Intent(MenuLoginActivity.this, MenuRegisterActivity.class);
                // The email and the "fromSocial" flag "true" are passed as extras to
                // MenuRegisterActivity.
                nextScreen.putExtra("email", login_username);
                nextScreen.putExtra("fromSocial", "true");
                finish();
                startActivity(nextScreen);
            }
        }

    }


	
}
