// Stand-in for `c` of the ukplugin fork of PhotoView (an obfuscated PhotoViewAttacher), which no registry serves: it hands on to the served PhotoView library through com.zaldevo.base.photoview.PhotoViewAttacher.
package ukplugin.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

public class c extends com.zaldevo.base.photoview.PhotoViewAttacher {

	public c(ImageView imageView) {
		super(imageView);
	}

	/** OnPhotoTapListener: a(view, x, y) = onPhotoTap, x and y as fractions of the picture. */
	public interface d {
		void a(View view, float x, float y);
	}
}
