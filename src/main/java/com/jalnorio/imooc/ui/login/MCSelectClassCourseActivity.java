/*
 * Builds a site picker at runtime from the TextInfo list passed in the launching Intent, then
 * returns the chosen site's code to the caller. onCreate adds a header row and a green separator
 * under the layout's selectSiteLine1 view, then one row for each list entry. Each row is placed
 * below the previous separator, which is tracked through lastSeparator. Every row holds a visible
 * name view and a hidden code view whose ids are tied by fixed multipliers, so onTouch can get
 * from the touched name to its code with arithmetic alone. Touching a name ends the activity with
 * result code 5 and the code in the "siteCode" extra.
 */
package com.jalnorio.imooc.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.imooc.logic.model.TextInfo;

import java.util.List;

public class MCSelectClassCourseActivity extends Activity implements OnTouchListener{
	/**
	 * Container from select_site_layout that receives every generated view; it is looked up only
	 * when the site list is non-null, which is also the only case in which the row loop runs.
	 */
	private RelativeLayout siteLayout;
	private Context appContext;
	private String username;
	private String password;
	/**
	 * Most recently created separator; the next row uses its id as its BELOW anchor, so it must be
	 * replaced after each row before the next row is laid out.
	 */
	private View lastSeparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_site_layout);
		
		// Moves the window by x=-20 and y=-100 from the position its gravity would give it.
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();  
			    windowParams.x = -20;  
			    windowParams.y = -100;  
			    getWindow().setAttributes(windowParams);  
		
		appContext = getApplicationContext();
		// The caller must put a serializable List of TextInfo under "siteList"; if that extra is
		// missing the result is null, and neither the header nor any row is built.
		@SuppressWarnings("unchecked")
		List<TextInfo> siteList = (List<TextInfo>)getIntent().getSerializableExtra("siteList");
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		//空判断
		if(siteList!= null && siteList.size()>=0){
			// The size check can never fail, so the header appears whenever the list is non-null;
			// an empty list shows only the header.
			RelativeLayout tempLayout = new RelativeLayout(MCSelectClassCourseActivity.this);
			// The header id 800 follows the row id scheme: 800*20=16000 for its text and
			// 800*30=24000 for its separator. Its text gets no touch listener, so touching the
			// header does nothing.
			tempLayout.setId(800);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(500,150);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			params1.addRule(RelativeLayout.BELOW,R.id.selectSiteLine1);
			tempLayout.setLayoutParams(params1);
			tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView tempText = new TextView(MCSelectClassCourseActivity.this);
			tempText.setId(16000);
			tempText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
			tempText.setTextColor(Color.BLACK);
			tempText.setTextSize(18); 
			LayoutParams lp = new LayoutParams(500, 150);
			tempText.setText("请选择站点");
			tempText.setGravity(Gravity.CENTER);
			tempLayout.addView(tempText, 0,lp);
			//分割线
			lastSeparator = new View(MCSelectClassCourseActivity.this);
			lastSeparator.setId(24000);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			p.addRule(RelativeLayout.BELOW, tempLayout.getId());
			lastSeparator.setBackgroundColor(Color.parseColor("#4BB250"));
			// siteLayout is resolved here, before the first addView, and the loop below appends to
			// the same reference.
			siteLayout = (RelativeLayout)findViewById(R.id.selectLayoutSite);
			siteLayout.addView(tempLayout, params1);
			siteLayout.addView(lastSeparator, p);
		}
			
		// i is 1-based. Row i gets container id i+801, name id (i+801)*20, hidden code id
		// (i+801)*21 and separator id (i+801)*30. For i=1 these are 802, 16040, 16842 and 24060;
		// for i=2 they are 803, 16060, 16863 and 24090.
		for(int i = 1;siteList != null && i<=siteList.size();i++){
			TextInfo info = siteList.get(i-1);
			RelativeLayout tempLayout = new RelativeLayout(MCSelectClassCourseActivity.this);
			if(i==1){
				tempLayout.setId(i+801);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500,150);
				
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				
				// The first row is anchored to the header's separator. Later rows are anchored to the
				// separator added before them.
				params.addRule(RelativeLayout.BELOW,lastSeparator.getId());
				tempLayout.setLayoutParams(params);
				tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				//处理text
				TextView tempText = new TextView(MCSelectClassCourseActivity.this);
				tempText.setId((i+801)*20);
				tempText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
				tempText.setTextColor(Color.BLACK);
				tempText.setTextSize(18); 
				tempText.setClickable(true);
				tempText.setOnTouchListener(this);
				LayoutParams lp = new LayoutParams(500, 150);
				
				tempText.setText(info.getSecond());
				tempText.setGravity(Gravity.CENTER);
				
				
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(254, 54);
				TextView textCode = new TextView(MCSelectClassCourseActivity.this);
				textCode.setId((i+801)*21);
				// GONE takes no space, so this view only carries info.getFourth() for onTouch to
				// read back.
				textCode.setVisibility(View.GONE);
				textCode.setText(info.getFourth());
				tempLayout.addView(tempText, 0,lp);
				tempLayout.addView(textCode, 1,params2);
				
				//分割线
				lastSeparator = new View(MCSelectClassCourseActivity.this);
				lastSeparator.setId((i+801)*30);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				p.addRule(RelativeLayout.BELOW, tempLayout.getId());
				lastSeparator.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				
				
				//插入view
				siteLayout.addView(tempLayout, params);
				// No separator is added after the final row, so no line follows the last entry.
				if(i!=siteList.size())
					siteLayout.addView(lastSeparator, p);
			}
			// Later rows take this branch. It differs from the first-row branch only in skipping
			// setClickable and in growing siteLayout.
			if(i>1){
				tempLayout.setId(i+801);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500,150);
				
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				
				params.addRule(RelativeLayout.BELOW,lastSeparator.getId());
				tempLayout.setLayoutParams(params);
				tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				//处理text
				TextView tempText = new TextView(MCSelectClassCourseActivity.this);
				tempText.setId((i+801)*20);
				tempText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
				tempText.setTextColor(Color.BLACK);
				tempText.setTextSize(18); 
				tempText.setOnTouchListener(this);
				LayoutParams lp = new LayoutParams(500, 150);
				tempText.setText(info.getSecond());
				tempText.setGravity(Gravity.CENTER);
				
				
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(254,54);
				TextView textCode = new TextView(MCSelectClassCourseActivity.this);
				textCode.setId((i+801)*21);
				textCode.setVisibility(View.GONE);
				textCode.setText(info.getFourth());
				tempLayout.addView(tempText, 0,lp);
				tempLayout.addView(textCode, 1,params2);
				//分割线
				lastSeparator = new View(MCSelectClassCourseActivity.this);
				lastSeparator.setId((i+801)*30);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				p.addRule(RelativeLayout.BELOW, tempLayout.getId());
				lastSeparator.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				//插入view
				siteLayout.addView(tempLayout, params);
				if(i!=siteList.size())
					siteLayout.addView(lastSeparator, p);
				// From the third row on, siteLayout grows by 150 px per row, one row height. With
				// 4 entries it ends 300 px taller than the layout file sets it, which only adds up
				// if that height is a fixed pixel size.
				if(i>2){
					RelativeLayout.LayoutParams params1 =(RelativeLayout.LayoutParams) siteLayout.getLayoutParams();
					int height = params1.height+150;
					params1.height = height;
					siteLayout.setLayoutParams(params1);
				}
			}
		}		
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		//由站点名称的id(x*20)找到隐藏的站点编码(x*21)
		TextView tView = (TextView)findViewById(view.getId()/20*21);
		Intent intent = new Intent();
		intent.setClass(MCSelectClassCourseActivity.this, MCNewLoginActivity.class);
		intent.putExtra("siteCode", tView.getText());
		// The caller receives result code 5 and "siteCode", a CharSequence from getText. This runs
		// on the first touch event delivered, which is normally the press, so the activity
		// finishes without waiting for the release.
		setResult(5, intent);
		finish();
		return false;
	}
}
