/*
 * Click listener holding an integer position fixed at construction, which getPosition returns; its
 * onClick body does nothing.
 */
package com.zaldevo.imooc.ui.view.listener;

import android.view.View;
import android.view.View.OnClickListener;

public class PositionClickListener implements OnClickListener {
	int position;

	public PositionClickListener(int position) {
		super();
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		
	}
	public int getPosition() {
		return position;
	}
}
