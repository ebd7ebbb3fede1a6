/*
 * Provides a search screen with two lists in one layout: a history ListView shown while the user
 * types, and the results list inside refreshView shown once data arrives. History is kept in the
 * SharedPreferences file named by prefKey, under the same key, as one string of entries joined by
 * SEPARATOR with the most recent first and at most ten entries. Subclasses must set prefKey before
 * calling super.onCreate. Typing clears results and flips the button label between cancel and
 * search; performSearch resets paging and calls the subclass's loadData, and onDataReceived swaps
 * to the results view and hides the keyboard.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class MCBaseSearchActivity extends MCBaseListActivity implements View.OnClickListener {
    private static final String TAG = MCBaseSearchActivity.class.getSimpleName();

    /**
     * Joins stored entries; String.split treats it as a regex, but underscores have no special
     * meaning, so it splits on the literal run of six.
     */
    private static final String SEPARATOR = "______";
    protected EditText searchEditText;
    protected RelativeLayout deleteLayout;
    protected ImageView deleteIcon;
    protected TextView cancelView;
    protected ListView listView;
    protected InputMethodManager inputMethodManager;
    protected SearchHistoryAdapter historyAdapter;
    protected Context context;
    /**
     * Set while a history pick writes the box, so onTextChanged skips clearing results and
     * reloading history; onDataReceived resets it.
     */
    protected boolean ignoreTextChange = false;
    /**
     * Shared by reference with historyAdapter, so changes here appear after notifyDataSetChanged;
     * when non-empty, its last element is the clear-history sentinel text.
     */
    protected List<String> historyList = new ArrayList<String>();
    protected String prefKey = "";
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle saveInstanceStat) {
        this.context = this;
        // prefKey names both the preferences file and the key inside it, so it must already hold
        // the subclass's value here.
        preferences = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setAutoLoad(false);
        super.onCreate(saveInstanceStat);
        // History is loaded into historyList before initViews wraps that same list in the adapter.
        this.loadHistory((String) null);
        this.initViews();
    }
    @Override
    public int getListLayoutId() {
        return AppResources.LayoutResources.common_search_layout;
    }

    protected void initViews() {
        historyAdapter = new SearchHistoryAdapter(this,this, historyList);
        listView = (ListView)this.findViewById(AppResources.IdResources.search_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes historyList directly, which is also the adapter's backing list.
                String model = historyList.get(position);
                Logger.error(TAG, TAG + " model = " + model);
                // The sentinel row is recognised by string equality with the clear-history
                // resource, so any entry with that exact text acts as the clear command; it
                // empties both the visible list and the stored history.
                if(getResources().getString(AppResources.StringResources.clear_search_history).equals(model)){
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    clearHistory();
                }else{
                    // Without the flag, setText would fire onTextChanged, which would clear the
                    // results adapter and reload history while the search below starts.
                    ignoreTextChange = true;
                    searchEditText.setText(model);
                    searchEditText.setSelection(model.length());
                    MCBaseSearchActivity.this.page = 1;
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    // The search runs before the pick is moved to the front of the stored history.
                    performSearch();
                    saveHistory(model);
                }
            }
        });
        listView.setAdapter(historyAdapter);

        cancelView = (TextView)this.findViewById(AppResources.IdResources.search_cancel);
        cancelView.setOnClickListener(this);

        deleteLayout = (RelativeLayout)this.findViewById(AppResources.IdResources.search_delete_layout);
        deleteIcon = (ImageView)this.findViewById(AppResources.IdResources.search_delete);
        deleteLayout.setOnClickListener(this);

        searchEditText = (EditText)this.findViewById(AppResources.IdResources.search_content);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs only when the flag is unset; a blank box reloads history and labels the
                // button cancel, and any other text labels it search.
                if(!ignoreTextChange){
                    if(adapter != null){
                        adapter.clear();
                    }
                    if(isBlank(charSequence)){
                        loadHistory((String)null);
                        historyAdapter.notifyDataSetChanged();
                        cancelView.setText(context.getResources().getString(AppResources.StringResources.cancel));
                    }else{
                        cancelView.setText(context.getResources().getString(AppResources.StringResources.search));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs even when ignoreTextChange is set, so each text change shows the history
                // list and hides results until onDataReceived swaps them back.
                listView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                if(searchEditText.getText().toString().length()>0)
                {
                    deleteLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    deleteLayout.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(historyAdapter);
    }

    private String readPrefString(String key) {
        String str = null;
        if (preferences != null) {
            // A missing key gives ""; the method returns null only when preferences is null.
            str = preferences.getString(key,"");
        }
        Logger.debug(getPageName(), "搜索历史 ： " + key + " = " + str);
        return str;
    }

    protected boolean isBlank(CharSequence charSequence){
        // Blank means null, empty, or only whitespace after trim.
        return TextUtils.isEmpty(charSequence) || charSequence.toString().trim().length() == 0;
    }

    protected String[] getHistoryItems(){
        String[] arr = null;
        if (preferences != null) {
            String history = readPrefString(prefKey);
            if(!isBlank(history)){
                // E.g. "java______android" gives {"java", "android"}; a blank or missing store
                // returns null rather than an empty array.
                arr = history.split(SEPARATOR);
            }
        }
        return arr;
    }

    protected void loadHistory(String item){
        // Acts only for a blank item; a non-blank argument leaves historyList as it is.
        if (isBlank(item)) {
            if(historyList != null){
                historyList.clear();
            }
            String[] arr = getHistoryItems();
            if (arr != null) {
                for(int i=0;i <arr.length; i++){
                    Logger.error(TAG, TAG + "arr String " + arr[i]);
                    historyList.add(arr[i]);
                    // The sentinel is appended after the last stored entry, so it appears only
                    // when at least one entry exists.
                    if(i == (arr.length - 1)){
                        String string = getResources().getString(AppResources.StringResources.clear_search_history);
                        historyList.add(string);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == AppResources.IdResources.search_delete_layout){
            // Clearing the text triggers the watcher, which reloads history and sets the button
            // back to cancel.
            this.searchEditText.setText("");
        }else if(viewId == AppResources.IdResources.search_cancel){
            // The button's current label chooses the action: cancel closes the screen, search runs
            // the query and records it.
            if(cancelView.getText().equals(getResources().getString(AppResources.StringResources.cancel))){
                this.finish();
            }else if(cancelView.getText().equals(getResources().getString(AppResources.StringResources.search))){
                performSearch();
                saveHistory(searchEditText.getText().toString());
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    public void performSearch() {
        // The page is reset to 1 so loadData fetches the first page of the new query after the old
        // results are cleared.
        adapter.clear();
        page = 1;
        loadData();
        showLoadingView();
    }

    @Override
    public void onDataReceived(List data) {
        // Hides the soft keyboard through the window token of the currently focused view.
        if(inputMethodManager != null && inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing the flag here lets later typing reach onTextChanged again.
        if(ignoreTextChange){
            ignoreTextChange = false;
        }
        refreshView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    protected void saveHistory(String item){
        // Blank items and missing preferences store nothing.
        if (isBlank(item) || preferences == null) {
            return;
        }
        String history = readPrefString(prefKey);
        StringBuffer historyBuffer = new StringBuffer(history);
        // Fullness is judged on the stored string as read before any change.
        boolean historyFull = isHistoryFull(history);
        String mItem = item.trim();
        // Matching is case-insensitive, and the re-inserted text is the stored spelling
        // arrString[index], not the typed one.
        int index = indexOfHistory(mItem);
        if (-1 != index) { // 有相同的历史记录
            String[] arrString = getHistoryItems();
            // Already the most recent entry, so nothing is rewritten.
            if(mItem.equalsIgnoreCase(arrString[0])){
                return;
            }
            else if(arrString[arrString.length-1].equalsIgnoreCase(mItem)){
                // The last entry is removed together with its preceding separator by cutting from
                // the last SEPARATOR to the end.
                int i = history.lastIndexOf(SEPARATOR);
                historyBuffer.delete(i, history.length()); // 从末尾删除
            }else{
                // tempIndex ends at the start of the matched entry, and the cut starts one
                // separator earlier and spans separator plus entry. E.g. in "a______bb______c"
                // with "bb" at index 1, tempIndex is 7, the cut is [1, 9) and leaves "a______c";
                // prepending then gives "bb______a______c".
                int tempIndex = 0;
                for(int i=(index-1); i>=0; i--){
                    int tempLength = arrString[i].length()+SEPARATOR.length();
                    tempIndex += tempLength;
                }
                historyBuffer.delete(
                        (tempIndex-SEPARATOR.length()),
                        (tempIndex-SEPARATOR.length()+mItem.length()+SEPARATOR.length())
                );
            }
            historyBuffer.insert(0, arrString[index] + SEPARATOR);
        } else { // 没有相同的历史记录
            // With ten or more entries the oldest (last) entry is dropped before prepending, so
            // the count stays at ten.
            if (historyFull) {  // 如果超过 10 个记录则去掉最后一个
                int i = history.lastIndexOf(SEPARATOR);
                historyBuffer.delete(i, history.length());
                historyBuffer.insert(0, mItem + SEPARATOR);
                // 清空搜索历史
                clearHistory();
                // This path writes the rebuilt string here and returns, skipping the shared write
                // at the end.
                putPrefString(prefKey,historyBuffer.toString());
                return;

            } else {
                String[] arrStr = getHistoryItems();
                // An empty store gets the bare item with no trailing separator, so later splits
                // yield no empty entry.
                if (arrStr == null) {
                    historyBuffer.insert(0, mItem);
                    // 清空搜索历史
                    clearHistory();
                    putPrefString(prefKey,historyBuffer.toString());
                    return;
                } else {
                    historyBuffer.insert(0, mItem + SEPARATOR);
                }
            }
        }
        // 清空搜索历史
        clearHistory();
        // clearHistory has just emptied the whole preferences file, and the rebuilt string is now
        // written back as its single key.
        putPrefString(prefKey, historyBuffer.toString());
    }

    protected void clearHistory() {
        if (preferences != null) {
            // commit writes synchronously and removes every key in this preferences file, not only
            // prefKey.
            preferences.edit().clear().commit();
        }
    }

    protected void putPrefString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Returns the case-insensitive position of mItem among the stored entries, or -1 when it is
     * absent or history is empty.
     */
    private int indexOfHistory(String mItem){
        String[] arr = getHistoryItems();
        if(arr != null){
            for(int i=0; i<arr.length; i++){
                if(arr[i].equalsIgnoreCase(mItem)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 判断历史记录是否已满
     */
    protected boolean isHistoryFull(String history){
        boolean full = false;
        final int SIZE = 10;
        // A string without SEPARATOR holds at most one entry and is never full; ten or more split
        // entries count as full.
        if(history != null && history.contains(SEPARATOR)){
            String[] arr = history.split(SEPARATOR);
            if(arr != null && arr.length >= SIZE){
                full = true;
            }
        }
        return full;
    }

    /**
     * Draws history rows from the list it was given; super gets resource 0 because getView
     * inflates its own layout.
     */
    protected class SearchHistoryAdapter extends ArrayAdapter{
        private List<String> items;
        private Context context;

        public SearchHistoryAdapter(MCBaseSearchActivity mcBaseSearchActivity,Context context, List<String> objects) {
            super(context, 0, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MCBaseSearchActivity.ViewHolder viewHolderItem;
            // A new row is inflated and its views are cached in a ViewHolder tag; recycled rows
            // reuse that tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.allcourse_search_item_layout, null);
                viewHolderItem = new MCBaseSearchActivity.ViewHolder();
                viewHolderItem.itemLayout = (RelativeLayout)view.findViewById(AppResources.IdResources.list_item_layout);
                viewHolderItem.courseNameView = (TextView)view.findViewById(AppResources.IdResources.coursename);
                viewHolderItem.clearHistoryView = (TextView)view.findViewById(AppResources.IdResources.clear_history);
                viewHolderItem.nextArrow = (ImageView)view.findViewById(AppResources.IdResources.next);
                view.setTag(viewHolderItem);
            }else{
                viewHolderItem = (MCBaseSearchActivity.ViewHolder)view.getTag();
            }
            String item = items.get(i);
            // The sentinel row hides the normal item layout and arrow and shows only the
            // clear-history text.
            if(getResources().getString(AppResources.StringResources.clear_search_history).equals(item)){
                viewHolderItem.itemLayout.setVisibility(View.GONE);
                viewHolderItem.clearHistoryView.setVisibility(View.VISIBLE);
                viewHolderItem.clearHistoryView.setText(item);
                viewHolderItem.nextArrow.setVisibility(View.GONE);
            }else{
                viewHolderItem.itemLayout.setVisibility(View.VISIBLE);
                viewHolderItem.clearHistoryView.setVisibility(View.GONE);
                viewHolderItem.courseNameView.setText(item);
                viewHolderItem.nextArrow.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public String getItemAt(int i){
           return items.get(i);
        }
    }

    /**
     * Caches the four views of a history row so recycled rows skip findViewById.
     */
    class ViewHolder{
        RelativeLayout itemLayout;
        TextView courseNameView;
        TextView clearHistoryView;
        ImageView nextArrow;
    }
}
