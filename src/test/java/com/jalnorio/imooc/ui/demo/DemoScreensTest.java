/*
 * Smoke-tests three demo screens against a StandInServer that starts with the zhangsan account
 * logged in. The list activity gets course id c101 in its Intent, and the fragment is hosted
 * through ListScreens.host. Each of these is awaited until its adapter holds at least one row. The
 * image test activity is then checked for the layout of its first content child.
 */
package com.jalnorio.imooc.ui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.asyncimage.TestActivity;
import com.zaldevo.imooc.ui.question.ListScreens;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void demoScreensStartAndLoad() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MCListDemoActivity.class).putExtra("courseId", "c101");
		final MCListDemoActivity list = Robolectric.buildActivity(MCListDemoActivity.class, intent).setup().get();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.adapter.getCount() > 0;
			}
		});

		final NoFocusCourseFragment noFocus = new NoFocusCourseFragment();
		ListScreens.host(noFocus);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return noFocus.adapter.getCount() > 0;
			}
		});

		TestActivity images = Robolectric.buildActivity(TestActivity.class).setup().get();
		// android.R.id.content is the frame that holds the activity's own layout. Its child 0 is
		// the column the activity set, which must hold ten views with an MCImageView last, at
		// index 9.
		ViewGroup column = (ViewGroup) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(10, column.getChildCount());
		assertTrue(column.getChildAt(9) instanceof MCImageView);
	}
}
