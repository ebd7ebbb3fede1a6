/*
 * Shows the details of one live course, fetched by the "itemsId" extra, and lets the user open its
 * stream. onCreate binds the views with the entry button disabled, then asks LiveService for the
 * live info. The callback fills the texts, enables the button unless the status is 0, and stores
 * the stream link. The button's click handler then passes that link as "url" to
 * MCLiveHomeActivity.
 */
package com.zaldevo.imooc.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quabetra.AppResources.DrawableResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.LiveCourse;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.util.List;

public class MCLiveOnLineActivity extends MCBaseActivity{
	
	private Button comeInButton;
	private TextView liveName;
	private TextView timeText;
	private TextView noteText;
	
	private LiveService liveService;
	
	private String itemsId;
	
	/**
	 * Filled only by the live info callback when it returns a non-empty list; until then it stays
	 * null.
	 */
	private String liveUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.liveonlineactivity);
		liveService=new LiveService();
		itemsId = getIntent().getStringExtra("itemsId");
		initViews();
		loadLiveInfo();
	}
	
	private void loadLiveInfo(){
		liveService.getLiveInfo(itemsId, new ResultCallback() {
			
			@Override
			public void onResult(ApiResult2 result, List list) {
				// A null or empty list leaves the screen as initViews set it, with the button
				// disabled and on its off background.
				boolean loaded = list!=null && list.size()>0;
				if(loaded){
					final LiveCourse liveCourse = (LiveCourse)list.get(0);
					liveName.setText(liveCourse.getTitle());
					noteText.setText(liveCourse.getNote());
					comeInButton.setText(liveCourse.getStatusText());
					timeText.setText(liveCourse.getTimeText());
					// Status 0 disables the button and picks the off background; any other status,
					// for example 1, enables it with the on background.
					comeInButton.setEnabled(liveCourse.getStatus() != 0);
					comeInButton.setBackgroundResource(liveCourse.getStatus() == 0 ? DrawableResources.live_come_in_btn_off : DrawableResources.live_come_in_btn_on);
					liveUrl = liveCourse.getLiveLink();
				}
				
			}
		}, MCLiveOnLineActivity.this);
		
	}
	
	
	
	private void initViews(){
		timeText = (TextView) findViewById(IdResources.live_time);
		liveName = (TextView) findViewById(IdResources.live_name);
		noteText=(TextView) findViewById(IdResources.live_note);
		comeInButton=(Button) findViewById(IdResources.come_in_live);
		// Starts disabled, so it cannot be pressed before the callback has stored liveUrl.
		comeInButton.setBackgroundResource(DrawableResources.live_come_in_btn_off);
		comeInButton.setEnabled(false);
		comeInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MCLiveOnLineActivity.this,MCLiveHomeActivity.class);
				intent.putExtra("url", liveUrl);
				startActivity(intent);
				
			}
		});
	}

}
