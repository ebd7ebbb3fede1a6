package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.common.enums.ResourceType;

import java.io.Serializable;

/**
 * One row of the flattened course outline: a chapter header (type 1), a lesson header (type 2)
 * or a study item (type 0) with its chapter.
 */
public class ChapterItem implements Serializable {

	private int type;
	private Chapter chapter;
	private StudyItem section;
	private ResourceType contentType;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** List view type: 1 for a chapter header (pinned), 0 for every other row. */
	public int getViewType() {
		return type == 1 ? 1 : 0;
	}

	public Chapter getChapter() {
		return chapter;
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

	public StudyItem getSection() {
		return section;
	}

	public void setSection(StudyItem section) {
		this.section = section;
	}

	/** Same as setSection. */
	public void setStudyItem(StudyItem section) {
		this.section = section;
	}

	/** How the item's content is played: MC_SCORM_TYPE or MC_SFP_TYPE. */
	public void setContentType(ResourceType contentType) {
		this.contentType = contentType;
	}
}
