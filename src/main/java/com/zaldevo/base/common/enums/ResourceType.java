/*
 * Resource kinds with fixed numeric codes 0 to 14 in declaration order.
 */
package com.zaldevo.base.common.enums;

/**
 * 资源类型；getValue 的值以文本存于 downloadinfo.type
 */
public enum ResourceType {
	MC_VIDEO_TYPE(0), MC_RESOURCE_TYPE(1), MC_SFP_TYPE(2), MC_COURSEWARE_TYPE(3), MC_SFP_AND_VIDEO_TYPE(4),
	MC_SCORM_TYPE(5), MC_PPT_TYPE(6), MC_TXT_TYPE(7), MC_PDF_TYPE(8), MC_DOC_TYPE(9), MC_MUSIC_TYPE(10),
	MC_EXE_TYPE(11), MC_XLS_TYPE(12), MC_IMG_TYPE(13), MC_OTHER_TYPE(14);

	private final int value;

	ResourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Compares the code as decimal text, so "3" gives MC_COURSEWARE_TYPE, while null, unknown or
	 * padded text such as "03" falls back to MC_OTHER_TYPE.
	 */
	public static ResourceType fromValue(String value) {
		for (ResourceType type : values()) {
			if (String.valueOf(type.value).equals(value)) {
				return type;
			}
		}
		return MC_OTHER_TYPE;
	}
}
