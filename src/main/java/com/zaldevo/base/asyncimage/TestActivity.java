/*
 * Screen that stacks ten image views in a vertical layout. Each one loads the same URL through the
 * shared ImageManager loader as a rectangular image, with no centre crop. Each view asks for a
 * larger size than the one before.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class TestActivity extends MCBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);

        setContentView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Loop index i asks for (i + 1) × 100 pixels square, so the sizes run from 100×100 at i =
        // 0 to 1000×1000 at i = 9.
        for (int i = 0; i < 10; i++) {
            MCImageView imageView = new MCImageView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);

            imageView.loadImage("http://images.example/52d11ce00001e81a06000338.jpg",
                    ImageManager.getInstance().getImageLoader(), (i + 1) * 100, (i + 1) * 100, false,
                    ImageTypes.ImageType.RECTANGULAR_IMAGE, new BitmapProcessor() {
                        // Returns the loaded bitmap unchanged, so no shape or effect is applied
                        // after loading.
                        @Override
                        public Bitmap process(Bitmap b, ImageTypes.ImageType imageType) {
                            return b;
                        }

                        @Override
                        public Bitmap resize(Bitmap loadedBitmap, int desiredWidth, int desiredHeight) {
                            return null;
                        }
                    });
            linearLayout.addView(imageView);
        }
    }
}
