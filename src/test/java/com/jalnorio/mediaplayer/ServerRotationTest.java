package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.calvotra.mooc.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search or stream server that is down is left for the next one, and remembered. */
@RunWith(RobolectricTestRunner.class)
public class ServerRotationTest {

	private static final String SEARCH = "http://2.searchvideo.example/search_servers";
	private static final String STREAM = "http://stream.video2.standin.example/";

	private ProxiedStandIn standIn;
	private ExoPlayerController player;

	@Before
	public void setUp() throws Exception {
		standIn = new ProxiedStandIn();
		player = new ExoPlayerController(RuntimeEnvironment.getApplication(), 500, 5000);
		player.setDataSource("video/c101/1-1.json");
	}

	@After
	public void tearDown() {
		player.reset();
		standIn.close();
	}

	private void loadManifest() throws Exception {
		player.release();  // starts the manifest load
		TestServer.await(() -> player.getState() == Player.PlayerState.Prepared);
	}

	@Test
	public void aSearchServerThatIsDownIsSkippedAndTheNextOneKept() throws Exception {
		String[] search = { ProxiedStandIn.deadServer() + "search_servers", SEARCH };
		player.setServers(search);
		loadManifest();
		// The list the live search server gave, as stream bases; the next selector starts from it.
		assertEquals("http://stream.video1.standin.example/x", player.manifestLoader.servers.buildUrl("x"));
		assertEquals(SEARCH, player.getPrefs().getString("last_search_server", ""));
		assertEquals(SEARCH + "?path=x", new ServerSelector(player, search).buildUrl("x"));
	}

	@Test
	public void aStreamServerThatFailsIsBlacklistedAndPutLast() throws Exception {
		String dead = ProxiedStandIn.deadServer();
		player.setBackupServers(new String[] { dead, STREAM });
		loadManifest();
		assertTrue(player.getStatsTracker().isBlackListed(dead));
		assertFalse(player.getStatsTracker().isBlackListed(STREAM));
		assertEquals(dead, player.getPrefs().getString("black_server_list", ""));
		// A later rotation over the same servers tries the blacklisted one last.
		assertEquals(STREAM + "x", new ServerRotation(player, new String[] { dead, STREAM }).buildUrl("x"));
	}
}
