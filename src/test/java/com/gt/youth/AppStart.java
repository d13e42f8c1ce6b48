/*
 * Starts the content server, launches the app through AppHost and prints the four tab labels and
 * the Hot card names to standard output. The server is stopped in finally, so a failing start does
 * not leave it running.
 */
package com.gt.youth;

import com.gt.youth.activity.TabActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): the content-server stand-in, then the
 * app from its launcher; prints what the main screen shows. Not part of the plain test run.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			TabActivity tab = AppHost.start();
			StringBuilder tabs = new StringBuilder("Tabs:");
			// The order of these ids sets the printed order of the tab labels.
			for (int id : new int[] { R.id.tab_item_hot, R.id.tab_item_latest, R.id.tab_item_categories, R.id.tab_item_setting }) {
				tabs.append(" [").append(AppHost.text(tab.findViewById(id), R.id.item_tab_item_name)).append("]");
			}
			System.out.println(tabs);
			System.out.println("Hot cards: " + AppHost.hotCardNames(tab));
		} finally {
			server.stop();
		}
	}
}
