/*
 * Shows the same site picker as the activity above on top of MCBaseActivity. It builds a header
 * and one row per TextInfo entry from the Intent's "siteList" extra, chaining each row below the
 * preceding separator through lastSeparator. Each row hides the site code next to the visible
 * name, using ids that differ by a fixed factor. onTouch maps the touched name to its code and
 * finishes with result code 5 and a "siteCode" extra.
 */
package com.jalnorio.imooc.ui.login;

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
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.util.List;

public class MCSelectSiteActivity extends MCBaseActivity implements OnTouchListener{
	/**
	 * Holds every generated view; it is assigned only when siteList is non-null, and the row loop
	 * runs only in that case.
	 */
	private RelativeLayout siteLayout;
	private Context appContext;
	private String username;
	private String password;
	/**
	 * Separator that the next row is placed BELOW; it is reassigned after each row.
	 */
	private View lastSeparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_site_layout);
		
		// Moves the window by x=-20 and y=-100 from its gravity position.
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();  
			    windowParams.x = -20;  
			    windowParams.y = -100;  
			    getWindow().setAttributes(windowParams);  
		
		appContext = getApplicationContext();
		// A null "siteList" extra skips both the header and the loop, leaving the layout file's
		// own content.
		@SuppressWarnings("unchecked")
		List<TextInfo> siteList = (List<TextInfo>)getIntent().getSerializableExtra("siteList");
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		//空判断
		if(siteList!= null && siteList.size()>=0){
			// The size test is always true, so an empty list still gets the header and its
			// separator.
			RelativeLayout tempLayout = new RelativeLayout(MCSelectSiteActivity.this);
			// 800 is the header base: its text gets 800*20=16000 and its separator 800*30=24000.
			// The header text has no touch listener.
			tempLayout.setId(800);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(500,150);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			params1.addRule(RelativeLayout.BELOW,R.id.selectSiteLine1);
			tempLayout.setLayoutParams(params1);
			tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView tempText = new TextView(MCSelectSiteActivity.this);
			tempText.setId(16000);
			tempText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
			tempText.setTextColor(Color.BLACK);
			tempText.setTextSize(18); 
			LayoutParams lp = new LayoutParams(500, 150);
			tempText.setText("请选择站点");
			tempText.setGravity(Gravity.CENTER);
			tempLayout.addView(tempText, 0,lp);
			//分割线
			lastSeparator = new View(MCSelectSiteActivity.this);
			lastSeparator.setId(24000);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			p.addRule(RelativeLayout.BELOW, tempLayout.getId());
			lastSeparator.setBackgroundColor(Color.parseColor("#4BB250"));
			// Looked up before the header is added; the loop adds every row to this same
			// container.
			siteLayout = (RelativeLayout)findViewById(R.id.selectLayoutSite);
			siteLayout.addView(tempLayout, params1);
			siteLayout.addView(lastSeparator, p);
		}
			
		// For 1-based row i, the ids are i+801 for the container, (i+801)*20 for the name,
		// (i+801)*21 for the code and (i+801)*30 for the separator. Row 3, for example, gives 804,
		// 16080, 16884 and 24120.
		for(int i = 1;siteList != null && i<=siteList.size();i++){
			TextInfo info = siteList.get(i-1);
			RelativeLayout tempLayout = new RelativeLayout(MCSelectSiteActivity.this);
			if(i==1){
				tempLayout.setId(i+801);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500,150);
				
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				
				// The first row is placed below the header separator. Each later row goes below
				// the preceding separator.
				params.addRule(RelativeLayout.BELOW,lastSeparator.getId());
				tempLayout.setLayoutParams(params);
				tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				//处理text
				TextView tempText = new TextView(MCSelectSiteActivity.this);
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
				TextView textCode = new TextView(MCSelectSiteActivity.this);
				textCode.setId((i+801)*21);
				// Invisible and zero-size, so it exists only to hold info.getFourth() for onTouch.
				textCode.setVisibility(View.GONE);
				textCode.setText(info.getFourth());
				tempLayout.addView(tempText, 0,lp);
				tempLayout.addView(textCode, 1,params2);
				
				//分割线
				lastSeparator = new View(MCSelectSiteActivity.this);
				lastSeparator.setId((i+801)*30);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				p.addRule(RelativeLayout.BELOW, tempLayout.getId());
				lastSeparator.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				
				
				//插入view
				siteLayout.addView(tempLayout, params);
				// The last row gets no separator below it.
				if(i!=siteList.size())
					siteLayout.addView(lastSeparator, p);
			}
			// Same as the first-row branch, except that setClickable is not called and siteLayout
			// is grown.
			if(i>1){
				tempLayout.setId(i+801);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500,150);
				
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				
				params.addRule(RelativeLayout.BELOW,lastSeparator.getId());
				tempLayout.setLayoutParams(params);
				tempLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				//处理text
				TextView tempText = new TextView(MCSelectSiteActivity.this);
				tempText.setId((i+801)*20);
				tempText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
				tempText.setTextColor(Color.BLACK);
				tempText.setTextSize(18); 
				tempText.setOnTouchListener(this);
				LayoutParams lp = new LayoutParams(500, 150);
				tempText.setText(info.getSecond());
				tempText.setGravity(Gravity.CENTER);
				
				
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(254,54);
				TextView textCode = new TextView(MCSelectSiteActivity.this);
				textCode.setId((i+801)*21);
				textCode.setVisibility(View.GONE);
				textCode.setText(info.getFourth());
				tempLayout.addView(tempText, 0,lp);
				tempLayout.addView(textCode, 1,params2);
				//分割线
				lastSeparator = new View(MCSelectSiteActivity.this);
				lastSeparator.setId((i+801)*30);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(800, 5);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				p.addRule(RelativeLayout.BELOW, tempLayout.getId());
				lastSeparator.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				//插入view
				siteLayout.addView(tempLayout, params);
				if(i!=siteList.size())
					siteLayout.addView(lastSeparator, p);
				// Rows 3 and later each add 150 px to siteLayout's height; 5 entries make it 450
				// px taller than the layout file's value. This assumes that value is a fixed pixel
				// height.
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
		intent.setClass(MCSelectSiteActivity.this, MCNewLoginActivity.class);
		intent.putExtra("siteCode", tView.getText());
		// Returns result code 5 with the code text as "siteCode" and finishes on the first touch
		// event received, without waiting for the release.
		setResult(5, intent);
		finish();
		return false;
	}
}
