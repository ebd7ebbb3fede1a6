package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter (or lesson) of a course outline with its study items. Keys: id, name (or title),
 * level (1 = first level; or firstLevel true/1), score, sections (or items) [StudyItem objects:
 * id, title, status, type, launch, link, note, time].
 */
public class Chapter extends Filter {

	private String id;
	private String name;
	private boolean firstLevel = true;
	private int score;
	private List<StudyItem> sections = new ArrayList<StudyItem>();

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			Chapter chapter = new Chapter();
			chapter.id = jo.optString("id");
			chapter.name = !jo.isNull("name") ? jo.optString("name") : jo.optString("title");
			if (jo.has("firstLevel")) {
				String v = jo.optString("firstLevel");
				chapter.firstLevel = "true".equals(v) || "1".equals(v);
			} else if (jo.has("level")) {
				chapter.firstLevel = jo.optInt("level", 1) <= 1;
			}
			chapter.score = jo.optInt("score", 0);
			JSONArray array = jo.optJSONArray("sections");
			if (array == null) {
				array = jo.optJSONArray("items");
			}
			StudyItem parser = new StudyItem();
			for (int i = 0; array != null && i < array.length(); i++) {
				StudyItem item = parser.parseJson(array.opt(i));
				if (item != null) {
					chapter.sections.add(item);
				}
			}
			return chapter;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Same as getName. */
	public String getTitle() {
		return name;
	}

	public boolean isFirstLevel() {
		return firstLevel;
	}

	public int getScore() {
		return score;
	}

	/** The chapter's study items, never null. */
	public List<StudyItem> getSections() {
		return sections;
	}
}
