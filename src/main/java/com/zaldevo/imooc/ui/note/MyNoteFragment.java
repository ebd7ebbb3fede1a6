/*
 * Lists the user's notes page by page. initView supplies the note adapter shared with the notes
 * search, and loadData asks the service for the current page with no search text, passing this
 * fragment as the receiver of the result. Tapping a note does nothing.
 */
package com.zaldevo.imooc.ui.note;

import android.os.Bundle;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * The menu's "my notes": the notes the user took in their courses, newest first.
 */
public class MyNoteFragment extends MCBaseV4ListFragment {

    private LiveService noteLogic;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated, so noteLogic is already non-null if that setup leads
        // to loadData.
        noteLogic = new LiveService();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        adapter = NoteAdapterFactory.create(getActivity());
    }

    @Override
    public int getEmptyIcon() {
        return AppResources.DrawableResources.no_note_icon;
    }

    @Override
    public String getEmptyText() {
        return "笔记列表为空";
    }

    @Override
    public void loadData() {
        // The null sits in the slot where MCMyNoteSearchActivity passes its typed query, so this
        // call lists the notes without a filter.
        noteLogic.loadNoteList(this.page, null, this, getActivity());
    }

    @Override
    public void onItemClicked(Object item) {
    }
}
