/*
 * Shows a score from 0 to 100 as digit images, either at once or by counting up. showScore checks
 * the range and, in the animated mode, starts a worker thread that posts each intermediate value
 * to a Handler, which draws it through showNumber on the handler's thread. A volatile generation
 * counter ties the thread and its messages to one call: a newer showScore makes the older thread
 * stop posting and the handler drop that thread's pending messages. The digit drawables come from
 * a map filled in init.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quabetra.AppResources;

import java.util.HashMap;
import java.util.Map;

/**
 * 动画效果显示分数
 */
public class ScoreWithPicView extends RelativeLayout {
    /**
     * 直接显示数字
     */
    public static final int MODE_DIRECT = 0;

    /**
     * 动态显示
     */
    public static final int MODE_ANIMATED = 1;

    /**
     * After inflation this is the view itself, because inflate with a non-null root attaches the
     * layout to that root and returns it.
     */
    private RelativeLayout contentView = null;
    private ImageView firstNumView;
    private ImageView secondNumView;

    /**
     * 默认延迟时间是20ms
     */
    private int delayTime;
    /**
     * Maps a digit value to its drawable id: keys 0 to 9, plus 100, which has an image of its own.
     */
    private Map<Integer, Integer> numberImages = new HashMap<Integer, Integer>();
    private Handler handler;
    /**
     * Incremented by each valid showScore; volatile because the worker thread reads it while
     * showScore changes it on the caller's thread.
     */
    private volatile int generation;

    private Context context;

    public ScoreWithPicView(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    public ScoreWithPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(context);
        this.context = context;
    }

    public ScoreWithPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context = context;
    }

    private void init(Context context) {
        delayTime = 20;
        // 引入资源
        initNumberImages();
        // 初始化handler
        initHandler();
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = (RelativeLayout) inflater.inflate(AppResources.LayoutResources.score_view_layout, this);
        }
        firstNumView = (ImageView) contentView.findViewById(AppResources.IdResources.first_num);
        secondNumView = (ImageView) contentView.findViewById(AppResources.IdResources.second_num);
    }

    private void initHandler() {
        // Created without a Looper argument, so handleMessage runs on the thread that builds the
        // view, normally the UI thread, where the ImageViews may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1:
                            // Drops messages from an older animation, whose arg1 no longer matches
                            // the current generation.
                            if (msg.arg1 == generation) {
                                showNumber(Integer.valueOf(msg.obj.toString()));
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * 动态显示分数，0-100分之间
     *
     * @param score 分数
     * @param mode  显示的方式
     */
    public void showScore(final int score, int mode) {
        // Out-of-range scores show a toast and return before the generation changes, so an
        // animation already running carries on.
        if (score > 100 || score < 0) {
            Toast.makeText(context, "动态显示分数 - 数字应该在0-100之间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Claims a new generation; a thread from an earlier call sees the mismatch at its next
        // step and stops posting.
        final int gen = ++generation;
        if (mode == MODE_ANIMATED) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Counts up in three stretches with growing pauses. For a score of 30 with
                    // delayTime 20, it goes from 0 to 10 at 1 ms apart, 10 to 20 at 40 ms and 20
                    // to 30 at 120 ms, so the count slows toward the end; the boundary values 10
                    // and 20 are posted twice.
                    int change1 = score / 3;
                    int change2 = 2 * score / 3;
                    int i = 0;
                    for (i = 0; i <= change1; i++) {
                        postStep(i, 1);
                    }
                    for (i = change1; i <= change2; i++) {
                        postStep(i, delayTime * 2);
                    }
                    for (i = change2; i <= score; i++) {
                        postStep(i, delayTime * 6);
                    }

                }

                // Sends one value tagged with its generation, then sleeps on the worker thread;
                // because the check comes first, a superseded thread runs through its loops
                // without posting or sleeping.
                private void postStep(int i, int delay) {
                    if (gen != generation) {
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = gen;
                    msg.obj = i;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }).start();

        } else {
            // Any mode other than MODE_ANIMATED draws the score directly on the calling thread.
            showNumber(score);
        }
    }

    /**
     * 100 uses its own image and 0 to 9 use a single digit, with the second view hidden; other
     * values show the tens and units digits, so 47 gives 4 and 7.
     */
    private void showNumber(int score) {

        if (score == 100) {
            firstNumView.setImageResource(numberImages.get(100));
            secondNumView.setVisibility(INVISIBLE);
        } else if (score < 10 && score >= 0) {
            firstNumView.setImageResource(numberImages.get(score));
            secondNumView.setVisibility(INVISIBLE);
        } else {
            firstNumView.setImageResource(numberImages.get(score / 10));
            secondNumView.setImageResource(numberImages.get(score % 10));
            secondNumView.setVisibility(VISIBLE);
        }
    }

    /***
     * 初始化图片资源
     */
    private void initNumberImages() {
        numberImages.put(0, AppResources.DrawableResources.num0);
        numberImages.put(1, AppResources.DrawableResources.num1);
        numberImages.put(2, AppResources.DrawableResources.num2);
        numberImages.put(3, AppResources.DrawableResources.num3);
        numberImages.put(4, AppResources.DrawableResources.num4);
        numberImages.put(5, AppResources.DrawableResources.num5);
        numberImages.put(6, AppResources.DrawableResources.num6);
        numberImages.put(7, AppResources.DrawableResources.num7);
        numberImages.put(8, AppResources.DrawableResources.num8);
        numberImages.put(9, AppResources.DrawableResources.num9);
        numberImages.put(100, AppResources.DrawableResources.num100);
    }

    /**
     * Base pause in milliseconds for the animation; the second and third stretches wait two and
     * six times this value.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
