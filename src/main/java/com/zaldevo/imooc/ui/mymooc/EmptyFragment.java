package com.zaldevo.imooc.ui.mymooc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quabetra.AppResources;

/**
 * 空的fragment
 */
public class EmptyFragment extends Fragment{

    private static final String TAG = "EmptyFragment";
    private String title;
    private View rootView;

    @Override
    public void onResume(){
        super.onResume();
    }



    @Override
    public void onPause(){
        super.onPause();
    }

    public static EmptyFragment newInstance(String title) {
        EmptyFragment instance = new EmptyFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. On reuse the view is removed from its old parent,
        // since a view that still has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.LayoutResources.page_empty, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
