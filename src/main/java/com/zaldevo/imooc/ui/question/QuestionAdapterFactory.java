/*
 * Builds the row adapter shared by the question lists and the question detail header. convert
 * fills each item_question row from one QuestionItem: text and date, the answer count, the badge,
 * the avatar through the shared image loader, and up to three pictures through QuestionViewHelper.
 */
package com.zaldevo.imooc.ui.question;

import android.app.Activity;
import android.content.Context;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.model.QuestionItem;

import java.util.Date;

/**
 * The adapter of the question lists: QuestionItem rows in item_question (avatar, nick, content,
 * answer count, date, recommend badge, pictures). The context must be an Activity.
 */
public class QuestionAdapterFactory {

	/**
	 * context is final because the binding casts it back to Activity for the picture taps; a
	 * non-Activity context fails at that cast.
	 */
	public static QuickAdapter create(final Context context) {
		return new QuickAdapter(context, AppResources.LayoutResources.item_question) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object obj) {
				QuestionItem model = (QuestionItem) obj;
				viewHolder.setText(AppResources.IdResources.tv_desc, model.getContent());
				viewHolder.setText(AppResources.IdResources.tv_nick, model.getNickName());
				// The answer count comes as a string: "0" shows the no-answer text, and "4" shows
				// "4答复". A non-numeric or null value throws NumberFormatException here.
				if (Integer.parseInt(model.getAnswerCount()) == 0)
					viewHolder.setText(AppResources.IdResources.tv_answer_count, "暂无答复");
				else
					viewHolder.setText(AppResources.IdResources.tv_answer_count, model.getAnswerCount() + "答复");
				// The creation time is parsed from any format and shown as a DATE_DOT date.
				Date date = TimeUtils.parseAnyFormat(model.getCreateTime());
				viewHolder.setText(AppResources.IdResources.tv_time, TimeUtils.format(date, TimeUtils.DATE_DOT));
				// Set on every bind, so a recycled row never keeps another question's badge.
				viewHolder.setVisible(AppResources.IdResources.iv_recmd, model.isRecommended());
				MCImageView headImage = (MCImageView) viewHolder.findView(AppResources.IdResources.question_headimage);
				headImage.setDefaultImageResId(AppResources.DrawableResources.user_default_img);
				headImage.setImageUrl(model.getHeadImageUrl(), ImageManager.getInstance().getImageLoader());
				// Pictures are bound last; a null list hides the whole picture area.
				QuestionViewHelper.showPictures(viewHolder, model.getPictures(), (Activity) context);
			}
		};
	}
}
