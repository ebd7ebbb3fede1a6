/*
 * Models one learnable item of a course, such as a video, document or test, parsed from a server
 * JSON object. parseJson builds a new item and maps the text fields through toSectionStatus and
 * toItemType, then rewrites the link differently for video and non-video items. For videos it also
 * derives the duration and resets position and view count. SectionStatus serves both the outline
 * status and the play status, which parsing sets to the same value.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.media.MediaTime;
import com.zaldevo.base.media.PlayRecord;
import com.zaldevo.base.model.Filter;
import com.zaldevo.imooc.logic.utils.AppConfig2;

public class StudyItem extends Filter implements Serializable {
	private String id;
	private String title;
	private ItemType itemType; // 视频、PPT等
	private int sequence;
	private String url; // 学习资源实际路径
	private String launch; // 入口资源
	
	private int score;
	private FocusState focusState;
	// 视频时长
	private MediaTime videoDuration;
	private PlayRecord record;
	// 点击数目
	private long viewCount;
	// 最后访问时间
	private long lastAccessTime;
	// 课件页面内容
	private String pageContent;
	// 已经视频学习的时长
	private MediaTime currentPosition;
	private int maxScore;
	private String playUrl;// 播放路径
	private SectionStatus sectionStatus; // 大纲播放标志
	private SectionStatus playStatus;// 播放标识
	private String displayTitle;// 显示标题名称
	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public enum FocusState {
		MC_COURSE_FOCUSED, MC_COURSE_UNFOCUSED
	}

	/**
	 * Each constant carries its own name as label and a code from 0 to 3 in declaration order;
	 * only getCode exposes it.
	 */
	public static enum SectionStatus {
		MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0),
		MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1),
		MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2),
		MC_SECTION_FINISH("MC_SECTION_FINISH", 3);
		private String label;
		private int code;

		private SectionStatus(String label, int code) {
			this.label = label;
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	@Override
	public Filter parse(Object t) {
		Filter resource = parseJson(t);
		return resource;
	}

	/**
	 * Only state 1 maps to MC_COURSE_FOCUSED; 0, -1 and any other value give MC_COURSE_UNFOCUSED.
	 */
	FocusState toFocusState(int state) {
		if (state == 1) {
			return FocusState.MC_COURSE_FOCUSED;
		} else {
			return FocusState.MC_COURSE_UNFOCUSED;
		}
	}

	/**
	 * Maps "untouch" to MC_SECTION_UNPLAY, "incomplete" to MC_SECTION_PLAYED and "completed" to
	 * MC_SECTION_FINISH; anything else, including an empty string, gives MC_SECTION_UNPLAY, and
	 * MC_SECTION_PLAYING is never returned.
	 */
	SectionStatus toSectionStatus(String status) {
		if ("untouch".equals(status)) {
			return SectionStatus.MC_SECTION_UNPLAY;
		} else if ("incomplete".equals(status)) {
			return SectionStatus.MC_SECTION_PLAYED;
		} else if ("completed".equals(status)) {
			return SectionStatus.MC_SECTION_FINISH;
		}
		return SectionStatus.MC_SECTION_UNPLAY;
	}

	/**
	 * Maps the server type name to an ItemType, where "text" gives MC_PROGRAMME_TYPE and "test"
	 * gives MC_EVALUATION_TYPE; an unknown or null name gives null.
	 */
	public ItemType toItemType(String itemType) {
		ItemType type = null;
		if ("video".equals(itemType)) {
			type = ItemType.MC_VIDEO_TYPE;
		} else if ("text".equals(itemType)) {
			type = ItemType.MC_PROGRAMME_TYPE;
		} else if ("doc".equals(itemType)) {
			type = ItemType.MC_DOC_TYPE;
		} else if ("resource".equals(itemType)) {
			type = ItemType.MC_RESOURCE_TYPE;
		} else if ("courseware".equals(itemType)) {
			type = ItemType.MC_COURSEWARE_TYPE;
		} else if ("homework".equals(itemType)) {
			type = ItemType.MC_HOMEWORK_TYPE;
		} else if ("topic".equals(itemType)) {
			type = ItemType.MC_TOPIC_TYPE;
		} else if ("test".equals(itemType)) {
			type = ItemType.MC_EVALUATION_TYPE;
		} else if ("link".equals(itemType)) {
			type = ItemType.MC_LINK_TYPE;
		} else if ("scorm".equals(itemType)) {
			type = ItemType.MC_SCORM_TYPE;
		} else if ("live".equals(itemType)) {
			type = ItemType.MC_LIVE_TYPE;
		}
		return type;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public MediaTime getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(MediaTime videoDuration) {
		this.videoDuration = videoDuration;
	}

	public void setFocusState(FocusState focusState) {
		this.focusState = focusState;
	}

	public void setRecord(PlayRecord record) {
		this.record = record;
	}

	@Override
	public String getLabel() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** Sub-folder name for this item's downloaded courseware: its id. */
	public String getCourseUrl() {
		return id;
	}

	public FocusState getFocusState() {
		return focusState;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCurrentPosition(MediaTime currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setSectionStatus(SectionStatus sectionStatus) {
		this.sectionStatus = sectionStatus;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}

	public void setPlayStatus(SectionStatus playStatus) {
		this.playStatus = playStatus;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public void setLaunch(String launch) {
		this.launch = launch;
	}

	public PlayRecord getRecord() {
		return record;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public MediaTime getCurrentPosition() {
		return currentPosition;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public SectionStatus getSectionStatus() {
		return sectionStatus;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPageContent() {
		return pageContent;
	}

	public SectionStatus getPlayStatus() {
		return playStatus;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getLaunch() {
		return launch;
	}

	/**
	 * Returns null only for null input or text that is not a JSON object; any later failure is
	 * printed and the item filled so far is returned.
	 */
	public StudyItem parseJson(Object t) {
		StudyItem res = null;
		if (t != null) {
			try {
				JSONObject jo = new JSONObject(t.toString());
				res = new StudyItem();
				if (jo.has("id")) {
					res.setId(jo.getString("id"));
				}
				// The same title fills both title and displayTitle, so they start equal.
				if (jo.has("title")) {
					res.setTitle(jo.getString("title"));
					res.setDisplayTitle(jo.getString("title"));
				}
				if (jo.has("status")) {
					res.setSectionStatus(toSectionStatus(jo.optString("status")));
				}
				// Read before link because the link rewrite branches on the item type; a missing
				// or unknown type leaves it null and sends the link down the non-video path.
				if (jo.has("type")) {
					res.setItemType(toItemType(jo.getString("type")));
				}
				if (jo.has("launch")) {
					res.setLaunch(jo.getString("launch"));
				}
				if (jo.has("link")) {
					String link = jo.getString("link");
					// For non-video items, a link starting with "http:" or "https:" counts as absolute.
					// Any other link gets baseUrl prepended. Absolute links on
					// the one matched host get "/learning" inserted after the host, and replace
					// changes every occurrence.
					if (res.getItemType() != ItemType.MC_VIDEO_TYPE) {
						if (!link.startsWith("http:") && !link.startsWith("https:")) {
							link = AppConfig2.getInstance().baseUrl + link;
						} else {
							if (link.contains("http://www.training-site.example")) {
								link = link.replace("http://www.training-site.example", "http://www.training-site.example/learning");
							}
						}
						// Only non-video items get playUrl; a video item's playUrl stays null.
						res.setUrl(link);
						res.setPlayUrl(link);
					} else {
						// A leading slash is dropped first, so "/media/a.mp4" becomes
						// "media/a.mp4" and then, being relative and ending in .mp4, baseUrl +
						// "media/a.mp4"; a relative video link with another suffix is stored
						// without the slash and without baseUrl.
						if (link.startsWith("/")) {
							link = link.substring(1, link.length());

						}
						if (link.endsWith(".mp4")) {
							if (!link.startsWith("http:") && !link.startsWith("https:")) {
								link = AppConfig2.getInstance().baseUrl + link;
							}

						}
						res.setUrl(link);
					}
				}
				if (jo.has("note") && !jo.isNull("note")) {
					res.setNote(jo.getString("note"));
				}

				if (res.getItemType() == ItemType.MC_COURSEWARE_TYPE && res.getTitle() != null && res.getTitle().contains("FLASH")) {
				}

				// Set again whatever the check above found, using optString, which gives "" for a
				// missing key, so an item without status ends up MC_SECTION_UNPLAY.
				res.setSectionStatus(toSectionStatus(jo.optString("status")));
				// Both statuses start equal; their setters can change them apart later.
				res.setPlayStatus(res.getSectionStatus());
				if (res.getItemType() == ItemType.MC_VIDEO_TYPE) {
					int time = 0;// 转化成毫秒
					// time is read in seconds and turned into milliseconds, so 90 becomes 90000;
					// without it the duration is 0 ms.
					if (jo.has("time")) {
						time = jo.getInt("time") * 1000;
					}
					MediaTime vd = MediaTime.fromMillis(time);
					res.setVideoDuration(vd);
					// A freshly parsed video starts at position 0 with a view count of 1.
					res.setCurrentPosition(MediaTime.fromMillis(0));
					res.setViewCount(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
}
