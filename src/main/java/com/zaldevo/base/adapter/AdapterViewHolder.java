package com.zaldevo.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.base.asyncimage.MCImageView;

/**
 * AdapterViewHolder makes using View Holder pattern that in Adapter much more convenient.<br/>
 * <br/>
 * There is totally no need to have member variables that specific to and determine what views in a row, <br/>
 * what you need to do is just ask for the View that you need in a convertView, and this simple helper <br/>
 * will handle the rest.<br/>
 * <br/>
 */
public class AdapterViewHolder {
    /**
     * Each row view owns exactly one holder, stored as the row's tag. Views are cached by id in
     * views. Setters cast the found view to the type they need, so an id of a different view class
     * throws ClassCastException.
     */
    private final SparseArray<View> views;
    private View convertView;
    private int position;

    /**
     * Inflates with attachToRoot false so the row is returned unattached and the AdapterView adds
     * it itself. The tag lets getForPosition find this holder again when the row is recycled.
     */
    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId,
            int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // getForPosition casts the tag back to AdapterViewHolder, so nothing else may replace the
        // tag on this row.
        convertView.setTag(this);
    }

    /**
     * This method is the only entry point to get a AdapterViewHolder object.
     * 
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @return AdapterViewHolder
     */
    public static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // Passes -1 as the position, so getPosition throws for holders obtained here.
        return getForPosition(context, convertView, parent, layoutId, -1);
    }

    /**
     * A null convertView inflates a new row. Otherwise the holder stored in the tag is returned
     * with its position updated, and layoutId is not used. So convertView must come from the same
     * layout.
     */
    static AdapterViewHolder getForPosition(Context context, View convertView, ViewGroup parent,
            int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }
        AdapterViewHolder existingHolder = (AdapterViewHolder) convertView.getTag();
        existingHolder.position = position;
        return existingHolder;
    }

    /**
     * Will return the position of view in the adapter.
     * 
     * @return The position of the view in the adapter.
     */
    public int getPosition() {
        // -1 marks a holder created without a position.
        if (position == -1) {
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor " +
                            "with position if you need to retrieve the position.");
        }
        return position;
    }

    /**
     * Will return the convertView of the AdapterViewHolder.
     * 
     * @return The convertView of the AdapterViewHolder.
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * just reture the view , it can be Any View Object;
     * 
     * @param viewId
     * @return View
     */
    public View findView(int viewId) {
        return findViewCached(viewId);
    }

    /**
     * Same as findView.
     */
    public View getView(int viewId) {
        return findViewCached(viewId);
    }

    /**
     * Adds links to a TextView (an other classes that could extend TextView) whose content <br/>
     * is containing a pattern using <b>Linkify.addLinks(TextView text, int mask)</b>.
     * 
     * @param viewId
     * @return AdapterViewHolder
     */
    public AdapterViewHolder linkify(int viewId) {
        TextView view = (TextView) findViewCached(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Only the first call per id searches the row's hierarchy; later calls read the SparseArray.
     * This stays valid because a holder never changes its convertView. An id not found is stored
     * as null, so it is searched again on each call.
     */
    private View findViewCached(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * set the View Alpha if sdk >= 11 use setAlpha;
     * 
     * @param viewId
     * @param alpha
     * @return AdapterViewHolder
     */
    public AdapterViewHolder setAlpha(int viewId, float alpha) {
        // From API 11 the view's own alpha is set. Older versions use a zero-length animation from
        // alpha to alpha, and fillAfter keeps that alpha once the animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findViewCached(viewId).setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            findViewCached(viewId).startAnimation(alphaAnim);
        }
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     * 
     * @param viewId The view id.
     * @param imageResId The image resource id.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = (ImageView) findViewCached(viewId);
        // Here a missing id is skipped. The other setters call straight into the found view.
        if (view != null) {
            view.setImageResource(imageResId);
        }
        return this;
    }

    /**
     * Will download a image from url into an ImageView owned by the AdapterViewHolder.
     * 
     * @param viewId The ImageView id.
     * @param imageUrl The image resource URL.
     * 
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder loadImage(int viewId, String imageUrl, ImageLoader imageLoader,
            int desiredWidth, int desiredHeight, boolean centreCrop, ImageTypes.ImageType imageType,
            BitmapProcessor processor) {
        // The view must be an MCImageView. Size, crop, type and processor are passed through
        // unchanged.
        MCImageView view = (MCImageView) findViewCached(viewId);

        view.loadImage(imageUrl, imageLoader, desiredWidth, desiredHeight, centreCrop, imageType, processor);
        return this;
    }

    /**
     * Will set Image
     * 
     * @param viewId
     * @param imageUrl
     * @return AdapterViewHolder
     */
    public AdapterViewHolder setImageUrl(int viewId, String imageUrl) {
        MCImageView view = (MCImageView) findViewCached(viewId);
        view.setImageUrl(imageUrl);
        return this;
    }

    /**
     * set an view OnClickListener.
     * 
     * @param viewId
     * @param listener
     * @return AdapterViewHolder
     */
    public AdapterViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        findViewCached(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Same effect as setClickListener and setOnClickAction.
     */
    public AdapterViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewCached(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Same as setOnClickListener.
     */
    public AdapterViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        findViewCached(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Will show the image into a ImageView owned by the AdapterViewHolder from a bitmap.
     * 
     * @param viewId The view id.
     * @param imageBitmap The image as bitmap.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setImageBitmap(int viewId, Bitmap imageBitmap) {
        ImageView view = (ImageView) findViewCached(viewId);
        view.setImageBitmap(imageBitmap);
        return this;
    }

    /**
     * Will show the drawable into a ImageView owned by the AdapterViewHolder.
     * 
     * @param viewId The view id.
     * @param drawable The image as drawable.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = (ImageView) findViewCached(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * Will set a RatingBar max;
     * 
     * @param viewId
     * @param max
     * @return AdapterViewHolder
     */
    public AdapterViewHolder setMax(int viewId, int max) {
        RatingBar view = (RatingBar) findViewCached(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * Will set the progress of a ProgressBar.
     * 
     * @param viewId The view id.
     * @param progress The progress.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = (ProgressBar) findViewCached(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Will set the progress and max of a ProgressBar.
     * 
     * @param viewId The view id.
     * @param progress The progress.
     * @param max The max value of a ProgressBar.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setProgressAndMax(int viewId, int progress, int max) {
        // Progress is applied before max, so it is checked against the max in place at that
        // moment.
        ProgressBar view = (ProgressBar) findViewCached(viewId);
        view.setProgress(progress);
        view.setMax(max);
        return this;
    }

    /**
     * Will set the rating of a RatingBar 。
     * 
     * @param viewId The view id.
     * @param rating The rating.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setRating(int viewId, float rating) {
        RatingBar view = (RatingBar) findViewCached(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Will set the rating and max of a RatingBar.
     * 
     * @param viewId The view id.
     * @param rating The rating.
     * @param max The max value of a RatingBar.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setRatingAndMax(int viewId, float rating, int max) {
        // Rating is set before max, the same order as setProgressAndMax.
        RatingBar view = (RatingBar) findViewCached(viewId);
        view.setRating(rating);
        view.setMax(max);
        return this;
    }

    /**
     * Will set text to a TextView.
     * 
     * @param viewId The view id.
     * @param text The text to put in the text view.
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setText(int viewId, String text) {
        TextView view = (TextView) findViewCached(viewId);
        view.setText(text);
        return this;
    }

    public AdapterViewHolder setTextColor(int viewId, int color) {
        TextView view = (TextView) findViewCached(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * The Boolean is unboxed, so a null value throws NullPointerException.
     */
    public AdapterViewHolder setEnabled(int viewId, Boolean bool) {
        View view = findViewCached(viewId);
        view.setEnabled(bool);
        return this;
    }

    /**
     * Will set the OnClickListener of a view.
     * 
     * @param viewId
     * @param action
     * @return AdapterViewHolder
     */

    public AdapterViewHolder setOnClickAction(int viewId, View.OnClickListener action) {
        View view = findViewCached(viewId);
        view.setOnClickListener(action);
        return this;
    }

    /**
     * Will set the typeface of a TextView
     * 
     * @param viewId The view id.
     * @param typeface The typeface to use
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setTypeface(int viewId, Typeface typeface) {
        TextView view = (TextView) findViewCached(viewId);
        view.setTypeface(typeface);
        return this;
    }

    /**
     * Will set the typeface to a list of TextView
     * 
     * @param typeface The typeface to use
     * @param viewIds The ids of the TextViews
     * @return The AdapterViewHolder for chaining.
     */
    public AdapterViewHolder setTypefaceForIds(Typeface typeface, int[] viewIds) {
        TextView view;
        // An empty array changes nothing.
        for (int id : viewIds) {
            view = (TextView) findViewCached(id);
            view.setTypeface(typeface);
        }
        return this;
    }

    public AdapterViewHolder setBackgroundResource(int viewId, int drawableId) {
        View view = (View) findViewCached(viewId);
        view.setBackgroundResource(drawableId);
        return this;
    }

    /**
     * false means GONE, not INVISIBLE, so the view also gives up its layout space.
     */
    public AdapterViewHolder setVisible(int viewId, boolean bool) {
        View view = (View) findViewCached(viewId);
        if (bool)
            view.setVisibility(View.VISIBLE);
        else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setDefaultImageResId(int viewId, int loadingImageDraw) {
        MCImageView view = (MCImageView) findViewCached(viewId);
        view.setDefaultImageResId(loadingImageDraw);
    }
}
