/*
 * Title bar with a left image, a search area and a right text, inflated once and added to this
 * layout. All clickable children share this view as their click listener, and onClick maps the
 * clicked child's id to one of the optional callbacks set through the setters. A click whose
 * callback is not set is ignored.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

/**
 * 公用的标题（带左、中、右布局）
 */
public class SlidingTitileAndSearchView extends LinearLayout implements View.OnClickListener {

    private ImageView leftImage;
    private Context context;
    private RelativeLayout searchLayout;
    private EditText searchContent;
    private TextView rightText;
    private OnLeftClickListener leftListener;
    private OnMidClickListener midContentListener;
    private OnRightClickListener rightListener;
    private OnRightTextClickListener rightTextListener;


    public SlidingTitileAndSearchView(Context context) {
        // Delegates with null attributes, so both constructors build the same views.
        this(context, null);
    }

    public SlidingTitileAndSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added, so this LinearLayout's default params replace
        // the XML params of the layout's root.
        View layout = LayoutInflater.from(context).inflate(AppResources.LayoutResources.sliding_title_and_search_layout, null);
        searchLayout = (RelativeLayout) layout.findViewById(AppResources.IdResources.search_layout1);
        searchLayout.setOnClickListener(this);
        searchContent = (EditText) layout.findViewById(AppResources.IdResources.search_content1);
        searchContent.setOnClickListener(this);
        rightText = (TextView) layout.findViewById(AppResources.IdResources.right_title_tv1);

        rightText.setOnClickListener(this);
        leftImage = (ImageView) layout.findViewById(AppResources.IdResources.left_img);
        leftImage.setOnClickListener(this);
        addView(layout);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the left image goes to the left callback, both the search layout
        // and the search text go to the mid callback, and the right text goes to the right-text
        // callback.
        int vID = v.getId();
        if (vID == AppResources.IdResources.left_img) {
            if (leftListener != null) {
                leftListener.onLeftClick();
            }
        } else if (vID == AppResources.IdResources.search_layout1) {
            if (midContentListener != null) {
                midContentListener.onMidClick();
            }
        } else if (vID == AppResources.IdResources.search_content1) {
            if (midContentListener != null) {
                midContentListener.onMidClick();
            }
        } else if (vID == AppResources.IdResources.right_title_tv1) {
            if (rightTextListener != null) {
                rightTextListener.onRightTextClick();
            }
        }

    }

    /**
     * true shows the left image; false sets it to GONE, which also frees its space in the layout.
     */
    public void setLeftViewVisibility(boolean b) {
        leftImage.setVisibility(b ? VISIBLE : GONE);
    }

    public void setOnLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setOnMidListener(OnMidClickListener midListener) {
        this.midContentListener = midListener;
    }

    public void setOnRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setOnRightTextListener(OnRightTextClickListener rightTextListener) {
        this.rightTextListener = rightTextListener;
    }

    /**
     * Also makes the right text visible, so setting any text reveals it.
     */
    public void setRightText(String display) {
        rightText.setVisibility(VISIBLE);
        rightText.setText(display);
    }

    public interface OnLeftClickListener {
        public void onLeftClick();
    }

    public interface OnMidClickListener {
        public void onMidClick();
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }

    public interface OnRightTextClickListener {
        public void onRightTextClick();
    }

}
