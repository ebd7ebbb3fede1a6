/*
 * Builds a category with two classes, passes it with type "class" to the picker, and checks two
 * things: the second row shows the second class's name, and a single touch-down on that row
 * finishes the picker with result code 5 and that class's id in the "siteCode" extra.
 */
package com.zaldevo.imooc.ui.showmooc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaldevo.base.model.CourseCategory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The class picker: a touched row returns its class's code. */
@RunWith(RobolectricTestRunner.class)
public class MCSelectClassCourseActivityTest {

	@Test
	public void touchingAClassReturnsItsCode() throws Exception {
		// parse returns the base type, hence the cast; the subItems become the picker's rows in
		// the order given.
		CourseCategory category = (CourseCategory) new CourseCategory().parse(new JSONObject(
				"{id:'c1',name:'计算机',subItems:[{id:'k1',name:'一班'},{id:'k2',name:'二班'}]}"));
		Intent intent = new Intent().putExtra("type", "class").putExtra("model", category);
		MCSelectClassCourseActivity picker = Robolectric.buildActivity(MCSelectClassCourseActivity.class, intent).setup().get();
		// The second row's name has the id (2 + 801) * 20.
		TextView second = (TextView) picker.findViewById(803 * 20);
		assertEquals("二班", second.getText().toString());
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is dispatched, with no ACTION_UP and no click, so the result must
		// already be set by the touch-down alone.
		second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(5, shadowOf(picker).getResultCode());
		assertEquals("k2", shadowOf(picker).getResultIntent().getCharSequenceExtra("siteCode").toString());
	}
}
