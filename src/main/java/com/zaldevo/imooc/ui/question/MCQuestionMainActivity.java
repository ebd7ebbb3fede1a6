/*
 * Hosts a two-page question browser for one course: a ViewPager with the new-questions list at
 * index 0 and the current user's questions at index 1, plus two tab labels kept in step through
 * QuestionTabHelper. onCreate binds views first, then reads courseId from the launching intent,
 * then builds the pager. The pager depends on those views, and the fragments read courseId from
 * this activity. Tab clicks and page swipes both update currentTab. A question submitted from the
 * commit screen comes back with result code 1, which makes both lists refresh.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quabetra.AppResources.DrawableResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import com.zaldevo.base.util.QuestionTabHelper;
import com.zaldevo.imooc.ui.adapter.SupportFragmentListPagerAdapter;
import com.zaldevo.imooc.ui.search.MCAllQueationSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MCQuestionMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ImageView searchButton;
	/**
	 * Index 0 is the new-questions label and index 1 the my-questions label, matching the fragment
	 * order in the pager.
	 */
	private TextView[] tabLabels = new TextView[2];
	private MyQuestionListFragment myQuestionFragment;
	private NewQuestionListFragment newQuestionFragment;
	private TextView titleLabel;
	private ViewPager questionPager;
	private String courseId;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	/**
	 * Index of the visible page, passed to switchTab as the current position; tab clicks and
	 * onPageSelected both keep it up to date.
	 */
	private int currentTab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(LayoutResources.actvity_getquestion);
	    // Must run before initPager, which uses the viewPager field assigned in initViews.
	    initViews();
	    if(getIntent()!=null){
	     // Stays null when the intent carries no courseId extra; the fragments and launched
	     // screens receive whatever value is here.
	     courseId = getIntent().getStringExtra("courseId");
	    }
	    
	    initPager();
	    QuestionTabHelper.selectTab(0, tabLabels);
	}
	
	private void initPager(){
		myQuestionFragment = new MyQuestionListFragment();
		newQuestionFragment = new NewQuestionListFragment();
		// Insertion order sets the page indices: 0 is new questions and 1 is my questions,
		// matching tabLabels and the question_new and question_mine click branches.
		fragments.add(newQuestionFragment);
		fragments.add(myQuestionFragment);
		// With only two pages, a limit of 2 keeps both fragments alive whichever one is shown, so
		// onActivityResult can refresh both.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		SupportFragmentListPagerAdapter pagerAdapter = new SupportFragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}


	private void initViews() {
		titleLabel = (TextView) findViewById(IdResources.title_label);
	    findViewById(IdResources.back).setOnClickListener(this);
	    titleLabel.setText("大家疑问");
	    searchButton = (ImageView) findViewById(IdResources.right_img);
	    searchButton.setVisibility(View.VISIBLE);
	    searchButton.setOnClickListener(this);
	    TextView editText = ((TextView)findViewById(IdResources.edit));
	    editText.setOnClickListener(this);
	    editText.setVisibility(View.VISIBLE);
	    editText.setBackgroundDrawable(getResources().getDrawable(DrawableResources.qa));
	    
	    this.tabLabels[0] = (TextView)findViewById(IdResources.question_new);
	    this.tabLabels[1] = (TextView)findViewById(IdResources.question_mine);
	    
	    for(int i=0;i<this.tabLabels.length;i++){
	    	this.tabLabels[i].setOnClickListener(this);
	    }
	    
	    questionPager = (ViewPager) findViewById(IdResources.vp_question);
	    // Looks up the same view as questionPager; the tab clicks use questionPager and initPager
	    // uses viewPager.
	    this.viewPager = (ViewPager) findViewById(IdResources.vp_question);
	}

	// 为控件设置事件处理程序
	public void onClick(View v) {
		if (v.getId() == IdResources.back) {
			finish();
		} else if (v.getId() == IdResources.edit) {
			// 打开提问页面
			Intent intent = new Intent(this,MCQuestionCommitActivity.class);
			intent.putExtra("courseId", courseId);
			// Request code 0 is the code onActivityResult checks before refreshing the lists.
			startActivityForResult(intent, 0);
		} else if (v.getId() == IdResources.question_new) {
			// The return value of switchTab becomes the new currentTab.
			currentTab = QuestionTabHelper.switchTab(0,currentTab, questionPager, tabLabels);
		} else if (v.getId() == IdResources.question_mine) {
			currentTab = QuestionTabHelper.switchTab(1,currentTab, questionPager, tabLabels);
		}else if (v.getId() == IdResources.right_img) {
			openSearch();
		}
	}

	private void openSearch() {
		Intent intent = new Intent(this,MCAllQueationSearchActivity.class);
		intent.putExtra("courseId", courseId);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int itemPosition, float itemOffset, int itemOffsetPixels) {
		// Forwards swipe progress so the tab labels can follow it; for example, halfway from page
		// 0 to page 1 arrives as position 0 with offset 0.5.
		QuestionTabHelper.updateTabOnScroll(itemPosition, itemOffset, itemOffsetPixels, tabLabels);
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps currentTab correct after a swipe, which does not pass through onClick.
		currentTab = index;
	}

	/**
	 * The hosted fragments read this in their onActivityCreated, so it is set in onCreate before
	 * initPager adds them.
	 */
	public String getCourseId() {
		return courseId;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the commit screen (request 0) with result code 1 reloads both lists;
		// a cancel (result 0) leaves them unchanged.
		if(requestCode==0&&resultCode==1){
			myQuestionFragment.refreshView.refresh();
			newQuestionFragment.refreshView.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
