/*
 * Runs one row through the content provider's downloadinfo URI with the application's
 * ContentResolver. The row is inserted, queried by courseId and deleted, and the table is then
 * checked to be empty.
 */
package com.zaldevo.imooc.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoocContentProviderTest {

	@Test
	public void insertsQueriesAndDeletesADownloadRow() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://cn.com.calvotra.mooc/downloadinfo");
		ContentValues values = new ContentValues();
		values.put("courseId", "c1");
		values.put("sectionName", "第一节");
		values.put("type", "0");
		values.put("site_code", "s1");
		// A non-null Uri shows the insert was accepted.
		assertTrue(resolver.insert(uri, values) != null);

		Cursor c = resolver.query(uri, null, "courseId=?", new String[] { "c1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("第一节", c.getString(c.getColumnIndex("sectionName")));
		c.close();

		// delete returns how many rows it removed; exactly one row matches courseId c1.
		assertEquals(1, resolver.delete(uri, "courseId=?", new String[] { "c1" }));
		// A query with no selection returns no rows, so the inserted row was the only one.
		c = resolver.query(uri, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
