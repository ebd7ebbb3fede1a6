package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * Count of the questions of one type in a test and the score of each.
 */
public class MCTestStatisticInfo implements Serializable {

	public int count;
	public int score;

	public MCTestStatisticInfo() {
	}

	public MCTestStatisticInfo(int count, int score) {
		this.count = count;
		this.score = score;
	}
}
