/*
 * Plain record of public fields for one listed item, with no behavior.
 */
package com.zaldevo.imooc.ui.adapter;

public class DataItem {
	public String name, summary, id,url;
	public int count;
	public long updateTime;
	public String code;
}
