package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.common.enums.Gender;
import com.zaldevo.base.common.enums.UserType;
import com.zaldevo.base.model.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's public profile as the personal detail view shows it. Keys: uId (or id), nickName,
 * is_v (1 = teacher, verified), tags ([{text}] or [String] or a comma list; else job),
 * city, mark (or sign), gender ("男"/"女"/1/2, or male "1"/"0"), photo (or avatar).
 */
public class UserProfile extends Filter {

	private String id;
	private String nickname;
	private UserType userType = UserType.MC_USER_TYPE_NORMAL;
	private List<UserTag> tags = new ArrayList<UserTag>();
	private String city = "";
	private String mark = "";
	private Gender gender = Gender.MC_GENDER_UNKNOWN;
	private boolean verified;
	private String imageUrl;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			UserProfile p = new UserProfile();
			p.id = !jo.isNull("uId") ? jo.optString("uId") : jo.optString("id");
			p.nickname = text(jo, "nickName", "trueName");
			int v = jo.optInt("is_v", 0);
			p.userType = v == 1 ? UserType.MC_USER_TYPE_TEACHER : UserType.MC_USER_TYPE_NORMAL;
			p.verified = v == 1 || "true".equals(jo.optString("verified")) || "1".equals(jo.optString("verified"));
			Object tagValue = jo.opt("tags");
			if (tagValue instanceof JSONArray) {
				JSONArray array = (JSONArray) tagValue;
				UserTag parser = new UserTag();
				for (int i = 0; i < array.length(); i++) {
					UserTag tag = (UserTag) parser.parse(array.opt(i));
					if (tag != null) {
						p.tags.add(tag);
					}
				}
			} else if (tagValue != null && tagValue != JSONObject.NULL && tagValue.toString().length() > 0) {
				for (String t : tagValue.toString().split(",")) {
					p.tags.add(new UserTag(t.trim()));
				}
			}
			if (p.tags.isEmpty()) {
				// The view shows the first tag (the job); an empty one when the server has none.
				p.tags.add(new UserTag(text(jo, "job", null)));
			}
			p.city = text(jo, "city", null);
			p.mark = text(jo, "mark", "sign");
			p.gender = toGender(jo);
			p.imageUrl = text(jo, "photo", "avatar");
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Gender toGender(JSONObject jo) {
		String g = jo.isNull("gender") ? "" : jo.optString("gender").trim();
		if (g.equals("男") || g.equals("1") || g.equalsIgnoreCase("male")) {
			return Gender.MC_GENDER_MALE;
		}
		if (g.equals("女") || g.equals("2") || g.equalsIgnoreCase("female")) {
			return Gender.MC_GENDER_FEMALE;
		}
		if (g.length() == 0 && !jo.isNull("male")) {
			return "1".equals(jo.optString("male")) ? Gender.MC_GENDER_MALE : Gender.MC_GENDER_FEMALE;
		}
		return Gender.MC_GENDER_UNKNOWN;
	}

	/** The first present key as text, "" when neither is present or the value is "null". */
	private static String text(JSONObject jo, String key, String altKey) {
		String value = null;
		if (!jo.isNull(key)) {
			value = jo.optString(key);
		} else if (altKey != null && !jo.isNull(altKey)) {
			value = jo.optString(altKey);
		}
		return value == null || "null".equals(value) ? "" : value;
	}

	@Override
	public String getLabel() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public UserType getUserType() {
		return userType;
	}

	/** The profile's labels, never empty: the first is the job ("" when unknown). */
	public List<UserTag> getTags() {
		return tags;
	}

	/** "" when unknown. */
	public String getCity() {
		return city;
	}

	public String getMark() {
		return mark;
	}

	public Gender getGender() {
		return gender;
	}

	public boolean isVerified() {
		return verified;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
