/*
 * Builds the row adapter used by both the notes list and the notes search. Its convert fills one
 * item_note_mine row from one NoteItem.
 */
package com.zaldevo.imooc.ui.note;

import android.content.Context;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.model.NoteItem;

/**
 * The adapter of the user's notes: NoteItem rows in item_note_mine (title, content, course, date).
 */
public class NoteAdapterFactory {

	public static QuickAdapter create(Context context) {
		return new QuickAdapter(context, AppResources.LayoutResources.item_note_mine) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object obj) {
				// The adapter's items must be NoteItem objects; any other type fails at this cast.
				NoteItem note = (NoteItem) obj;
				viewHolder.setText(AppResources.IdResources.note_tv, note.getTitle());
				viewHolder.setText(AppResources.IdResources.note_content, note.getContent());
				viewHolder.setText(AppResources.IdResources.my_note_class, note.getCourseName());
				// The stored creation time is parsed from whatever format it comes in and shown in
				// the DATE_DOT pattern.
				viewHolder.setText(AppResources.IdResources.note_time,
						TimeUtils.format(TimeUtils.parseAnyFormat(note.getCreateTime()), TimeUtils.DATE_DOT));
			}
		};
	}
}
