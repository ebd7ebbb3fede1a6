/*
 * Shows the result of a submitted self-test and decides how the test screen goes on. onCreate
 * reads the test and its summary from the intent. It draws the score as pictures when it rounds
 * into 0 to 100, always shows it as text with the total, and shows the correct count when a
 * summary exists. Every way out goes through onClick, which sets one of the three result codes,
 * adds the score where needed and finishes; the back key is routed to the commit button.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.ScoreWithPicView;

/**
 * 自测结果页: the score of a submitted test ("MCTestModel", "MCAdditionalData"). It answers
 * MCTestDoActivity with 200 (done, "score"), 202 (review the answers, "scoreFromResult") or 205
 * (redo the test).
 */
public class MCTestResultActivity extends MCBaseActivity implements OnClickListener {

    /**
     * Sent by 完成, by the title bar's back image and by the back key; it carries "score".
     */
    public static final int RESULT_DONE = 200;
    /**
     * Sent by the detail button; it carries "scoreFromResult".
     */
    public static final int RESULT_REVIEW = 202;
    /**
     * Sent by the redo button, with no extras.
     */
    public static final int RESULT_REDO = 205;

    private MCTestModel testModel;
    private MCTestAdditionalData additionalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_selftest_reuslt);
        // Either extra may be missing; the code below checks each one for null before use.
        testModel = getIntent().getParcelableExtra("MCTestModel");
        additionalData = (MCTestAdditionalData) getIntent().getSerializableExtra("MCAdditionalData");

        BaseTitleView titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
        titleView.setTitle("测验结果");
        titleView.findViewById(AppResources.IdResources.left_img).setOnClickListener(this);
        ((TextView) findViewById(AppResources.IdResources.title_exam)).setText(testModel == null ? "" : testModel.getTitle());

        // getScore only returns a string that parses, so the parseFloat on the next lines cannot
        // throw.
        String score = getScore();
        ScoreWithPicView scoreView = (ScoreWithPicView) findViewById(AppResources.IdResources.score_content);
        // Rounds to the nearest whole point, so "87.5" gives 88, while "-3" gives -3, which falls
        // outside the picture range.
        int points = Math.round(Float.parseFloat(score));
        // The picture digits only cover 0 to 100; the text line below always shows the score.
        if (points >= 0 && points <= 100) {
            scoreView.showScore(points, ScoreWithPicView.MODE_DIRECT);
        }
        // The total is added only when present, giving "得分：80 / 100", or just "得分：80" when it is
        // null or empty.
        String total = additionalData == null ? "" : additionalData.getTotalScore();
        ((TextView) findViewById(AppResources.IdResources.score_line)).setText(
                "得分：" + score + (total == null || total.length() == 0 ? "" : " / " + total));
        // Without a summary the answer line keeps whatever text its layout gives it.
        if (additionalData != null) {
            ((TextView) findViewById(AppResources.IdResources.answer_number)).setText(
                    "答对 " + additionalData.getCorrectCount() + " / " + additionalData.getQuestionCount() + " 题");
        }
        findViewById(AppResources.IdResources.detail).setOnClickListener(this);
        findViewById(AppResources.IdResources.redo).setOnClickListener(this);
        findViewById(AppResources.IdResources.bt_commit).setOnClickListener(this);
    }

    /** The score as the server computed it, "0" when the summary is missing or not a number. */
    private String getScore() {
        // A missing summary leaves score null, and parseFloat(null) throws, so it ends in the
        // catch just like a non-numeric string.
        String score = additionalData == null ? null : additionalData.getScore();
        try {
            // Parsed only as a check; the original string is returned so the shown text keeps its
            // form, so "87.50" stays "87.50".
            Float.parseFloat(score);
            return score;
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch returns this intent, even redo, so the caller always gets a non-null data
        // intent from here.
        Intent data = new Intent();
        // Only detail and redo have their own branches; any other view, bt_commit or the title
        // image, takes the done branch.
        if (id == AppResources.IdResources.detail) {
            data.putExtra("scoreFromResult", getScore());
            setResult(RESULT_REVIEW, data);
        } else if (id == AppResources.IdResources.redo) {
            setResult(RESULT_REDO, data);
        } else {
            // 完成 and back: the test is done and its score goes up to the test list.
            data.putExtra("score", getScore());
            setResult(RESULT_DONE, data);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts as the 完成 button, so leaving by back still sends the score with
            // RESULT_DONE.
            onClick(findViewById(AppResources.IdResources.bt_commit));
            // Returning true consumes the key, so the default back handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
