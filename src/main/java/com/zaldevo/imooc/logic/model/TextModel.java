/*
 * Filter whose label is the text given to setText; parse passes its input to parse2 and returns
 * what that gives.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

public class TextModel extends Filter {

	private String text;

	@Override
	public Filter parse(Object o1) {
		return this.parse2(o1);
	}

	public TextModel parse2(Object o1) {
		return null;
	}

	@Override
	public String getLabel() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
