/*
 * Header view of a profile: avatar, nickname, job tag, city, signature, gender icon and
 * verification badge. initViews inflates and binds the widgets. When the passed id equals the
 * target user's id (the own-page case), it asks UserPresenterImpl to load the profile with this
 * view as callback and meanwhile fills the name and user type from ConfigStore. For another user
 * it fills them from the passed UserInfo. onResult fills every field from the loaded UserProfile,
 * and that profile also supplies the image for the avatar click, which opens a full-screen
 * activity.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes.ImageType;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.bitmap.BitmapUtils;
import com.zaldevo.base.common.enums.Gender;
import com.zaldevo.base.common.enums.UserType;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.manager.UserManager;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.model.UserProfile;
import com.zaldevo.imooc.logic.model.UserTag;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.service.UserPresenter;
import com.zaldevo.imooc.logic.service.UserPresenterImpl;
import com.zaldevo.imooc.ui.showimage.MCShowBigImageActivity;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

import cn.com.quabetra.AppResources;

/**
 * 个人信息头界面
 * 
 */
public class PersonalDetailView extends LinearLayout implements View.OnClickListener, ResultCallback {

    private Context context = null;
    private RelativeLayout contentLayout = null;
    private MCImageView avatar=null;
    private TextView jobText = null;
    private TextView fromText = null;
    private TextView nameText = null;
    private TextView markText = null;
    private ImageView sexImage = null;
    private ImageView editImage = null;

    private UserProfile profile = null;
    private UserPresenter presenter = null;

    /**
     * Defaults to AppConstants.DEFAULT_USER_ID until the constructor replaces it. The edit-icon
     * click compares against that default, and the avatar-change callback may overwrite it from
     * ConfigStore.
     */
    private String userId = AppConstants.DEFAULT_USER_ID;
    private UserInfo targetUser = null;
	/**
	 * Time in milliseconds of the last avatar click, read and updated by isRapidClick. It starts
	 * at 0, so the first click always passes.
	 */
	private long lastClickTime;

    /**
     * A null user means no profile is loaded and the name stays as the layout defines it.
     */
    public PersonalDetailView(Context context, String id, UserInfo user) {
        super(context);
        this.context = context;
        this.userId = id;
        this.targetUser = user;
        initViews();
    }

