package com.dalvavia.ccs;

import org.junit.Before;

/**
 * Shared set-up of the scout, transfers, store, competitions and challenges tests: user 7 "demo"
 * is logged in, and the coins, validation and ads answers every screen asks for are in place.
 */
abstract class MarketTestBase extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("2500;;12");
		reply("user-ads-free.php", "1");
	}
}
