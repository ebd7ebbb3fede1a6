/*
 * Parses one chapter reply into a three-level tree hung under the instance parse is called on. The
 * instance gets a one-element children list holding the chapter. The chapter holds one section
 * built from the "sections" object, and the section holds one node per entry of its "scos" array.
 * Every level is a CourseChapter, and the chapter's cid is copied down to the section and to each
 * sco. The other parse entry points only call parse.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

/**
 * 课程的章节
 * 
 * 
 */
public class CourseChapter extends Filter implements Serializable {
	private String cid;
	private String id;

	private String level;
	private String seq;
	private String title;
	private String totalTime;
	private String type;
	private String studyProgress;
	private String startTime;
	private String endTime;
	private String totalStudyTime;// 学习时长
	private String clickNum;
	private String scoreNum; // 得分
	private String studyCount; // 学习次数
	private String parentCid;
	private String status;
	private List<CourseChapter> children;
	/**
	 * Parsing never sets this, so every parsed node starts with false.
	 */
	private boolean expanded = false;
	private String remark;
	private String percent;

	/**
	 * Fills and returns this rather than a new object, so calling it twice on one instance
	 * replaces its children with the second chapter.
	 */
	@Override
	public Filter parse(Object t) {
		String chapterStr = t.toString();
		// Apart from percent, every key read here is required: getString, getJSONObject or
		// getJSONArray throws on a missing key, and the catch below prints it.
		if (chapterStr != null && chapterStr.length() > 0) {
			try {
				JSONObject jo = new JSONObject(chapterStr);
				CourseChapter catalog = new CourseChapter();
				catalog.setCid(jo.getString("cid"));
				catalog.setId(jo.getString("id"));

				catalog.setLevel(jo.getString("level"));
				catalog.setSeq(jo.getString("seq"));
				catalog.setTitle(jo.getString("title"));
				catalog.setType(jo.getString("type"));

				// The reply carries one "sections" object, not an array, so a parsed chapter has
				// exactly one section.
				JSONObject sections = jo.getJSONObject("sections");
				// The section's title comes from the sectionTitle key, not from title.
				CourseChapter section = new CourseChapter();
				section.setClickNum(sections.getString("click_num"));
				section.setId(sections.getString("id"));
				section.setCid(catalog.getCid());
				section.setLevel(sections.getString("level"));
				section.setTitle(sections.getString("sectionTitle"));
				section.setSeq(sections.getString("seq"));
				section.setType(sections.getString("type"));
				
				// percent is optional; without it the section's percent stays null.
				if (sections.has("percent")) {
					section.setPercent(sections.getString("percent"));
				}

				List<CourseChapter> sectionList = new ArrayList<CourseChapter>();
				sectionList.add(section);
				catalog.setChildren(sectionList);

				// scoList is handed to the section inside the loop, so an empty scos array leaves
				// the section's children null instead of an empty list.
				List<CourseChapter> scoList = new ArrayList<CourseChapter>();
				JSONArray scos = sections.getJSONArray("scos");
				int size = scos.length();
				for (int i = 0; i < size; i++) {
					CourseChapter scoCourse = new CourseChapter();
					JSONObject scoObject = new JSONObject(scos.get(i)
							.toString());
					scoCourse.setId(scoObject.getString("id"));
					scoCourse.setCid(catalog.getCid());
					scoCourse.setLevel(scoObject.getString("level"));
					scoCourse.setSeq(scoObject.getString("seq"));
					scoCourse.setStartTime(scoObject.getString("start_time"));
					scoCourse.setTitle(scoObject.getString("title"));
					// An empty total_study_time is stored as "0".
					String tsTimeStr = scoObject.getString("total_study_time");
					if (tsTimeStr == null || "".equals(tsTimeStr)) {
						tsTimeStr = "0";
					}
					scoCourse.setTotalStudyTime(tsTimeStr);

					// Everything from the first dot on is cut when the dot is past position 0:
					// "00:12:30.5" becomes "00:12:30", while ".5" stays as it is.
					String totalTime = scoObject.getString("total_time");
					if (totalTime != null && totalTime.indexOf(".") > 0) {
						totalTime = totalTime.substring(0,
								totalTime.indexOf("."));
					}

					// A total time read as the text "null" becomes "00:00:01".
					if (totalTime == null || "null".equals(totalTime)) {
						totalTime = "00:00:01";
					}

					scoCourse.setTotalTime(totalTime);
					scoCourse.setType(scoObject.getString("type"));
					// Only sco nodes get a status; the chapter's and section's status stay null.
					scoCourse.setStatus(scoObject.getString("status"));
					scoList.add(scoCourse);
					section.setChildren(scoList);
				}
				List<CourseChapter> catalogList = new ArrayList<CourseChapter>();
				catalogList.add(catalog);
				// Set last, so a parse that fails earlier leaves this with its old children; on
				// success the list holds exactly one chapter.
				this.setChildren(catalogList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getParentCid() {
		return parentCid;
	}

	public void setParentCid(String parentCid) {
		this.parentCid = parentCid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStudyProgress() {
		return studyProgress;

	}

	public void setStudyProgress(String studyProgress) {
		this.studyProgress = studyProgress;
	}

	public void setId(String id) {
		this.id = id;

	}

	public String getId() {
		return id;
	}

	/** The server id of the item this record belongs to, i.e. the id. */
	public String getClientResId() {
		return id;
	}

	/** For a sco node, the sco id, i.e. the id. */
	public String getScoId() {
		return id;
	}

	/** Same as parse: fills this from the chapter JSON and returns it. */
	public Filter fromJson(String json) {
		return parse(json);
	}

	public Filter parseJson(String json) {
		return parse(json);
	}

	@Override
	public String getLabel() {
		return id;//用id作为标识
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClickNum() {
		return clickNum;
	}

	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}

	public String getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(String scoreNum) {
		this.scoreNum = scoreNum;
	}

	public String getStudyCount() {
		return studyCount;
	}

	public void setStudyCount(String studyCount) {
		this.studyCount = studyCount;
	}

	public String getTotalStudyTime() {
		return totalStudyTime;
	}

	public void setTotalStudyTime(String totalStudyTime) {
		this.totalStudyTime = totalStudyTime;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public List<CourseChapter> getChildren() {
		return children;
	}

	public void setChildren(List<CourseChapter> children) {
		this.children = children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
