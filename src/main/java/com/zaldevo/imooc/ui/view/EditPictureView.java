/*
 * A square picture tile with a delete button, sized to 30% of the screen width. init inflates the
 * tile layout into this view and wires the button. setImageBitmap shows a bitmap and keeps it in
 * the image view's tag; when the button is pressed, recycleImage reads it back to free it and the
 * tile is hidden. The original and compressed file paths are only held for callers.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.calvotra.mooc.R;

import com.zaldevo.uikit.util.ScreenUtil;

public class EditPictureView extends RelativeLayout {

    private RelativeLayout container = null;
    private RelativeLayout rootLayout;
    private ImageView imageView;
    private ImageView deleteButton;
    private String orgPath;
    private String compressPath;
    /**
     * 重写构造方法，必须要有
     */
    public EditPictureView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 重写构造方法，必须要有
     */
    public EditPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor turns drawing on for the view.
        setWillNotDraw(false);
        init(context);
    }


    /**
     * 初始化
     */
    public EditPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化方法，load布局文件
     */
    private void init(Context context) {

        //布局的设置
        if (container == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With this view as root, the layout is attached to it and the returned view is that
            // root, so container refers to this view.
            container = (RelativeLayout) layoutInflater.inflate(R.layout.pic_item_layout, this);
        }
        rootLayout = (RelativeLayout) container.findViewById(R.id.root_content);
        imageView = (ImageView) container.findViewById(R.id.show_pic);

        deleteButton = (ImageView) container.findViewById(R.id.del_pic);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Frees the shown bitmap, then hides the whole tile rather than removing it from
                // its parent.
                recycleImage();
                EditPictureView.this.setVisibility(View.GONE);
            }
        });

        int width = ScreenUtil.getInstance(context).getScreenWidth(context);
        RelativeLayout.LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
        // A 1080-pixel-wide screen gives 324 by 324; the same LayoutParams object taken from the
        // inner root is then set on this view as well.
        params.width = (int) (width * 0.3);
        params.height = params.width;
        this.setLayoutParams(params);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The tag is where recycleImage finds the bitmap later.
        imageView.setTag(bitmap);
        imageView.setImageBitmap(bitmap);
        deleteButton.setVisibility(View.VISIBLE);
    }


    public void recycleImage() {

        Bitmap bitmap = (Bitmap) imageView.getTag();
        // Nothing is done if no bitmap was ever set.
        if (bitmap != null) {

            bitmap.recycle();
        }
    }

    public String getOrgPath() {
        return orgPath;
    }

    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
