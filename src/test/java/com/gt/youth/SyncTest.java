/*
 * Runs the app against a local ContentServer to check content sync. A server version different
 * from the stored VersionNumber makes the app fetch the zipped database and use it. An equal
 * version leaves the bundled data in place. A server started only after launch is picked up when
 * TabActivity returns to the foreground. setUp builds a new server for each test, each test starts
 * it only when wanted, and tearDown always stops it.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gt.youth.activity.TabActivity;
import com.gt.youth.service.db.DBReader;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class SyncTest {

	private ContentServer mServer;
	private YouthApplication mApplication;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server instance, so a test that never starts it runs as if
		// offline.
		mServer = ContentServer.newest();
		mApplication = (YouthApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** A server version other than the stored one: the zipped database is fetched and swapped in. */
	@Test
	public void aNewerServerVersionUpgradesTheDatabase() {
		mServer.start();
		TabActivity tab = AppHost.start();
		DBReader reader = mApplication.getDBReader();
		// V7 exists only in the server's database, so finding it proves the swap.
		assertEquals("Relay Race", reader.readVideoByVideoCode("V7").getName());
		// The stored content version now equals the server's.
		assertEquals("20121001120000", reader.readContentVersion());
		assertEquals(Arrays.asList("Relay Race", "Cup Final Replay", "Training Day", "Band Night"), AppHost.hotCardNames(tab));
	}

	@Test
	public void theSameVersionLeavesTheDatabaseAlone() {
		mServer.start();
		// Writing the server's version under VersionNumber before start makes the versions equal,
		// so the app skips the download and V7 stays absent.
		mApplication.getDefaultSharePreferences().edit().putString("VersionNumber", "20121001120000").commit();
		AppHost.start();
		assertNull(mApplication.getDBReader().readVideoByVideoCode("V7"));
		assertEquals("Cup Final", mApplication.getDBReader().readVideoByVideoCode("V1").getName());
	}

	/** TabActivity checks again each time it comes back: a server that is back by then upgrades. */
	@Test
	public void tabActivitysUpdateThreadUpgradesOnceTheServerAnswers() {
		AppHost.start();
		// The app started with no server answering, so the bundled data is still in use at this
		// point.
		assertNull(mApplication.getDBReader().readVideoByVideoCode("V7"));
		mServer.start();
		// Cycling the controller through pause, stop, restart, start and resume brings TabActivity
		// back without rebuilding it, which starts its check again.
		AppHost.tabController.pause().stop().restart().start().resume();
		// Polls for up to 30 s, since the upgrade runs off the test thread and takes an unknown
		// time.
		long end = System.currentTimeMillis() + 30000;
		while (mApplication.getDBReader().readVideoByVideoCode("V7") == null && System.currentTimeMillis() < end) {
			AppHost.sleep(100);
		}
		assertNotNull(mApplication.getDBReader().readVideoByVideoCode("V7"));
	}
}
