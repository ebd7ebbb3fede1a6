package com.zaldevo.base.photoview;

import android.widget.ImageView;

/**
 * The zoom and pan behaviour of MCPhotoView: the served PhotoView library's attacher, whose
 * listener types (OnViewTapListener, OnPhotoTapListener) are reached through this name.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
