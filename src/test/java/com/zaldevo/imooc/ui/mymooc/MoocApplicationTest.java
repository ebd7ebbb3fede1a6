/*
 * Checks what the application has set up once Robolectric starts it: the application class, the
 * process package name, the default crash handler, the study_record code in the content provider's
 * URI matcher, and the download directory constant.
 */
package com.zaldevo.imooc.ui.mymooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.MoocContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoocApplicationTest {

	@Test
	public void startInstallsCrashHandlerUriMatcherAndConstants() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MoocApplication);
		assertEquals("cn.com.calvotra.mooc", MoocApplication.getProcessPackageName());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// The matcher must return 4 for the study_record path under this authority.
		assertEquals(4, MoocContentProvider.uriMatcher.match(Uri.parse("content://cn.com.calvotra.mooc/study_record")));
		assertNotNull(AppConstants.DOWNLOAD_DIR);
	}
}
