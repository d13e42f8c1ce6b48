package com.gt.youth;

import static org.junit.Assert.assertEquals;

import com.gt.youth.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class StartTest {

	/** No content server runs: the bundled database stays in use and the app reaches its tabs. */
	@Test
	public void hotTabListsTheBundledHotVideosNewestFirst() {
		TabActivity tab = AppHost.start();
		assertEquals(Arrays.asList("Cup Final", "Training Day", "Band Night"), AppHost.hotCardNames(tab));
	}
}
