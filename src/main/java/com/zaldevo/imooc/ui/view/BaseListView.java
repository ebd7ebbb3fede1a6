/*
 * List view base that turns off the over-scroll edge effect when inflated from XML on API level 9
 * or higher; the code-only constructor keeps the default.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

//所有列表的基类
public class BaseListView extends ListView{

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(Integer.valueOf(Build.VERSION.SDK) >= 9 ){  
			setOverScrollMode(OVER_SCROLL_NEVER);  
        } 
	}

	public BaseListView(Context context) {
		super(context);
	}


}