    /**
     * On success this expects datas to hold the UserProfile at index 0 and the profile to carry at
     * least one tag. Teachers map to 1 and every other type maps to 0 for applyUserType.
     */
    @Override
    public void onResult(ApiResult2 rc, List datas) {
        int strResId = AppResources.StringResources.personal_come_frome_lable;
        if (rc.getStatus() == ResultCode.MC_RESULT_CODE_SUCCESS) {
            profile = (UserProfile) datas.get(0);
            nameText.setText(profile.getNickname());
            applyUserType(profile.getUserType() == UserType.MC_USER_TYPE_TEACHER ? 1 : 0);

            List<UserTag> tags = profile.getTags();
            // An empty first tag hides the job text with INVISIBLE, which keeps its space in the
            // layout.
            if (tags.get(0).getText().isEmpty()){
                jobText.setVisibility(View.INVISIBLE);
            }else {
                jobText.setVisibility(View.VISIBLE);
                jobText.setText(tags.get(0).getText());
            }
            
            if(profile.getCity().isEmpty()){
            	fromText.setText(context.getString(strResId,context.getString(
                        AppResources.StringResources.personal_unkonw_city)));
            }else{
            	// Only the part of the city before the first space is shown; for example, "Jiangsu
            	// Nanjing" becomes "Jiangsu" inside the from label.
            	fromText.setText(context.getString(strResId, profile.getCity().split(" ")[0]));
            }
            
            markText.setText(profile.getMark());

            // The gender icon is switched by drawable level: 0 for male, 1 for female, 2 for any
            // other value.
            if (profile.getGender() == Gender.MC_GENDER_MALE) {
                sexImage.getDrawable().setLevel(0);
            } else if (profile.getGender() == Gender.MC_GENDER_FEMALE) {
                sexImage.getDrawable().setLevel(1);
            } else {
                sexImage.getDrawable().setLevel(2);
            }

            // On the own page the badge level is left as inflated. Otherwise level 1 marks a
            // verified user and level 2 an unverified one.
            if (userId.equals(targetUser.getId())) {
                // 在自己的界面上不显示，认证图片
            } else if (profile.isVerified()) {
                editImage.getDrawable().setLevel(1);
            } else {
                editImage.getDrawable().setLevel(2);
            }

            // The avatar becomes a square of AVATAR_SIZE scaled by ScreenUtil, and the loader is
            // given the same size.
            ViewGroup.LayoutParams lp = avatar.getLayoutParams();
            lp.width = ScreenUtil.getInstance(context).scale(AppConstants.AVATAR_SIZE);
            lp.height = lp.width;
            avatar.setLayoutParams(lp);
            // The processor crops circle-type images to a circle and passes other types through
            // unchanged; resize returns null.
            avatar.loadImage(profile.getImageUrl(), ImageManager.getInstance().getImageLoader(), lp.width, lp.height, true, ImageType.CICLE_IMAGE, new BitmapProcessor(){

                @Override
                public Bitmap process(Bitmap input, ImageType type) {
                    return ImageType.CICLE_IMAGE == type? BitmapUtils.toCircle(input):input;
                }

                @Override
                public Bitmap resize(Bitmap input, int width, int height) {
                    return null;
                }
            });
        } else if (rc.getStatus() != ResultCode.MC_RESULT_CODE_EMPTY && !rc.isCached()
                && rc.getStatus() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            // Only an uncached network failure reaches here. It hides the edit icon and the
            // signature, while other failures leave the view untouched.
            editImage.setVisibility(View.INVISIBLE);
            markText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs once from the constructor; every other method relies on the fields bound here.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentLayout = (RelativeLayout) inflater.inflate( AppResources.LayoutResources.personal_detail__layout, null);
        avatar = (MCImageView) contentLayout.findViewById(AppResources.IdResources.image);
        fromText = (TextView) contentLayout.findViewById(AppResources.IdResources.from_tv);
        jobText = (TextView) contentLayout.findViewById(AppResources.IdResources.job_tv);
        nameText = (TextView) contentLayout.findViewById(AppResources.IdResources.name_tv);
        markText = (TextView) contentLayout.findViewById(AppResources.IdResources.mark_tv);
        sexImage = (ImageView) contentLayout.findViewById(AppResources.IdResources.sex_img);
        editImage = (ImageView) contentLayout.findViewById(AppResources.IdResources.edit_img);

        avatar.setOnClickListener(this);
        editImage.setOnClickListener(this);

        addView(contentLayout);
        presenter = new UserPresenterImpl();
        
        if(targetUser != null){
            if (userId.equals(targetUser.getId())){
                try {
                    // The request is issued before the stored values are shown. Any exception,
                    // such as a missing ConfigStore value or a non-numeric user type, is swallowed
                    // and leaves the rest unset.
                    presenter.loadUser(userId, this, context);
                    nameText.setText(ConfigStore.get(AppConstants.KEY_NICKNAME, context).toString());
                    applyUserType(Integer.parseInt(String.valueOf(ConfigStore.get(AppConstants.KEY_USER_TYPE, context))));
                } catch (Exception ex){

                }
            }else {
                nameText.setText(targetUser.getNickname());
                applyUserType(targetUser.getUserType() == UserType.MC_USER_TYPE_TEACHER ? 1 : 0);
            }
        }
    }


	/**
	 * Returns true when less than 1200 ms passed since the previous call; for example, with calls
	 * at 0 and 1000 ms the second one counts as rapid. Each call records its own time, so a steady
	 * run of clicks under 1200 ms apart keeps being rejected.
	 */
	private boolean isRapidClick() {
		final long threshold = 1200L;// 两次点击时间间隔，单位毫秒
		long cur = System.currentTimeMillis();//当前事件
		boolean res = false;
        if (cur - lastClickTime < threshold) {//如果小于两次点击间隔就是快速点击
			lastClickTime = cur;
			res = true;
		} else {
			lastClickTime = cur;
		}
		return res;
	}

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == AppResources.IdResources.image) {
        	// While the avatar still has the default user icon's constant state there is no image
        	// to enlarge, so the click is ignored.
        	if(avatar.getDrawable().getConstantState() == getResources().getDrawable(AppResources.DrawableResources.personal_default_user_icon).getConstantState()){
    			return;
    		}
    		// 防止快速点击
    		if (isRapidClick()) {
    			return;
    		}
            Intent i = new Intent(context, MCShowBigImageActivity.class);
            Bundle bundle = new Bundle();
            // The image path extra is added only after onResult has stored a profile with a
            // non-empty URL; otherwise the activity starts without it.
            if(profile != null && !TextUtils.isEmpty(profile.getImageUrl())){
                bundle.putString(AppConstants.EXTRA_IMAGE_PATH, profile.getImageUrl());
                i.putExtras(bundle);
            }
            context.startActivity(i);
            // The transition is applied only when the context is an Activity, because
            // overridePendingTransition exists only there.
            if(context instanceof Activity){
                Activity act = (Activity) context;
                act.overridePendingTransition(AppResources.AnimResources.show_image_in, 0);
            }
        } else if (resId == AppResources.IdResources.edit_img) {
            // The avatar change runs only while userId still equals DEFAULT_USER_ID. On success it
            // shows the server message and re-reads the user id from ConfigStore, ignoring any
            // read failure.
            if (TextUtils.equals(userId, AppConstants.DEFAULT_USER_ID)) {
                UserManager.getInstance().changeAvatar(context, new ResultCallback(){
                    @Override
                    public void onResult(ApiResult2 rc, List datas) {
                        if (rc.getStatus() == ResultCode.MC_RESULT_CODE_SUCCESS) {
                            ToastUtil.show(context, rc.getMessage());
                            try {
                                userId = ConfigStore.get(AppConstants.KEY_USER_ID, context).toString();
                            } catch (Exception e){
                            }
                        } else if (rc.getStatus() != ResultCode.MC_RESULT_CODE_EMPTY) {
                            rc.isCached();
                        }
                    }
                });
            } else {
                if (editImage.getDrawable().getLevel() == 0
                        || editImage.getDrawable().getLevel() == 2) {

                } else{

                }
                
            }
        }
        
    }
    
    /**
     * Repeats the name loading of initViews, but without its exception handling and without
     * reapplying the user type.
     */
    public void refresh(){
        if(targetUser != null){
            if (userId.equals(targetUser.getId())){
                presenter.loadUser(userId, this, context);
                nameText.setText(ConfigStore.get(AppConstants.KEY_NICKNAME, context).toString());
            }else {
                nameText.setText(targetUser.getNickname());
            }
        }
    }
    
    /**
     * Only value 1 (teacher) keeps the compound drawables the layout gives the name; every other
     * value clears them.
     */
    private void applyUserType(int userType){
        if (userType != 1){
            nameText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }
}
