/*
 * Describes one downloadable attachment built from a JSON object whose "metadata" part carries the
 * resource id, link, item id and size. parseJson builds a new object, prefixes the link with the
 * configured server host and app version, and then classifyType picks a ResourceType from the
 * link's file extension.
 */
package com.zaldevo.imooc.logic.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.model.Filter;
import com.zaldevo.imooc.logic.utils.AppConfig;

/** 资源(附件等)
 * 
 * 
 */
public class CourseResource extends Filter implements Serializable {

	private String itemId;
	private String description;
	private String resourceId;
	private String resourceLink;
	private ResourceType resourceType;
	private int size;
	private String resourcePath;
	
	@Override
	public Filter parse(Object t) {
		Filter resource = parseJson(t);
		return resource;
	}
	
	/**
	 * Matches the lowercased link against suffixes in order, so "Slides.PPTX" gives MC_PPT_TYPE; a
	 * missing link or an unlisted suffix gives MC_OTHER_TYPE, and only ".xls" is matched, so
	 * "report.xlsx" also gives MC_OTHER_TYPE.
	 */
	private void classifyType(CourseResource item) {
		String resourceLink = item.getResourceLink();
		if (TextUtils.isEmpty(resourceLink)) {
			item.setResourceType(ResourceType.MC_OTHER_TYPE);
			return;
		}
		resourceLink = resourceLink.toLowerCase();
		if (resourceLink.endsWith(".ppt") || resourceLink.endsWith(".pptx")) {
			item.setResourceType(ResourceType.MC_PPT_TYPE);
		} else if (resourceLink.endsWith(".txt")) {
			item.setResourceType(ResourceType.MC_TXT_TYPE);
		} else if (resourceLink.endsWith(".pdf")) {
			item.setResourceType(ResourceType.MC_PDF_TYPE);
		} else if (resourceLink.endsWith(".doc") || resourceLink.endsWith(".docx")) {
			item.setResourceType(ResourceType.MC_DOC_TYPE);
		} else if (resourceLink.endsWith(".mp3") || resourceLink.endsWith(".wav")) {
			item.setResourceType(ResourceType.MC_MUSIC_TYPE);
		} else if (resourceLink.endsWith(".mp4") || resourceLink.endsWith(".avi") || resourceLink.endsWith(".wmv")) {
			item.setResourceType(ResourceType.MC_VIDEO_TYPE);
		} else if (resourceLink.endsWith(".exe")) {
			item.setResourceType(ResourceType.MC_EXE_TYPE);
		} else if (resourceLink.endsWith(".xls")) {
			item.setResourceType(ResourceType.MC_XLS_TYPE);
		} else if (resourceLink.endsWith(".jpg") || resourceLink.endsWith(".png")) {
			item.setResourceType(ResourceType.MC_IMG_TYPE);
		} else {
			item.setResourceType(ResourceType.MC_OTHER_TYPE);
		}
	}

	
	/**
	 * Returns null for null input or text that is not a JSON object, since res is created only
	 * after the JSONObject parses; a later failure returns the partly filled object.
	 */
	public CourseResource parseJson(Object t) {
		CourseResource res = null;
		if (t != null) {
			try {
				JSONObject jo = new JSONObject(t.toString());
				res = new CourseResource();
				if (jo.has("description")) {
					res.setDescription(jo.getString("description"));
				}
				// Without a metadata key classifyType is skipped, so resourceType stays null
				// rather than MC_OTHER_TYPE.
				if (jo.has("metadata")) {
					// metadata is read as text and parsed again; isNull is true both for an absent
					// key and for a JSON null, so either leaves the field unset.
					JSONObject metadata = new JSONObject(jo.getString("metadata"));
					if (!metadata.isNull("resourceId")) {
						res.setResourceId(metadata.getString("resourceId"));
					}
					if (!metadata.isNull("resourceLink")) {
						// Because of the prefix a set link is never empty, so classifyType takes
						// its first branch only when resourceLink is absent or JSON null.
						res.setResourceLink(AppConfig.serverHost + AppConfig.appVersion + "/" + metadata.getString("resourceLink"));
					}
					if (!metadata.isNull("itemId")) {
						res.setItemId(metadata.getString("itemId"));
					}
					if (!metadata.isNull("size")) {
						// The given size is multiplied by 1024, so 3 is stored as 3072; a
						// non-numeric size throws, is printed, and classifyType is skipped.
						res.setSize(metadata.getInt("size") * 1024);
					}
					classifyType(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceLink() {
		return resourceLink;
	}

	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * The label is resourcePath, which parsing never sets; it stays null until setResourcePath is
	 * called.
	 */
	@Override
	public String getLabel() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	
}
