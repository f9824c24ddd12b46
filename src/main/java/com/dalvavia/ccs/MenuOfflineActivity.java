package com.dalvavia.ccs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Offline entry: a match on this device with no server, against the CPU or between two players.
 * A logged-out user gets a random test match, so GameActivity does not send him to login.
 */
public class MenuOfflineActivity extends CCSActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_offline);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.offline_match));

		activateGoBack();

		setMatchButton(R.id.offline_button_cpu, true);
		setMatchButton(R.id.offline_button_two_players, false);
	}

	private void setMatchButton(int id, final boolean cpuMatch) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionsDisabled) {
					// No "match" extra: GameActivity builds an offline match (id 0). Its exitMatch
					// comes back here through previousActivityIntent.
					Intent i = new Intent(MenuOfflineActivity.this, GameActivity.class);
					finish();
					i.putExtra("cpuMatch", Boolean.valueOf(cpuMatch));
					i.putExtra("randomTestMatch", Boolean.valueOf(!checkUser()));
					i.putExtra("previousActivityIntent", getIntent());
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					startActivity(i);
				}
			}
		});
	}
}
