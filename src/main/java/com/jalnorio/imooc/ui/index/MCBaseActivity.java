/*
 * A base activity with a sliding side menu. The constructor stores a title resource, which
 * onCreate applies. onCreate then sets menu_frame as the behind view, places a Fragment there on
 * first creation or recovers the existing one after a restore, and configures the menu's shadow,
 * offset, fade and touch mode.
 */
package com.jalnorio.imooc.ui.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.com.calvotra.mooc.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 基类Activity，以侧滑形式呈现，在这里统一管理侧滑菜单的配置
 */
public class MCBaseActivity extends SlidingFragmentActivity {

	protected Fragment contentFragment;

	private int titleRes;

	/**
	 * Subclasses fix the title here, because the activity is built through this constructor rather
	 * than from an intent.
	 */
	public MCBaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置title
		setTitle(titleRes);
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// After a restore, the fragment manager re-adds the saved fragment itself. Committing a
		// new one here would put a second fragment into menu_frame.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			// A bare Fragment with no view of its own fills menu_frame.
			contentFragment = new Fragment();
			t.replace(R.id.menu_frame, contentFragment);
			t.commit();
		} else {
			// 否则从恢复的Fragment中读取
			contentFragment = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		// configure the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.mooc_15_dp);// 阴影宽度
		menu.setShadowDrawable(R.drawable.shadow);// 阴影图片
		menu.setBehindOffsetRes(R.dimen.mooc_60_dp);// 划出来之后剩余的菜单部分
		menu.setFadeDegree(0.35f);// 渐变程度
		menu.setTouchModeAbove(1);// 侧滑触发区域
	}
}
