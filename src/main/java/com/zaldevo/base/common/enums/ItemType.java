package com.zaldevo.base.common.enums;

/**
 * 学习项类型
 */
public enum ItemType {
	MC_VIDEO_TYPE, MC_PROGRAMME_TYPE, MC_DOC_TYPE, MC_RESOURCE_TYPE, MC_COURSEWARE_TYPE, MC_HOMEWORK_TYPE,
	MC_TOPIC_TYPE, MC_EVALUATION_TYPE, MC_LINK_TYPE, MC_SCORM_TYPE, MC_LIVE_TYPE;

	/** Position in the list above: the row icon's level-list block (four play states each). */
	public int getIndex() {
		return ordinal();
	}
}
