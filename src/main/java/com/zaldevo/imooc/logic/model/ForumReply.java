package com.zaldevo.imooc.logic.model;

import static com.zaldevo.imooc.logic.utils.ParseUtils.flag;
import static com.zaldevo.imooc.logic.utils.ParseUtils.text;

import com.zaldevo.base.model.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One reply in a theme forum, with its likes and sub-replies. Keys: id, subId, content (HTML),
 * userName, replyTime, avatarUrl, cream (1/true), likeNames (comma list), liked (1/true),
 * subReplies [{id, replyId, content, toUserName, userName, avatarUrl, replyTime}].
 * A sub-reply is an ExtraInfo: value1 id, value2 parent reply id, value3 content, value4 the
 * recipient, value5 the author, value9 avatar, value10 time, value11 a draft.
 */
public class ForumReply extends Filter {

	private String id;
	private String subId;
	private String content;
	private String userName;
	private String replyTime;
	private String avatarUrl;
	private boolean cream;
	private boolean hasLikes;
	private String likeNames;
	private boolean hasSubReplies;
	private List<ExtraInfo> subReplies = new ArrayList<ExtraInfo>();
	private Boolean liked = Boolean.FALSE;
	private String draft;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			ForumReply reply = new ForumReply();
			reply.id = text(jo, "id");
			reply.subId = text(jo, "subId");
			reply.content = text(jo, "content");
			reply.userName = text(jo, "userName");
			reply.replyTime = text(jo, "replyTime");
			reply.avatarUrl = text(jo, "avatarUrl");
			reply.cream = flag(jo, "cream");
			reply.likeNames = text(jo, "likeNames");
			reply.hasLikes = reply.likeNames.length() > 0;
			reply.liked = Boolean.valueOf(flag(jo, "liked"));
			JSONArray subs = jo.optJSONArray("subReplies");
			for (int i = 0; subs != null && i < subs.length(); i++) {
				JSONObject s = subs.optJSONObject(i);
				if (s == null) {
					continue;
				}
				ExtraInfo sub = new ExtraInfo();
				sub.setValue1(text(s, "id"));
				sub.setValue2(s.isNull("replyId") ? reply.id : text(s, "replyId"));
				sub.setValue3(text(s, "content"));
				sub.setValue4(s.isNull("toUserName") ? reply.userName : text(s, "toUserName"));
				sub.setValue5(text(s, "userName"));
				sub.setValue9(text(s, "avatarUrl"));
				sub.setValue10(text(s, "replyTime"));
				reply.subReplies.add(sub);
			}
			reply.hasSubReplies = !reply.subReplies.isEmpty();
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String getSubId() {
		return subId;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** Marked as an essence post. */
	public boolean isCream() {
		return cream;
	}

	public boolean hasLikes() {
		return hasLikes;
	}

	public void setHasLikes(boolean hasLikes) {
		this.hasLikes = hasLikes;
	}

	public String getLikeNames() {
		return likeNames;
	}

	public void setLikeNames(String likeNames) {
		this.likeNames = likeNames;
	}

	public boolean hasSubReplies() {
		return hasSubReplies;
	}

	public void setHasSubReplies(boolean hasSubReplies) {
		this.hasSubReplies = hasSubReplies;
	}

	/** The sub-replies; never null, and callers append to it. */
	public List<ExtraInfo> getSubReplies() {
		return subReplies;
	}

	/** Whether the current user likes this reply. */
	public Boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = Boolean.valueOf(liked);
	}

	/** Text typed into the reply box and not sent yet. */
	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
