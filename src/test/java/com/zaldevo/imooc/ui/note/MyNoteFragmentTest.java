/*
 * Hosts the note fragment through ListScreens.host, waits until three notes for zhangsan are
 * listed, then checks their order and the texts of the third row.
 */
package com.zaldevo.imooc.ui.note;

import static cn.com.calvotra.mooc.TestServer.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.NoteItem;
import com.zaldevo.imooc.ui.question.ListScreens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyNoteFragmentTest {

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
	public void myNotesShowTheUsersNotesNewestFirst() throws Exception {
		final MyNoteFragment fragment = new MyNoteFragment();
		ListScreens.host(fragment);
		// Reading before three rows arrive would find the adapter short.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.adapter.getCount() == 3;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			titles.add(((NoteItem) fragment.adapter.getItem(i)).getTitle());
		}
		// Titles are compared in exact order, which the test name states as newest first.
		assertEquals(Arrays.asList("顺序表", "类与对象", "Java的特点"), titles);
		View row = fragment.adapter.getView(2, null, null);
		// The row at position 2 shows its note title in note_tv and its course name in
		// my_note_class.
		assertEquals("Java的特点", ((TextView) row.findViewById(R.id.note_tv)).getText().toString());
		assertEquals("Java程序设计", ((TextView) row.findViewById(R.id.my_note_class)).getText().toString());
	}
}
