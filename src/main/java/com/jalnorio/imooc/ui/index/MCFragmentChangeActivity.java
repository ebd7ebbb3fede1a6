/*
 * Hosts the main screen: a sliding menu fragment that swaps the content, a right-hand drawer with
 * the course filter, and two title views. onCreate places the menu, the default course list and
 * the filter in one transaction. Menu items later call changeFragment, which replaces the content
 * and closes the menu. The fragments array is the same instance handed to the menu fragment, so
 * both see the same cached fragments.
 */
package com.jalnorio.imooc.ui.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.ui.allcourse.AllCourseFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zaldevo.imooc.ui.fragment.CourseFilterFragment;
import com.zaldevo.imooc.ui.view.SlidingTitileAndSearchView;
import com.zaldevo.imooc.ui.view.SlidingTitileView;

/**
 * 主界面框架：标题栏（普通标题或搜索标题）、内容区与课程类型浮层，侧滑菜单中放 SlidingMenuFragment，
 * 右侧抽屉中放课程筛选。菜单的每一项通过 changeFragment 换掉内容区的 Fragment。
 */
public class MCFragmentChangeActivity extends MCBaseActivity {

	private SlidingMenu.CanvasTransformer transformer;
	private SlidingTitileView titleView;
	private SlidingTitileAndSearchView searchTitleView;
	private FrameLayout frameLayout;
	private DrawerLayout drawerLayout;
	/** 菜单各项的 Fragment，以菜单项的 view id 为键，与 SlidingMenuFragment 共用 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	/** 课程筛选（右侧抽屉），show(filterAnchor) 打开 */
	public FilterPopup filterPopup;
	/** 放课程筛选的抽屉视图 */
	public View filterAnchor;

	/**
	 * The transformer is only stored here and is applied to the sliding menu in onCreate.
	 */
	public MCFragmentChangeActivity(int titleRes, SlidingMenu.CanvasTransformer transformer) {
		super(titleRes);
		this.transformer = transformer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);
		titleView = (SlidingTitileView) findViewById(R.id.titleView);
		searchTitleView = (SlidingTitileAndSearchView) findViewById(R.id.search_title);
		frameLayout = (FrameLayout) findViewById(R.id.frame);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		filterAnchor = findViewById(R.id.drawer_content);
		filterPopup = new FilterPopup();
		// The search title's left button opens or closes the sliding menu.
		searchTitleView.setOnLeftListener(new SlidingTitileAndSearchView.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				toggle();
			}
		});

		// 菜单替换 MCBaseActivity 放入的空 Fragment；内容区默认是“我的课程”
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SlidingMenuFragment(fragments))
				.replace(R.id.content_frame, new AllCourseFragment())
				.replace(R.id.drawer_content, new CourseFilterFragment(drawerLayout, (FrameLayout) filterAnchor))
				.commit();

		// A behind scroll scale of 0 keeps the menu still while the content slides over it, with
		// the stored transformer animating it.
		SlidingMenu menu = getSlidingMenu();
		menu.setBehindCanvasTransformer(transformer);
		menu.setBehindScrollScale(0.0f);
	}

	public SlidingTitileView getTitleView() {
		return titleView;
	}

	public SlidingTitileAndSearchView getSearchTitleView() {
		return searchTitleView;
	}

	/** 课程类型浮层 */
	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	/**
	 * 内容区换成 fragment（菜单项 id 为 rowId），并收起侧滑菜单
	 */
	public void changeFragment(Fragment fragment, int rowId) {
		// Records the current content fragment in the base class before the transaction.
		contentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Closes the menu so the new content is visible.
		showContent();
	}

	/** 课程筛选抽屉 */
	public class FilterPopup {

		public void show(View anchor) {
			// The anchor must be a drawer child of drawerLayout; filterAnchor is that view.
			drawerLayout.openDrawer(anchor);
		}
	}
}
