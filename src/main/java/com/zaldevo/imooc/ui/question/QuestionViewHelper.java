/*
 * Binds the picture strip of a question row. The container shows only when there are pictures, the
 * first pictures fill the three thumbnail slots in order, and each filled slot opens
 * PicFullScreenShowActivity on the full path list, starting at that slot's own index.
 */
package com.zaldevo.imooc.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a question row: up to three thumbnails; a tap opens them full screen.
 */
public class QuestionViewHelper {

	/**
	 * Slot order fixes which picture goes where; pictures past the third get no thumbnail but
	 * still reach the full-screen view.
	 */
	private static final int[] PICTURE_IDS = { AppResources.IdResources.pic_one, AppResources.IdResources.pic_two,
			AppResources.IdResources.pic_three };

	public static void showPictures(AdapterViewHolder viewHolder, List<String> pictures, final Activity activity) {
		// Copied into a new list, so a null input becomes empty and the click listeners hold their
		// own list.
		final ArrayList<String> paths = new ArrayList<String>();
		if (pictures != null) {
			paths.addAll(pictures);
		}
		// Rows are recycled, so every picture view is set in both cases.
		viewHolder.setVisible(AppResources.IdResources.pic_content, !paths.isEmpty());
		for (int i = 0; i < PICTURE_IDS.length; i++) {
			MCImageView picture = (MCImageView) viewHolder.findView(PICTURE_IDS[i]);
			if (i < paths.size()) {
				// Copied into a final local so each listener keeps its own slot number; the third
				// thumbnail starts the full-screen view at index 2.
				final int index = i;
				picture.setVisibility(View.VISIBLE);
				picture.setDefaultImageResId(AppResources.DrawableResources.loading_pic);
				picture.setImageUrl(paths.get(i), ImageManager.getInstance().getImageLoader());
				picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PicFullScreenShowActivity.class);
						// The whole list is passed, so the viewer can page on to pictures beyond
						// the three shown.
						intent.putExtra("imgPath", paths);
						intent.putExtra("startIndex", index);
						activity.startActivity(intent);
					}
				});
			} else {
				picture.setVisibility(View.GONE);
				// Clearing the listener keeps a hidden slot from holding a tap handler left over
				// from an earlier row.
				picture.setOnClickListener(null);
			}
		}
	}
}
