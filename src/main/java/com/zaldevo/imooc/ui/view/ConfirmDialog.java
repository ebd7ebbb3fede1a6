package com.zaldevo.imooc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with buttons: "确定" (button 1) alone, or with "取消" (button 0) beside it.
 */
public class ConfirmDialog extends Dialog {

	/** Shows only the confirm button. */
	public static final int TYPE_CONFIRM = 0;
	/** Shows the cancel and the confirm button. */
	public static final int TYPE_CONFIRM_CANCEL = 1;

	private final Button[] buttons = new Button[2];

	public ConfirmDialog(Context context, int type, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding / 2);
		TextView text = new TextView(context);
		text.setText(message);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, padding);
		root.addView(text);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		String[] labels = {"取消", "确定"};
		for (int i = 0; i < 2; i++) {
			buttons[i] = new Button(context);
			buttons[i].setText(labels[i]);
			// Without a listener a button just closes the dialog.
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			row.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (type == TYPE_CONFIRM) {
			buttons[0].setVisibility(View.GONE);
		}
		root.addView(row);
		setContentView(root);
	}

	/** which: 0 = cancel, 1 = confirm. */
	public void setButtonListener(View.OnClickListener listener, int which) {
		buttons[which].setOnClickListener(listener);
	}
}
