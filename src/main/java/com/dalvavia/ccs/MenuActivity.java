package com.dalvavia.ccs;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The menu hub opened after the welcome and import screens. Its layout carries the bottom menu,
 * whose entries CCSActivity wires; screens opened from it keep this screen as their way back.
 */
public class MenuActivity extends CCSActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_hub);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.app_name));

		activateGoBack();
	}

}
