package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.player.MediaPlayerView;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ContentLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

/** The player fragment hosted in an activity, playing an MP4 URL and a course's JSON (FLV segment) item. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

	private ActivityController<Activity> host;
	private JalnorioMediaPlayerCommonFragment fragment;
	private ProxiedStandIn standIn;

	@Before
	public void hostTheFragment() {
		host = Robolectric.buildActivity(Activity.class).setup();
		RelativeLayout parent = new RelativeLayout(host.get());  // drag mode needs RelativeLayout params
		parent.setId(View.generateViewId());
		host.get().setContentView(parent);
		fragment = new JalnorioMediaPlayerCommonFragment();
		host.get().getFragmentManager().beginTransaction().add(parent.getId(), fragment).commitNow();
	}

	@After
	public void tearDown() {
		fragment.releasePlayer();
		if (standIn != null) {
			standIn.close();
		}
	}

	private <T extends View> T view(int id) {
		return fragment.getView().findViewById(id);
	}

	@Test
	public void playsAnMp4UrlAndTogglesPlayPause() {
		String url = "http://127.0.0.1/learnspace/video/c101/1-1.mp4";
		fragment.playUrl(url);
		VideoView video = view(ResourceIds.IdRes.mp4_surface_view);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(url, shadow.getVideoPath());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, view(ResourceIds.IdRes.json_surface_view).getVisibility());
		assertTrue(fragment.isPlaying());

		shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(View.GONE, view(ResourceIds.IdRes.loadingView).getVisibility());
		ImageButton playPause = view(ResourceIds.IdRes.mediacontroller_play_pause);
		assertEquals(1, playPause.getBackground().getLevel());

		playPause.performClick();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		assertEquals(0, playPause.getBackground().getLevel());
		playPause.performClick();
		assertTrue(fragment.isPlaying());
		assertEquals(1, playPause.getBackground().getLevel());

		// The same URL again restarts from the beginning instead of loading it anew.
		video.seekTo(5000);
		fragment.playUrl(url);
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void playsAJsonSourceFromTheStreamServers() throws Exception {
		standIn = new ProxiedStandIn();
		giveASurface(view(ResourceIds.IdRes.json_surface_view));
		// c101's streaming item (the last of its last chapter), as the course page gets it from the server's chapter list.
		final List<?>[] chapters = new List<?>[1];
		new ContentLoader().loadChapterList("c101", null, (result, list) -> chapters[0] = list, RuntimeEnvironment.getApplication());
		TestServer.await(() -> chapters[0] != null);
		List<StudyItem> items = ((Chapter) chapters[0].get(chapters[0].size() - 1)).getSections();
		standIn.cutOff(true);
		fragment.playUrl(items.get(items.size() - 1).getUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));  // playUrl's delayed PLAY
		assertEquals(View.VISIBLE, view(ResourceIds.IdRes.json_surface_view).getVisibility());
		final ExoPlayerController player = controllerOf((MediaPlayerView) fragment.getPlayer());
		// The manifest arrives only after PLAY, once the servers can be reached: playback starts then.
		assertEquals(Player.PlayerState.Preparing, player.getState());
		standIn.cutOff(false);

		TestServer.await(() -> player.getState() == Player.PlayerState.PLAYING && player.getCurrentPosition() > 500);
		// The manifest: 6 s, its levels highest first, 360P chosen by default.
		assertEquals(6000, fragment.getPlayer().getDuration());
		assertArrayEquals(new String[] { "720P", "360P" }, player.getServers());
		assertEquals(1, player.getVideoWidth());
		// The FLV tags were parsed: metadata keyframes, the SPS's size.
		SegmentDownloader loader = (SegmentDownloader) player.sampleSource.getLoader();
		assertArrayEquals(new double[] { 0, 1, 2 }, loader.keyframeTimes, 0);
		TestServer.await(() -> player.getRotation() == 640 && player.getVideoHeight() == 360);
		// Both segments were fetched in full: their lengths (Content-Range totals) add up to the level's size.
		TestServer.await(() -> loader.finished);
		ServerInfo[] segments = player.getSegments();
		assertEquals(player.qualities[1].duration, segments[0].position + segments[1].position);
		assertTrue(fragment.isPlaying());
		assertEquals(View.GONE, view(ResourceIds.IdRes.loadingView).getVisibility());

		view(ResourceIds.IdRes.mediacontroller_play_pause).performClick();
		assertFalse(fragment.isPlaying());
	}

	/**
	 * Robolectric's SurfaceView holder has no Surface (getSurface() is null); a device's holder always
	 * has one, valid or not, and the player asks it isValid().
	 */
	private static void giveASurface(SurfaceView view) throws Exception {
		Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		holder.setAccessible(true);
		holder.set(shadowOf(view), new ShadowSurfaceView.FakeSurfaceHolder() {
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface() {
				return surface;
			}
		});
	}

	private static ExoPlayerController controllerOf(MediaPlayerView view) throws Exception {
		Field f = MediaPlayerView.class.getDeclaredField("player");
		f.setAccessible(true);
		return (ExoPlayerController) f.get(view);
	}
}
