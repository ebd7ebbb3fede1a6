/*
 * Model of a user account built from a JSON reply. parse delegates to parse3, which fills a new
 * UserInfo rather than this one and returns it. Each key is read only if present, literal "null"
 * strings are swapped for defaults, and is_v is mapped to a UserType. parseGender and
 * parseUserType turn integer codes into enums, and getName picks a display name from the real name
 * or the nickname.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.common.enums.Gender;
import com.zaldevo.base.common.enums.UserType;
import com.zaldevo.base.model.Filter;

public class UserInfo extends DataModel implements Serializable {

	private int companyId;
	private String description;
	private Gender gender;

	private String id;
	private String imageUrl;
	private String nickname;
	private String loginType;
	private String email;
	private String sex;
	private String loginToken;

	private String mobile;
	private String qq;
	private String realName;
	private UserType userType;

	@Override
	public Filter parse(Object o) {
		return this.parse3(o);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	Gender parseGender(int code) {
		// Only 1 and 2 map to a specific gender; 0, 3 and any other value, e.g. 5, give unknown.
		if (0 == code) {
			return Gender.MC_GENDER_UNKNOWN;
		} else if (1 == code) {
			return Gender.MC_GENDER_MALE;
		} else if (2 == code) {
			return Gender.MC_GENDER_FEMALE;
		} else if (3 == code) {
			return Gender.MC_GENDER_UNKNOWN;
		} else {
			return Gender.MC_GENDER_UNKNOWN;
		}
	}

	UserType parseUserType(int code) {
		// Only 1 gives teacher; every other value, e.g. 2, gives normal.
		if (0 == code) {
			return UserType.MC_USER_TYPE_NORMAL;
		} else if (1 == code) {
			return UserType.MC_USER_TYPE_TEACHER;
		} else {
			return UserType.MC_USER_TYPE_NORMAL;
		}
	}

	public int getCompanyId() {
		return companyId;
	}

	public String getDescription() {
		return description;
	}

	public Gender getGender() {
		return gender;
	}

	@Override
	public String getLabel() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public UserType getUserType() {
		return userType;
	}

	  /**
     * 解析用户信息
     */
    public UserInfo parse3(Object o1) {
        String result = o1.toString();
        UserInfo userInfo = null;
        // Empty input returns null rather than an empty user.
        if (result != null && result.length() > 0) {
            userInfo = new UserInfo();
            // If a read fails part way, the exception is printed and the partly filled user is
            // still returned, not null.
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing key leaves that field null, except the photo and user type handled
                // below.
                if (jsonObject.has("uId")) {
                    userInfo.setId(jsonObject.getString("uId"));
                }
                if (jsonObject.has("trueName")) {
                    userInfo.setRealName(jsonObject.getString("trueName"));
                }
                if (jsonObject.has("mobile")) {
                    // Only the exact text "null" becomes ""; unlike nickname, the value is not
                    // trimmed before the check.
                    userInfo.setMobile(jsonObject.getString("mobile").equals("null") ? "" : jsonObject
                            .getString("mobile"));
                }
                if (jsonObject.has("qq")) {
                    userInfo.setQq(jsonObject.getString("qq"));
                }

                if (jsonObject.has("nickName")) {
                    // The check trims, so " null " becomes "", but other values are stored
                    // untrimmed, e.g. " Tom " keeps its spaces.
                    userInfo.setNickname(jsonObject.getString("nickName").trim().equals("null") ? ""
                            : jsonObject.getString("nickName"));
                }

                if (jsonObject.has("email")) {
                    // A "null" email is replaced with a fixed placeholder text instead of "".
                    userInfo.setEmail(jsonObject.getString("email").trim().equals("null") ? "未绑定邮箱" : jsonObject
                            .getString("email"));
                }
                // optString gives "" when photo is missing.
                userInfo.setImageUrl(jsonObject.optString("photo"));

                if (jsonObject.has("company_id")) {
                    // A non-numeric company_id throws here, which skips gender and is_v, so
                    // userType stays null.
                    userInfo.setCompanyId(jsonObject.getInt("company_id"));
                }
                if (jsonObject.has("gender")) {
                    // The value is stored as the sex string, and a "null" value becomes a fixed
                    // default text; the gender enum is not set here.
                    userInfo.setSex(jsonObject.getString("gender").trim().equals("null") ? "男" : jsonObject
                            .getString("gender"));
                }
                // A missing is_v gives normal, while a non-numeric one throws and leaves userType
                // null.
                if (jsonObject.has("is_v")) {
                	userInfo
                            .setUserType(parseUserType(jsonObject.getInt("is_v")));
                } else {
                	userInfo.setUserType(UserType.MC_USER_TYPE_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

	@Override
	public String toString() {
		// mobile, qq and realName are not included in this text.
		return "MCUserModel [companyId=" + companyId + ", desc=" + description
				+ ", gender=" + gender + ", id=" + id + ", imageUrl="
				+ imageUrl + ", nickname=" + nickname + ", loginType="
				+ loginType + ", emile=" + email + ", sex=" + sex
				+ ", loginToken=" + loginToken + ", type=" + userType + "]";
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUserId(String userId) {
		// Writes the same field as setId, which getLabel and getId also read.
		this.id = userId;
	}

	/** Display name: the real name, else the nickname. */
	public String getName() {
		// An empty real name falls back to the nickname, which may itself be null or "".
		return realName != null && realName.length() > 0 ? realName : nickname;
	}

	public String getIntroduction() {
		return description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserType(UserType type) {
		this.userType = type;
	}
}
