/*
 * Searches the user's notes. The base search activity supplies the search box and a preferences
 * file under prefKey. initView uses the same note adapter as the notes list, and loadData sends
 * the box's current text along with the page. Tapping a result does nothing.
 */
package com.zaldevo.imooc.ui.search;

import android.os.Bundle;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.note.NoteAdapterFactory;

/**
 * Searches the user's notes by title, content or course name.
 */
public class MCMyNoteSearchActivity extends MCBaseSearchActivity {

    private LiveService searchLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchLogic = new LiveService();
        // Must precede super.onCreate, which opens the preferences file named by prefKey.
        prefKey = "SEARCH_KEY_MY_NOTE";
        super.onCreate(savedInstanceState);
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
    public void initView() {
        // The same rows as MyNoteFragment, so search results look like the normal notes list.
        adapter = NoteAdapterFactory.create(this);
    }

    @Override
    public void loadData() {
        // The same call as MyNoteFragment, with the typed text in place of its null. The text is
        // read again on each load, so later pages keep the current query.
        searchLogic.loadNoteList(this.page, searchEditText.getText().toString(), this, this);
    }

    @Override
    public void onItemClicked(Object item) {
    }
}
