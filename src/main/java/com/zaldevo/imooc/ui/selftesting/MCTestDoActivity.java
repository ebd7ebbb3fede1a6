/*
 * Runs one self-test or exam as a swipeable pager of question pages, either for answering or, when
 * the launching intent marks it complete, for reviewing stored answers. In answering mode it loads
 * questions through LiveService, builds one view per question up front, and keeps option
 * selections on the question models themselves. It also runs an optional countdown and turns the
 * selections into a pipe-separated string for submission. A successful submit opens
 * MCTestResultActivity, whose result code decides whether this screen finishes, shows per-question
 * results or resets for a redo. The hardware back key and the title's back image share one exit
 * path that asks for confirmation while answers are unsent.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.scorm.ScaleUtil;
import com.zaldevo.imooc.logic.model.AnsOption;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.CountDownHelper;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.listener.PositionClickListener;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 自测、考试具体做题页面
 */
public class MCTestDoActivity extends MCBaseActivity implements
        OnClickListener, ResultCallback {

    private static final String LOG_TAG = "MCTestDoActivity";

    /**
     * Read once in onCreate; used for unselected option keys, the submit button and correct-answer
     * text.
     */
    private int themeColor;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private DialogHelper dialogFactory = new DialogHelper();       
    /**
     * One prebuilt page per question, in the same order as the adapter's model list, so index i
     * here pairs with question i in resetAnswers and showResults.
     */
    private ArrayList<View> questionViews = new ArrayList<View>();
    private TextView timeText;        // 计时、倒计时设置的text
    private CountDownHelper countDownTimer;
    private TextView progressText;
    /**
     * Remaining countdown in milliseconds; any value not above zero means no countdown and
     * startCountDown does nothing. onTick2 decrements this field rather than reading the time back
     * from the timer.
     */
    private long countdownMillis = -1;   // 倒计时时间
    private View bottomLayout;
    private QuestionPagerAdapter pagerAdapter;
    private LiveService loader;
    private MCTestModel testModel;
    private CommonDialogFragment loadingDialog;
    /**
     * Set by hasUnanswered to the index of the first question that has no selected option.
     */
    private int unansweredIndex = 0;        // 第几道题没作
    private CommonDialogFragment exitDialog;
    private CommonDialogFragment submitDialog;
    /**
     * Main-thread handler used to configure the confirmation dialogs shortly after they are shown.
     */
    private Handler handler = new Handler();
    /**
     * Score string handed back by the result screen with code 202, returned to the caller when
     * leaving after submission.
     */
    private String scoreFromResult;   // 从结果页获取到的分数
    /**
     * Becomes true only when the result screen returns 202; after that, option taps are ignored
     * and back leaves with code 202.
     */
    private boolean isSubmitted;     // 是否已经提交
    /**
     * Per-question results from the submit response, searched by findResult.
     */
    private List resultList;
    private BaseTitleView titleView;
    private RelativeLayout guideLayout;
    private ArrayList<MCTestQuesModel> questions;
    /**
     * True for review of a finished test: questions come from the intent, and there is no request,
     * countdown or submit button. Answer panels are shown at once.
     */
    private boolean isComplete;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeColor = getResources().getColor(
                AppResources.ColorResources.theme_color);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_selftest_do);

        if (getIntent() != null) {
            isComplete = getIntent().getBooleanExtra("isComplete", false);
            if (isComplete) {
                // Review mode only: the question list, with correctness flags and analysis, comes
                // straight from the intent instead of the network.
                questions = getIntent().getParcelableArrayListExtra("MCTestQuesModelList");
            } 
            // The intent must carry a MCTestModel, because its countdown is read unconditionally
            // on the next line.
            testModel = getIntent().getParcelableExtra("MCTestModel");
            countdownMillis = testModel.getCountdownMillis();
        }

        // Views must be looked up before listeners attach to them, and initData relies on both
        // being done.
        initViews();
        setListeners();
        initData();

    }

    private ImageView knowImage;
    private void initViews() {
        knowImage = (ImageView) findViewById(AppResources.IdResources.iv_test_know);
        titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
        guideLayout = (RelativeLayout) findViewById(AppResources.IdResources.rl_guide);
        progressText = (TextView) findViewById(AppResources.IdResources.tv_progress);
        bottomLayout = findViewById(AppResources.IdResources.bottom_layout);
        timeText = (TextView) findViewById(AppResources.IdResources.tv_time);
        progressBar = (ProgressBar) findViewById(AppResources.IdResources.pb);
        viewPager = (ViewPager) findViewById(AppResources.IdResources.test_vp);
    }
    
    private void setListeners() {
        knowImage.setOnClickListener(this);
        // While the first-use guide overlay is visible, returning true consumes every touch, so
        // the pager cannot be swiped behind it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return guideLayout.getVisibility() == View.VISIBLE;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Page indexes are zero-based, so index 4 shows as 5. Numbers below 10 use the
                // space flag of String.format, which prefixes a space to positive numbers: index 4
                // of 12 gives " 5/12", matching the " 1/" text set on first load, while index 9
                // gives "10/12".
                if ((arg0 + 1) >= 10) {
                    progressText.setText((arg0 + 1) + "/" + viewPager.getAdapter().getCount());
                } else {
                    progressText.setText(String.format("% d", (arg0 + 1)) + "/" + viewPager.getAdapter().getCount());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The title bar's back image shares onClick with the guide button; onKeyDown also routes
        // the hardware back key through this view.
        titleView.findViewById(AppResources.IdResources.left_img).setOnClickListener(this);
    }

    private void initData() {
        // The guide overlay is shown first and stays until the know image is tapped; review mode
        // hides it immediately.
        guideLayout.setVisibility(View.VISIBLE);
        titleView.setTitle("" + testModel.getTitle());
        if (!isComplete) {
            // Answering mode fetches questions, and the countdown only starts once they arrive
            // successfully in onResult.
            requestData();
        } else {
            guideLayout.setVisibility(View.GONE);
            progressText.setText(" 1/" + questions.size());
            populateQuestions(questions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may never have been created, when the test has no countdown or the question
        // request failed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startCountDown() {
        // Only tests with a positive limit get the time label and a timer ticking once per second.
        if (countdownMillis > 0) {
            timeText.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownHelper(countdownMillis, 1000);
            countDownTimer.setListener(new CountDownHelper.TimerCallback() {
                
                @Override
                public void onTick2() {
                    // The shown time comes from this field: starting at 60000, the first tick
                    // leaves 59000, which TimeUtil formats for the label.
                    countdownMillis -= 1000;
                    timeText.setText("倒计时: " + TimeUtil.formatTime(countdownMillis));
                }
                
                @Override
                public void onFinish2() {
                    timeText.setText("倒计时: " + "00:00:00");
                    // Running out of time submits at once, without the unanswered-question prompt.
                    onTimeUp();
                }
            });
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.IdResources.iv_test_know) {
            guideLayout.setVisibility(View.GONE);
        } else if (id == AppResources.IdResources.left_img) {
            // Review mode, and screens whose questions never loaded, leave without any prompt.
            if (!isComplete) {
                if (pagerAdapter != null && pagerAdapter.getQuestions() != null && pagerAdapter.getQuestions().size() > 0) {
                    // Once results are being shown, leaving reports code 202 with the test id and
                    // score so the caller can update its entry.
                    if (isSubmitted) {
                        Intent intent = new Intent();
                        intent.putExtra("id", testModel.getId());
                        intent.putExtra("scoreFromResult", scoreFromResult);
                        setResult(202, intent);
                        finish();
                    } else {
                        // Unsent answers get a confirmation whose wording depends on whether any
                        // question still has no selection.
                        if (hasUnanswered()) {
                            showExitDialog(true);
                        } else {
                            showExitDialog(false);
                        }
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is redirected to the title's back image so both follow the same exit rules;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            titleView.findViewById(AppResources.IdResources.left_img).performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event); 
        }
        return result;
    }

    private void requestData() {
        progressBar.setVisibility(View.VISIBLE);
        // The service is kept in loader because postAnswers later submits through the same
        // instance; this activity receives the question list in onResult.
        loader = new LiveService();
        loader.loadTestQuestions(String.valueOf(testModel.getId()), testModel.getCourseId(), testModel.getType(), this, this);
    }

    @Override
    public void onResult(ApiResult2 arg0, List list) {
        progressBar.setVisibility(View.GONE);
        // Only success starts the countdown and builds pages. Network failure and empty results
        // just show a toast and leave the pager empty, so back then finishes directly.
        if (arg0.getStatus() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            startCountDown();
            progressText.setText(" 1/" + list.size());
            populateQuestions(list);
        } else if (arg0.getStatus() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            ToastUtil.showToast(MCTestDoActivity.this, "网络连接失败了,请您稍后重试!", 200);
        } else if (arg0.getStatus() == Response.ResultCode.MC_RESULT_CODE_EMPTY) {
            ToastUtil.showToast(MCTestDoActivity.this, "获取数据失败了,请您稍后重试!", 200);
        }
    }

    // 获得问题列表后按此填充界面
    private void populateQuestions(List list) {
        // Views are appended to questionViews, which drives the adapter's count; the adapter is
        // created on the first call and only notified on later ones.
        for (int i = 0; i < list.size(); i++) {
            questionViews.add(createQuestionView(i, list));
        }
        if (pagerAdapter == null) {
            pagerAdapter = new QuestionPagerAdapter(list);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    // createQuestionView 创建「提问项view
    private View createQuestionView(int position, List list) {
        final MCTestQuesModel question;
        final int count;
        // The list holds MCTestQuesModel items; count lets the last page receive the submit
        // button.
        question = (MCTestQuesModel) list.get(position);
        count = list.size();
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout questionLayout = new LinearLayout(this);
        questionLayout.setOrientation(LinearLayout.VERTICAL);

		  // 标题内容
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 40));
        // Section header above each question showing the question kind, the count of that kind and
        // its points.
        TextView titleTv = new TextView(this);
        titleTv.setLayoutParams(titleParams);
        titleTv.setTextSize(15);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(AppResources.DrawableResources.homework_left_green), null, null, null);
        titleTv.setCompoundDrawablePadding(ScaleUtil.dip2px(this, 9));
        MCTestInfo testInfo = testModel.getTestInfo();
        // The header is looked up in the test statistics under the upper-case form of the question
        // type. It stays blank if the type is not one of the three, the key is missing or the
        // count is zero. For example, DANXUAN with count 10 and score 2 reads as ten single-choice
        // questions at two points each.
        if (testInfo != null && testInfo.statistics != null) {
            if (question.type.equalsIgnoreCase("danxuan")) {
                if (testInfo.statistics.containsKey("DANXUAN")) {
                    MCTestStatisticInfo statisticInfo = testInfo.statistics.get("DANXUAN");
                    if (statisticInfo.count > 0) {
                        titleTv.setText("单选题 ( 共" + statisticInfo.count + "题,每题" + statisticInfo.score + "分 ) ");
                    }
                }
            } else if (question.type.equalsIgnoreCase("panduan")) {
                if (testInfo.statistics.containsKey("PANDUAN")) {
                    MCTestStatisticInfo statisticInfo = testInfo.statistics.get("PANDUAN");
                    if (statisticInfo.count > 0) {
                        titleTv.setText("判断题 ( 共" + statisticInfo.count + "题,每题" + statisticInfo.score + "分 ) ");
                    }
                }
            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                if (testInfo.statistics.containsKey("DUOXUAN")) {
                    MCTestStatisticInfo statisticInfo = testInfo.statistics.get("DUOXUAN");
                    if (statisticInfo.count > 0) {
                        titleTv.setText("多选题 ( 共" + statisticInfo.count + "题,每题" + statisticInfo.score + "分 ) ");
                    }
                }
            }
        }
        titleTv.setTextColor(Color.parseColor("#616161"));
        titleTv.setBackgroundColor(Color.parseColor("#E5E5E5"));
        titleTv.setPadding(0, 8, 0, 8);
        titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        questionLayout.addView(titleTv);

		// 设置ScrollView
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // In the vertical page layout, the weighted scroll view takes the height left after the
        // header, submit button and answer panel.
        scrollViewParams.weight = 110;
        scrollView.setLayoutParams(scrollViewParams);
        LinearLayout systemHolder = new LinearLayout(this);
        LinearLayout.LayoutParams systemHolderParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        systemHolderParams.setMargins(25, 35, 30, 12);
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setTextColor(Color.parseColor("#000000"));
        // Question numbers are 1-based, so position 0 shows as "1. " followed by the question
        // text.
        tv.setText((position + 1) + ". " + question.content);
        tv.setLayoutParams(systemHolderParams);
        systemHolder.addView(tv);
        scrollView.addView(systemHolder);
        questionLayout.addView(scrollView);
        systemHolder.setOrientation(LinearLayout.VERTICAL);
        systemHolder.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Log.d("positionP:", "count:" + count + ",position:" + position);
        // 交卷按钮
        if (count - 1 == position && !isComplete) {
            // Only the last page of an answering session gets the submit button. Its bt_save id
            // lets showResults hide it later. With unanswered questions a confirmation comes
            // first; otherwise submission starts at once.
            Button submitBtn = new Button(this);
            systemHolderParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(this, 45));
            systemHolderParams.leftMargin = 20;
            systemHolderParams.rightMargin = 20;
            systemHolderParams.bottomMargin = 50;
            submitBtn.setText("交卷");
            submitBtn.setTextSize(18);
            submitBtn.setId(AppResources.IdResources.bt_save);
            submitBtn.setTextColor(Color.parseColor("#FFFFFF"));
            submitBtn.setBackgroundColor(themeColor);
            submitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasUnanswered()) {
                        showSubmitDialog();
                    } else {
                        showLoading();
                        submitAnswers();
                    }
                }
            });
            submitBtn.setLayoutParams(systemHolderParams);
            questionLayout.addView(submitBtn);
        }

		// 答案和答案解析块
        LinearLayout answPars = new LinearLayout(this);
        // Panel for the verdict and the analysis, hidden until review mode or showResults reveals
        // it.
        answPars.setBackgroundColor(Color.WHITE);
        answPars.setVisibility(View.GONE);
        answPars.setMinimumHeight(280);
        answPars.setOrientation(LinearLayout.VERTICAL);
        answPars.setLayoutParams(systemHolderParams);
        answPars.setBackgroundColor(Color.parseColor("#F6F6F6"));
        // The panel's id is the page layout's hash code plus the position, and its two text views
        // add the hash codes of "tv_ans" and "tv_par". showResults recomputes the same sums from
        // the same page view to find them again.
        answPars.setId(questionLayout.hashCode() + position);

        LinearLayout.LayoutParams answParsParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        answParsParams.bottomMargin = 40;
        answPars.setLayoutParams(answParsParams);

		// 标准答案text
        LinearLayout.LayoutParams standardParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        standardParams.setMargins(30, 25, 30, 15);
        TextView questionAnswerTv = new TextView(this);
        questionAnswerTv.setTextSize(15);
        Drawable d = getResources().getDrawable(AppResources.DrawableResources.test_key_r);
        d.setBounds(10, 10, 10, 10);
        questionAnswerTv.setCompoundDrawables(d, null, null, null);
        questionAnswerTv.setCompoundDrawablePadding(ScaleUtil.dip2px(this, 9));
        questionAnswerTv.setLayoutParams(standardParams);
        // Verdict text view, located later through the "tv_ans" id sum.
        questionAnswerTv.setId(questionLayout.hashCode() + position + ("tv_ans").hashCode());
        answPars.addView(questionAnswerTv);

		// 分割线
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        View shade = new View(this);
        lineParams.setMargins(85, 15, 30, 15);
        shade.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
        shade.setLayoutParams(lineParams);
        answPars.addView(shade);

		// 答案解析标题text
        LinearLayout.LayoutParams parshParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parshParams.setMargins(30, 15, 30, 5);
        TextView parsnTv = new TextView(this);
        parsnTv.setTextColor(themeColor);
        Drawable drawable = getResources().getDrawable(
                AppResources.DrawableResources.test_key_l);
        drawable.setBounds(0, 0, 32, 32);
        parsnTv.setCompoundDrawables(drawable, null, null, null);
        parsnTv.setCompoundDrawablePadding(ScaleUtil.dip2px(this, 9));
        parsnTv.setText("答案解析:");
        parsnTv.setTextSize(15);
        parsnTv.setLayoutParams(parshParams);
        answPars.addView(parsnTv);

		// 答案解析text
        LinearLayout.LayoutParams trueAnswParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        trueAnswParams.setMargins(80, 5, 10, 5);
        TextView answTv = new TextView(this);
        answTv.setTextSize(15);
        answTv.setTextColor(Color.parseColor("#666666"));
        answTv.setLayoutParams(trueAnswParams);
        // Analysis text view, located later through the "tv_par" id sum.
        answTv.setId(questionLayout.hashCode() + position + ("tv_par").hashCode());
        answPars.addView(answTv);
        questionLayout.addView(answPars);
        // Review mode fills the verdict from the model's own correct flag, where 1 means right. A
        // null or empty analysis is replaced by a placeholder.
        if (isComplete) {
            answPars.setVisibility(View.VISIBLE);
            if (question.correct == 1) {
                questionAnswerTv.setTextColor(themeColor);
                questionAnswerTv.setText("恭喜你,答对了!");
                questionAnswerTv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(AppResources.DrawableResources.test_key_g),
                        null, null, null);
            } else {
                questionAnswerTv.setText("很遗憾,答错了!标准答案 : " + question.standardAnswer);
                questionAnswerTv.setTextColor(Color.parseColor("#D94D4D"));
                questionAnswerTv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(AppResources.DrawableResources.test_key_r),
                        null, null, null);
            }
            if (question.analysis != null && !question.analysis.equals("")) {
                answTv.setText(question.analysis);
            } else {
                answTv.setText("暂无答案解析");
            }
        }

		// 选项列表
        for (int k = 0; k < question.options.size(); k++) {
            // Each option becomes a tappable row holding a key badge, the option text and a
            // divider underneath.
            LinearLayout answers = new LinearLayout(this);
            LinearLayout.LayoutParams initLayout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            answers.setOrientation(LinearLayout.VERTICAL);
            systemHolder.addView(answers);
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LinearLayout option = new LinearLayout(this);
            option.setLayoutParams(optionParams);
            option.setMinimumHeight(115);
            option.setOrientation(LinearLayout.HORIZONTAL);
            option.setGravity(Gravity.CENTER_VERTICAL);
            answers.addView(option);

			// 选项键flag(a、b、c、d、e)
            TextView keyFlag = new TextView(this);
            keyFlag.setText(question.options.get(k).key);
            keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_w);
            keyFlag.setTextColor(themeColor);
            keyFlag.setGravity(Gravity.CENTER);
            final int m = k;
            // The badge is tagged with the option's hash code so it can be found with
            // findViewWithTag; options of one question therefore need distinct hash codes.
            keyFlag.setTag(question.options.get(k).hashCode());
            // Single choice and true/false use round badges; multiple choice keeps the square one.
            if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                keyFlag.setBackgroundResource(AppResources.DrawableResources.test_radio_w);
            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_w);
            }

            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(this, 20), ScreenUtil.dpToPx(this, 20));
            keyParams.setMargins(25, 12, 12, 12);
            keyFlag.setLayoutParams(keyParams);
            option.addView(keyFlag);

			// 选项内容text
            TextView keyText = new TextView(this);
            keyText.setPadding(0, 30, 0, 30);
            keyText.setText(question.options.get(k).text);
            keyText.setTextSize(15);
            keyText.setTextColor(Color.parseColor("#717171"));
            option.addView(keyText);
            LinearLayout.LayoutParams keyTextParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            keyTextParams.leftMargin = 7;
            // The badge has not been measured yet, so getMeasuredWidth returns 0 and this margin,
            // like the divider's margins, comes to 39 px.
            keyTextParams.rightMargin = keyFlag.getMeasuredWidth() + 39;
            keyText.setLayoutParams(keyTextParams);

			// 分割线
            LinearLayout.LayoutParams lineParams4 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            lineParams4.setMargins(keyFlag.getMeasuredWidth() + 39, 0, keyFlag.getMeasuredWidth() + 39,
                    0);
            View separateLine = new View(this);
            separateLine.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
            answers.addView(separateLine);

            separateLine.setLayoutParams(lineParams4);
            // Answering mode: taps change the selected flags on the question's own option models,
            // which hasUnanswered and submitAnswers read later.
            if (!isComplete) {
                answers.setOnClickListener(new PositionClickListener(m) {
                    @Override
                    public void onClick(View arg0) {
                        // Taps change nothing once submitted results are being shown.
                        if (!isSubmitted) {
                            // Single choice and true/false: the tapped index toggles, and every
                            // other option is cleared and its badge reset, so at most one option
                            // stays selected. Tapping the selected option again leaves none
                            // selected.
                            if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                                for (int i = 0; i < question.options.size(); i++) {
                                    getPosition();
                                    if (getPosition() == i) {
                                        if (question.options.get(i).selected) {
                                            question.options.get(i).selected = (false);
                                            keyFlag.setTextColor(themeColor);
                                            keyFlag.setBackgroundResource(AppResources.DrawableResources.test_radio_w);
                                        } else {
                                            question.options.get(i).selected = (true);
                                            keyFlag.setTextColor(Color.parseColor("#ffffff"));
                                            keyFlag.setBackgroundResource(AppResources.DrawableResources.test_radio_g);
                                        }
                                    } else {
                                        // Badges of the other options are found within this page
                                        // by their option hash code tag.
                                        TextView keyOthers = (TextView) questionLayout
                                                .findViewWithTag(question.options.get(i).hashCode());
                                        keyOthers.setTextColor(themeColor);
                                        keyOthers.setBackgroundResource(AppResources.DrawableResources.test_radio_w);
                                        question.options.get(i).selected = (false);
                                    }
                                }
                            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                                // Multiple choice toggles only the tapped option and leaves the
                                // others as they are.
                                if (question.options.get(m).selected) {
                                    question.options.get(m).selected = (false);
                                    keyFlag.setTextColor(themeColor);
                                    keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_w);
                                } else {
                                    question.options.get(m).selected = (true);
                                    keyFlag.setTextColor(Color.parseColor("#ffffff"));
                                    keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_g);
                                }
                            }
                        }
                    }
                });

            } else {
                // Review mode: an option is highlighted when its key occurs in the standard answer
                // keys string, so with "ABD" key B is filled and C is not.
                String ansKey = question.getStandardAnswerKeys();
                if (!TextUtils.isEmpty(ansKey)) {
                    if (ansKey.contains(question.options.get(k).key)) {
                        keyFlag.setTextColor(Color.parseColor("#FFFFFF"));
                        if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                            keyFlag.setBackgroundResource(AppResources.DrawableResources.test_radio_g);
                        } else if (question.type.equalsIgnoreCase("duoxuan")) {
                            keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_g);
                        }
                    }
                }
            }
        }
        return questionLayout;
    }

    /**
     * 退出前弹出确认框
     */
    private void showExitDialog(boolean flag) {
        // A true flag means at least one question has no selection.
        String hint = flag ? "你还有题目未做,是否退出?" : "当前自测还未提交，是否退出?";
        exitDialog = dialogFactory.showOkCancelDialog(MCTestDoActivity.this, hint);
        // The dialog is configured on the handler 200 ms after it is shown; confirming finishes
        // the activity without submitting anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitDialog.setCancelable(false);
                exitDialog.setCommitClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }, 200);

    }

    /**
     * 提交题目
     */
    private void showSubmitDialog() {
        // Shown only when some question is unanswered; confirming takes the same submit path as a
        // fully answered test and then closes the dialog.
        submitDialog = dialogFactory.showOkCancelDialog(MCTestDoActivity.this, "还有题未做,是否提交?");
        submitDialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitDialog.setCommitClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        submitAnswers();
                        submitDialog.dismiss();
                    }
                });
            }
        }, 200);

    }

    /**
     * Called when the countdown finishes; submits whatever is selected, including empty answers.
     */
    private void onTimeUp() {
        showLoading();
        submitAnswers();
    }

    private void showLoading() {
        // The returned dialog is kept so the submit callback can close it when the response
        // arrives.
        loadingDialog = dialogFactory.showLoadingDialog(MCTestDoActivity.this, "亲,你的试卷正在提交中,\n请耐心等待一下下~", 0);
    }

    private void dismissLoading() {
        // Only a showing dialog is dismissed; a null reference means loading was never shown.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 使用遍历加标记的方法检索哪一道题第一没做
     */
    private boolean hasUnanswered() {
        // Scans questions in order and stops at the first one with no selected option. The test
        // runs at each question's last option, so a question with no options is never counted as
        // unanswered. Example: with three questions where only the second has nothing selected,
        // the result is true and unansweredIndex becomes 1.
        List questions = pagerAdapter.getQuestions();
        boolean flag = false;
        for (int i = 0; i < questions.size(); i++) {
            MCTestQuesModel q = (MCTestQuesModel) questions.get(i);
            ArrayList<AnsOption> options = q.options;
            boolean answer = false;
            int j;
            for (j = 0; j < options.size(); j++) {
                if (options.get(j).selected) {
                    answer = true;
                }
                if (j == options.size() - 1 && !answer) {
                    unansweredIndex = i;
                    flag = true;
                }
            }
            if (flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * 提交答案 提交格式为id:sequence:ans|id2:sequence2:ans2|...
     */
    private void submitAnswers() {
        // Each question contributes its id, its sequence and the keys of its selected options in
        // option order, joined by colons, with questions separated by pipes. Question 7 (sequence
        // 1, A and C selected) followed by question 8 (sequence 2, nothing selected) gives
        // 7:1:AC|8:2:.
        List questions = pagerAdapter.getQuestions();
        StringBuilder sb = new StringBuilder();

        for (Object tmp : questions) {
            MCTestQuesModel q = (MCTestQuesModel) tmp;
            ArrayList<AnsOption> options = q.options;

            String ansStr = "";
            for (int i = 0; i < options.size(); i++) {
                ansStr = options.get(i).selected ? ansStr + options.get(i).key : ansStr;
            }
            sb.append(q.id + ":");
            sb.append(q.sequence + ":");
            sb.append(ansStr + "|");
        }
        // Drops the trailing pipe; an empty question list yields an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        postAnswers(sb.toString());
    }

    private void postAnswers(final String answers) {
        // Sends the test id, the answer string and a fixed 0. The response arrives on the
        // anonymous callback, not on this activity's onResult.
        Logger.info(LOG_TAG, answers);
        loader.submitTestAnswers(
                testModel.getId(),
                answers,
                0,
                new ResultCallback() {
                    @Override
                    public void onResult(ApiResult2 arg0,
                                   List arg1) {
                        // The loading dialog is closed first so every outcome below leaves the
                        // screen usable.
                        dismissLoading();
                        // Network failure or an empty result list keeps the user on this screen
                        // with selections intact; a null list falls through to the success branch.
                        if (arg0.getStatus() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            ToastUtil.showToast(MCTestDoActivity.this,
                                    "网络连接失败！");
                        } else if (arg1 != null && arg1.size() == 0) {
                            ToastUtil.showToast(MCTestDoActivity.this,
                                    "获取数据失败！");
                        } else {
                            // The timer exists only when the test has a countdown, so it is
                            // cancelled under the same condition.
                            if (testModel.getCountdownMillis() > 0) {
                                countDownTimer.cancel();
                            }
                            // The answers travel to the result screen inside the model; resultList
                            // is kept for showResults in case the result screen returns 202.
                            testModel.setAnswers(answers);
                            resultList = arg1;
                            Intent result = new Intent(MCTestDoActivity.this,
                                    MCTestResultActivity.class);
                            result.putExtra("MCTestModel",
                                    testModel);
                            result.putExtra("MCAdditionalData",
                                    (MCTestAdditionalData) arg0.getExtra());
                            // Request code 0; the outcome is handled by resultCode in
                            // onActivityResult.
                            startActivityForResult(result, 0);
                        }
                    }
                }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result screen codes: 200 passes its data up with the test id and finishes, 202 stays
        // here to show per-question results, and 205 starts a redo.
        if (resultCode == 200) {
            if (data != null) {
                data.putExtra("id", testModel.getId());
            }
            setResult(200, data);
            finish();
        } else if (resultCode == 202) {
            // Marking as submitted before showing results stops further option changes and changes
            // what back does.
            isSubmitted = true;
            showResults();
            if (data != null) {
                // A missing score string defaults to "0".
                scoreFromResult = data.getExtras().getString("scoreFromResult", "0");
            }
        } else if (resultCode == 205) {
            // A redo restores the full limit from the model, updates the label, restarts the
            // existing timer and clears every selection.
            countdownMillis = testModel.getCountdownMillis();
            if (countdownMillis > 0) {
                timeText.setText("倒计时: " + TimeUtil.formatTime(countdownMillis));
                countDownTimer.start();
            }
            resetAnswers();
        }
    }

    // 重做时清空已选答案
    private void resetAnswers() {
        // Clears each selected flag and resets each badge, found again by its option hash code
        // tag, to the unselected shape and theme color. Then it jumps to the first page without
        // animation.
        List questions = pagerAdapter.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            for (int k = 0; k < ((MCTestQuesModel) questions.get(i)).options.size(); k++) {
                ((MCTestQuesModel) questions.get(i)).options.get(k).selected = (false);
                TextView keyFlag = (TextView) questionViews.get(i)
                        .findViewWithTag(
                                ((MCTestQuesModel) questions.get(i)).options.get(k).hashCode());
                if (((MCTestQuesModel) questions.get(i)).type.equalsIgnoreCase("danxuan") || ((MCTestQuesModel) questions.get(i)).type.equalsIgnoreCase("panduan")) {
                    keyFlag.setBackgroundResource(AppResources.DrawableResources.test_radio_w);
                } else if (((MCTestQuesModel) questions.get(i)).type.equalsIgnoreCase("duoxuan")) {
                    keyFlag.setBackgroundResource(AppResources.DrawableResources.test_choice_w);
                }
                keyFlag.setTextColor(themeColor);
            }
        }
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Hides the bottom layout and the last page's submit button, then reveals each page's answer
     * panel and fills it from the result whose index equals the 1-based page number.
     */
    private void showResults() {
        bottomLayout.setVisibility(View.GONE);
        List questions = pagerAdapter.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            View quiView = questionViews.get(i);
            if (i + 1 == questions.size()) {
                quiView.findViewById(AppResources.IdResources.bt_save).setVisibility(
                        View.GONE);
            }
            TextView resultTv = (TextView) quiView
                    .findViewById((quiView.hashCode() + i)
                            + ("tv_ans").hashCode());
            Log.d("get-id", "code:"
                    + quiView.hashCode() + i + ("tv_ans").hashCode());
            // These ids repeat the sums set in createQuestionView, using the page view's hash code
            // plus its position.
            quiView.findViewById((quiView.hashCode() + i)).setVisibility(View.VISIBLE);
            TextView parView = (TextView) quiView
                    .findViewById((quiView.hashCode() + i)
                            + ("tv_par").hashCode());
            // A page without a matching result still has its panel shown, with the verdict and
            // analysis left empty.
            MCTestResultModel item = findResult(i + 1);
            if (item != null) {
                if (item.isCorrect() == 1) {
                    if (!TextUtils.isEmpty("" + themeColor)) {
                        resultTv.setTextColor(themeColor);
                    } else {
                        themeColor = getResources().getColor(
                                AppResources.ColorResources.theme_color);
                        resultTv.setTextColor(themeColor);
                    }
                    resultTv.setText("恭喜你,答对了!");
                    resultTv.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    AppResources.DrawableResources.test_key_g), null,
                            null, null);
                } else {
                    resultTv.setText("很遗憾,答错了!标准答案 : "
                            + item.getStandardAnswer());
                    resultTv.setTextColor(Color.parseColor("#D94D4D"));
                    resultTv.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    AppResources.DrawableResources.test_key_r), null,
                            null, null);
                }
                if (item.getAnalysis() != null
                        && !item.getAnalysis().equals("")) {
                    parView.setText(item.getAnalysis());
                } else {
                    parView.setText("暂无答案解析");
                }
            }
        }
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Linear search by 1-based index. Returns null when no list was received or no entry matches,
     * and takes the first match if indexes repeat.
     */
    private MCTestResultModel findResult(int sequence) {
        MCTestResultModel result = null;
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                MCTestResultModel item = (MCTestResultModel) resultList.get(i);
                if (item.getIndex() == sequence) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Pages are the prebuilt views in questionViews; the list held here is the model list that
     * other methods read through getQuestions.
     */
    private class QuestionPagerAdapter extends PagerAdapter {

        List questions;

        public QuestionPagerAdapter(List questions) {
            this.questions = questions;
        }

        public List getQuestions() {
            return questions;
        }

        //PagerAdapter 要重写的函数1
        @Override
        public int getCount() {
            // The count comes from the built views, not from the model list.
            return questionViews.size();
        }

        //PagerAdapter 要重写的函数2
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        //PagerAdapter 要重写的函数3
        @Override
        public void destroyItem(ViewGroup container,
                         int position, Object object) {
            // A removed page stays in questionViews, so scrolling back re-adds the same view with
            // its selections and results.
            container.removeView((View) object);
        }

        //这个方法重写是因为，要添加questionViews
        @Override
        public Object instantiateItem(ViewGroup viewGroup,
                                  int i) {
            // Returns the page view itself as the key, which isViewFromObject compares by
            // identity.
            viewGroup.addView(questionViews.get(i));
            return questionViews.get(i);
        }
    }
}
