/*
 * Builds a three-part title bar from a layout it inflates into itself: a left icon, a middle area
 * holding text and an arrow, and a right icon. One onClick handles all three by view id. The left
 * icon toggles the sliding menu when the view's context is a SlidingFragmentActivity. The middle
 * area and the right icon call the listeners set through setOnMidListener and setOnRightListener,
 * and do nothing while those are null. The setters change only text, images and visibility.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import cn.com.quabetra.AppResources;

/**
 * 公用的标题（带左、中、右布局）
 * The left icon opens or closes the sliding menu of its SlidingFragmentActivity; the middle text
 * (with its arrow) and the right icon report taps to their listeners.
 */
public class SlidingTitileView extends LinearLayout implements View.OnClickListener {

    private ImageView leftImage;
    private View midLayout;
    private TextView midText;
    private ImageView arrowImage;
    private ImageView rightImage;
    private OnMidClickListener midListener;
    private OnRightClickListener rightListener;

    public SlidingTitileView(Context context) {
        super(context);
        initView(context);
    }

    public SlidingTitileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot false and then added, so the layout's root becomes the only
        // child of this LinearLayout.
        View layout = LayoutInflater.from(context).inflate(AppResources.LayoutResources.sliding_title_layout, this, false);
        leftImage = (ImageView) layout.findViewById(AppResources.IdResources.left_img);
        midLayout = layout.findViewById(AppResources.IdResources.mid_layout);
        midText = (TextView) layout.findViewById(AppResources.IdResources.mid_tv);
        arrowImage = (ImageView) layout.findViewById(AppResources.IdResources.arrow_image);
        rightImage = (ImageView) layout.findViewById(AppResources.IdResources.right_image);
        leftImage.setOnClickListener(this);
        // The whole middle area takes the tap, not only its text or arrow.
        midLayout.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        addView(layout);
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == AppResources.IdResources.left_img) {
            // In any other context the left icon does nothing.
            if (getContext() instanceof SlidingFragmentActivity) {
                ((SlidingFragmentActivity) getContext()).toggle();
            }
        } else if (vID == AppResources.IdResources.mid_layout) {
            if (midListener != null) {
                midListener.onMidClick();
            }
        } else if (vID == AppResources.IdResources.right_image) {
            if (rightListener != null) {
                rightListener.onRightClick();
            }
        }
    }

    /**
     * Gives callers the arrow view itself, for changes the setters here don't cover.
     */
    public ImageView getArrowImageView() {
        return arrowImage;
    }

    public void setArrowImageVisibility(boolean visible) {
        // GONE frees the arrow's space, unlike the right icon below, which keeps its space when
        // hidden.
        arrowImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMidViewText(String text) {
        midText.setText(text);
    }

    public void setOnMidListener(OnMidClickListener midListener) {
        this.midListener = midListener;
    }

    public void setOnRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /** 0 clears the image. */
    public void setRightViewImage(int drawableRes) {
        // A null drawable clears the icon while leaving its click listener and visibility as they
        // were.
        if (drawableRes == 0) {
            rightImage.setImageDrawable(null);
        } else {
            rightImage.setImageResource(drawableRes);
        }
    }

    public void setRightViewVisibility(boolean visible) {
        rightImage.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public interface OnMidClickListener {
        public void onMidClick();
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }
}
