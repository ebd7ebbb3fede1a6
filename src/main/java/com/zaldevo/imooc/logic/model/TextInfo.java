/*
 * Serializable holder of four independent string slots with plain getters and setters and no
 * parsing or defaults, so each slot is null until set.
 */
package com.zaldevo.imooc.logic.model;

public class TextInfo implements java.io.Serializable {
	private String first;
	private String second;
	private String third;
	private String fourth;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

}
