/*
 * Lists the homework of one course, whose courseId comes from the starting intent, and styles each
 * row from its numeric status. A tap on a row, or on its operate label, opens the homework through
 * HomeworkHelper, except that status 4 on the label shows a dialog. Received pages go to
 * HomeworkHelper together with courseId and userId rather than straight to the adapter. A homework
 * returned with RESULT_OK under request code 11 or 12 replaces its row, and code 12 with result -2
 * reloads from the first page.
 */
package com.zaldevo.imooc.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.HomeworkModel;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;

import java.util.List;

public class MCHomeworkListActivity extends MCBaseListActivity{

	private LiveService homeworkLogic;
	private String userId;

	private String courseId;
	
	private DialogHelper toaster;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, this).toString();
		courseId = this.getIntent().getStringExtra("courseId");
		toaster = new DialogHelper();
		homeworkLogic = new LiveService();
		
		// All fields are assigned before super.onCreate, so they exist when the base class setup
		// runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getPageTitle() {
		return "我的作业";
	}

	@Override
	public void initView() {
		adapter = new QuickAdapter(this, AppResources.LayoutResources.homework_item_layout) {

			// Each view is first reset to a default look: drawable level 0, hp_img and
			// hptime_label hidden, theme colour, size 12 and the enter arrow visible. The switch
			// then changes only what a status needs. A status outside 0 to 6 keeps these defaults
			// and whatever text the operate label already had.
			protected void bindHomework(AdapterViewHolder helper, HomeworkModel item) {
				helper.setText(AppResources.IdResources.tjtime_label, getString(AppResources.StringResources.homework_commit_time, item.getCommitStartTime(), item.getCommitEndTime()));
				helper.setText(AppResources.IdResources.hptime_label, getString(AppResources.StringResources.homework_comment_time, item.getCommentStartTime(), item.getCommentEndTime()));
				
				TextView titleView = (TextView) helper.findView(AppResources.IdResources.title_label);
				TextView operateView = (TextView) helper.findView(AppResources.IdResources.operate_lable);
				ImageView enterView = (ImageView) helper.findView(AppResources.IdResources.enter_img);
				titleView.setText(item.getTitle());
				titleView.setTextColor(getResources().getColor(AppResources.ColorResources.font_black_color));
				enterView.setVisibility(View.VISIBLE);
				enterView.setImageResource(AppResources.DrawableResources.homework_enter);
				helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(0);
				helper.setVisible(AppResources.IdResources.hp_img, false);
				helper.setVisible(AppResources.IdResources.hptime_label, false);
				operateView.setTextColor(getResources().getColor(AppResources.ColorResources.theme_color));
				operateView.setTextSize(12);
				// Status 3 shows the score at size 36 with no arrow. Status 4 uses level 1, shows
				// hp_img and hptime_label, and sets the yellow label and the hp enter icon. Status
				// 5 uses level 2 with a grey title and picks its text by isExpired. Status 6
				// blanks the label.
				switch(item.getStatus()) {
				case 0:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(0);
					operateView.setText("去做作业");
					enterView.setImageResource(AppResources.DrawableResources.homework_enter);
					break;
				case 1:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(0);
					operateView.setText("提交作业");
					enterView.setImageResource(AppResources.DrawableResources.homework_enter);
					break;
				case 2:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(0);
					operateView.setText("待批改");
					enterView.setImageResource(AppResources.DrawableResources.homework_enter);
					break;
				case 3:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(0);
					operateView.setText(item.getScore());
					operateView.setTextSize(36);
					enterView.setVisibility(View.INVISIBLE);
					break;
				case 4:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(1);
					helper.setVisible(AppResources.IdResources.hp_img, true);
					helper.setVisible(AppResources.IdResources.hptime_label, true);
					operateView.setText("去互评");
					operateView.setTextColor(getResources().getColor(AppResources.ColorResources.yellow_hp_color));
					enterView.setImageResource(AppResources.DrawableResources.homework_hp_enter);
					// When canPeerReview is false, the row falls back to the status 3 look: score
					// at size 36, theme colour, no arrow and an unfocusable label.
					if (!item.canPeerReview()) {
						operateView.setText(item.getScore());
						operateView.setTextSize(36);
						operateView.setTextColor(getResources().getColor(AppResources.ColorResources.theme_color));
						enterView.setVisibility(View.INVISIBLE);
						operateView.setFocusable(false);
					}
					if (!item.canPeerReview()) {
						operateView.setText(item.getScore());
						operateView.setTextSize(36);
						operateView.setTextColor(getResources().getColor(AppResources.ColorResources.theme_color));
						enterView.setVisibility(View.INVISIBLE);
						operateView.setFocusable(false);
					}
					break;
				case 5:
					helper.findView(AppResources.IdResources.status_img).getBackground().setLevel(2);
					if (item.isExpired()) {
						operateView.setText("已过期");
					} else {
						operateView.setText("未到时间");
					}
					operateView.setTextColor(getResources().getColor(AppResources.ColorResources.time_text_color));
					enterView.setVisibility(View.INVISIBLE);
					titleView.setTextColor(getResources().getColor(AppResources.ColorResources.font_gray_color));
					break;
				case 6:
					operateView.setText("");
					break;
				}
				// A new listener is set on every bind. Status 4 always shows the dialog, even when
				// canPeerReview is false; every other status opens the homework.
				operateView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (item.getStatus() == 4) {
							//去互评
							toaster.showOkDialog(MCHomeworkListActivity.this, "此功能暂时未开放\n请到PC端进行互评");
						} else {
							//去做作业
							HomeworkHelper.openHomework(item, MCHomeworkListActivity.this);
						}
					}
				});
			}

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				HomeworkModel homeworkModel = (HomeworkModel) item;
				bindHomework(helper, homeworkModel);
			}

		};
	}

	@Override
	public String getEmptyText() {
		return "作业列表为空";
	}

	@Override
	public void loadData() {
		// Fetches the current page of this course's homework, with the activity passed as both of
		// the last two arguments.
		homeworkLogic.loadHomeworkList(courseId, this.page, this, this);
	}

	@Override
	public void onItemClicked(Object item) {
		HomeworkModel homeworkModel = (HomeworkModel) item;
		HomeworkHelper.openHomework(homeworkModel, MCHomeworkListActivity.this);
	}

	@Override
	public void onDataReceived(List list) {
		HomeworkHelper.handleHomeworkList(homeworkLogic, courseId, userId, list, MCHomeworkListActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 11 and 12 with RESULT_OK put the returned homework in the adapter.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			HomeworkModel homeworkModel = (HomeworkModel) data.getSerializableExtra("homeworkModel");
			showReturned(homeworkModel);
		}
		if (requestCode == 12 && resultCode == RESULT_OK) {
			HomeworkModel homeworkModel = (HomeworkModel) data.getSerializableExtra("homeworkModel");
			showReturned(homeworkModel);
		}
		// Result -2 under code 12 sets page back to 1 and fetches the first page again.
		if (requestCode == 12 && resultCode == -2) {
			page = 1;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The returned homework takes the place of its row; one not in the list is appended. */
	private void showReturned(HomeworkModel homeworkModel) {
		List items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			// Rows are matched by id with equals, so the returned homework needs a non-null id.
			// For example, with ids A, B, C and a returned B, index 1 is removed and the new B is
			// inserted at index 1, keeping the order A, B, C.
			if (homeworkModel.getId().equals(((HomeworkModel) items.get(i)).getId())) {
				items.remove(i);
				adapter.addItem(i, homeworkModel);
				// Returning after the first match skips the append and leaves any later row with
				// the same id unchanged.
				return;
			}
		}
		adapter.addItem(homeworkModel);
	}
}
