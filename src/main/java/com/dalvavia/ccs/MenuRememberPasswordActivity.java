package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Asks the server to send a password reminder to an e-mail address. Reached logged out from the
 * login screen, which is also the way back.
 */
public class MenuRememberPasswordActivity extends CCSActivity {

	String email = "";
	TextView error_message;
	LinearLayout error_message_container;
	LinearLayout RememberPasswordSend;
	protected ExecuteRememberPassword _ExecuteRememberPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_remember_password);

		((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.remember_password));

		activateGoBack();

		final TextView EmailField = (TextView) findViewById(R.id.login_email);
		error_message_container = (LinearLayout) findViewById(R.id.error_message_container);
		error_message = (TextView) findViewById(R.id.error_message);

		RememberPasswordSend = (LinearLayout) findViewById(R.id.button_remember_password_send);
		RememberPasswordSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = EmailField.getText().toString().trim();
				// An address the register screen would refuse is not sent.
				if(MenuRegisterActivity.isEmailValid(email)) {
					_ExecuteRememberPassword = new ExecuteRememberPassword();
					_ExecuteRememberPassword.execute(MenuRememberPasswordActivity.this);
				} else {
					error_message_container.setVisibility(View.VISIBLE);
					error_message.setText(getString(R.string.invalid_email));
				}
			}
		});
	}

	protected class ExecuteRememberPassword extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				return ic.rememberUserPassword(email);
			} catch (IOException e) {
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
			error_message_container.setVisibility(View.GONE);
			RememberPasswordSend.setVisibility(View.INVISIBLE);
			LoadingMessage(true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "1" means the reminder was sent, "0" that the server could not be reached; any other
			// reply (or none) is a failure such as an unknown address.
			error_message_container.setVisibility(View.VISIBLE);
			if("1".equals(result)) {
				error_message.setText(getString(R.string.remember_password_sent));
			} else if("0".equals(result)) {
				error_message.setText(getString(R.string.problem_connecting_server));
			} else {
				error_message.setText(getString(R.string.something_fails));
			}
			RememberPasswordSend.setVisibility(View.VISIBLE);
			LoadingMessage(false);
		}
	}
}
