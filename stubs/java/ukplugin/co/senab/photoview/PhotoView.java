// Stand-in for PhotoView of the ukplugin fork of PhotoView (a zoomable network image view), which no registry serves: it is the app's own MCPhotoView, which hands on to the served PhotoView library.
package ukplugin.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.base.photoview.MCPhotoView;

public class PhotoView extends MCPhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** setImageUrl(url, loader). */
	public void a(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader);
	}

	public void setOnPhotoTapListener(final c.d listener) {
		setOnPhotoTapListener(new com.zaldevo.base.photoview.PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				listener.a(view, x, y);
			}
		});
	}
}
