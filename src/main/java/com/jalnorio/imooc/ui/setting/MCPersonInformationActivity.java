/*
 * Shows the user's profile (avatar, nickname, sex, email) and lets each item be edited. The
 * activity is its own ResultCallback: loadUserInfo and both updateUserInfo calls report back to
 * onResult, which tells replies apart by list size (one element carries the UserInfo, two is taken
 * as a successful update, three as a new head image). The loaded UserInfo is kept in the user
 * field, which later edits change and resend. An avatar change goes from the gallery or camera to
 * the crop activity and then to saveCroppedBitmap, which writes the JPEG, uploads it with
 * LiveService and hands the returned file info to uploadHeadImage. uploadHeadImage saves the image
 * on the server and broadcasts the new link, while nickname edits go through
 * SettingNickNameActivity under request code 5.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvotra.mooc.R;

import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.FileInfo;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.InfoService;
import com.zaldevo.imooc.logic.service.InfoServiceImpl;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;
import com.zaldevo.uikit.dialog.ListDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCPersonInformationActivity extends MCBaseActivity implements View.OnClickListener, ResultCallback {


    public static String pageTitle = "个人资料设置";
    public static String SEX_KEY = "sex";
    public static String SEX_TITLE = "性别";
    public static String MALE_TEXT = "男";
    public static String FEMALE_TEXT = "女";
    public static String HAND_KEY = "hand";
    public static String HAND_DIALOG_TITLE = "修改头像";
    public static String ALBUM_ITEM = "从手机相册选择";
    public static String CAMERA_ITEM = "相机";
    /**
     * Resolved once, when the class loads, under the external storage root; the camera photo and
     * the saved crop both live here.
     */
    public static String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/jalnorio/handimage";
    /**
     * Starts with a slash, so IMAGE_DIR + HAND_PHOTO_NAME (read after the camera returns) and new
     * File(IMAGE_DIR, HAND_PHOTO_NAME) (camera output and saved crop) name the same file.
     */
    public static String HAND_PHOTO_NAME = "/hand_photo.jpg";
    private InfoService infoService;
    /**
     * Loading dialog shown while the avatar uploads; closed on upload failure or once the server
     * replies to updateHeadImage.
     */
    private CommonDialogFragment uploadDialog;

    private CommonDialogFragment progressDialog;
	
	/*****控件******/
    private CircleImageView headImage;
    private RelativeLayout handLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private TextView nicknameText;
    private TextView sexText;
    private TextView emailText;
    private TextView titleLabel;
    private ImageView backButton;
	
	
	/*****变量******/
    private String nickName;
    private Bitmap headBitmap;//用于保存裁剪的图片
    /**
     * The list dialog currently shown; showSexDialog and showHandDialog both overwrite it so their
     * item listeners can dismiss it.
     */
    private Dialog dialog = null;
    private File imageDir = new File(IMAGE_DIR);
    /**
     * Shared by both list dialogs: each clears this list and re-adds maleItem and femaleItem after
     * putting its own key into them, so rows 0 and 1 mean male/female in the sex dialog and
     * album/camera in the avatar dialog.
     */
    private List<Map<String, String>> dialogItems = new ArrayList<Map<String, String>>();
    private Map<String, String> maleItem = new HashMap<String, String>();
    private Map<String, String> femaleItem = new HashMap<String, String>();
    /**
     * Null until the one-element reply of getUserInfo arrives; the sex and nickname edits do
     * nothing while it is null.
     */
    private UserInfo user = null;
    private DialogHelper tipHelper = new DialogHelper();
    private Handler handler = new Handler();


    /**
     * 功能：生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_user_message);
        this.initViews();
        this.bindListeners();
        // Created before loadUserInfo, which uses it; initViews runs before bindListeners because
        // the listeners are set on the fields it fills.
        infoService = new InfoServiceImpl();
        loadUserInfo();

    }


    /**
     * 功能：加载用户信息
     */
    private void loadUserInfo() {

        // The activity is passed for both arguments; onResult treats a one-element list as this
        // reply.
        infoService.getUserInfo(this, this);
    }


    /************************
     * 回调函数 用户获取用户数据返回后执行
     ****************************/
    @Override
    public void onResult(ApiResult2 result, List list) {

        // Within onResult this is the one case reported as a failure.
        if (result == null && list == null) {
            ToastUtil.showToast(this, "设置失败");
        } else if (list.size() == 3) {

            // Three elements mark a head-image result: the cropped bitmap kept in headBitmap is
            // shown and the first element is taken as the image path.
            headImage.setImageBitmap(headBitmap);
            String path = (String) list.get(0);
            // The path is saved in the user preferences and sent in the broadcast below under the
            // extra "path".
            PreferenceHelper.getInstance(this, AppConstants.PREFS_USER).putString(AppConstants.KEY_HEAD_IMAGE_URL, path);

            //发送广播，通知侧边栏更新头像
            Intent intent = new Intent(AppConstants.ACTION_HEAD_IMAGE_CHANGED);
            intent.putExtra("path", path);
            sendBroadcast(intent);

            ToastUtil.showToast(this, "设置成功");
        } else {
            // A two-element reply is treated as a successful update of user, whose nickname and
            // sex are stored locally; the labels are then refreshed from user at the end of this
            // branch.
            if (list.size() == 2) {
                ToastUtil.showToast(this, "设置成功");
                // The menu header shows the stored nickname and 用户设置 the stored gender ("1" male);
                // ACTION_LOGIN makes the menu reload them.
                ConfigStore.put(AppConstants.KEY_NICKNAME, user.getNickname(), this);
                ConfigStore.saveGender(MALE_TEXT.equals(user.getSex()) ? "1" : "0", this);
                sendBroadcast(new Intent(AppConstants.ACTION_LOGIN).setPackage(getPackageName()));
            }
            if (list.size() == 1) {
                // One element is the freshly loaded profile; it replaces user and fills the avatar
                // and email, while nickname and sex are set by the shared lines below.
                user = (UserInfo) list.get(0);

                // A null or blank URL leaves the avatar view unchanged.
                if (user.getImageUrl() != null && !user.getImageUrl().trim().equals("")) {
                    headImage.loadImage(user.getImageUrl(), ImageManager.getInstance().getImageLoader());
                }
                emailText.setText(user.getEmail());

            }
            // Reached for any reply that does not have three elements; without a loaded profile
            // there is nothing to show.
            if (user == null) {
                return;
            }
            // After a load or an update the labels show the values held in user, so the sex chosen
            // in the dialog is written here again once the server accepts it.
            nicknameText.setText(user.getNickname());
            sexText.setText(user.getSex());

        }

    }

    /**
     * 功能：方法 和监听器绑定，用来监听点击事件
     */
    @Override
    public void onClick(View arg0) {
        // Dispatches by view id; the four ids handled are those bound in bindListeners, so the
        // default branch runs only for another view given this listener.
        switch (arg0.getId()) {
            case R.id.back:
                MCPersonInformationActivity.this.finish();
                break;
            case R.id.relative_hand:
                // The image folder is created before the avatar dialog opens, so the camera has a
                // parent directory to write into.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                this.showHandDialog();
                break;
            case R.id.relative_nickname:
                this.startNickNameEdit();
                break;
            case R.id.relative_sex:
                this.showSexDialog();
                break;
            default:
                ToastUtil.showToast(this.getApplicationContext(), "您点击的无效！！！");
                break;

        }
    }


    /**
     * 功能：媒体控件的初始化
     */
    public void initViews() {

        handLayout = (RelativeLayout) this.findViewById(R.id.relative_hand);
        nicknameLayout = (RelativeLayout) this.findViewById(R.id.relative_nickname);
        sexLayout = (RelativeLayout) this.findViewById(R.id.relative_sex);
        headImage = (CircleImageView) this.findViewById(R.id.hand_image);
        nicknameText = (TextView) this.findViewById(R.id.nickname_context);
        sexText = (TextView) this.findViewById(R.id.sex_context);
        emailText = (TextView) this.findViewById(R.id.emile_context);

        titleLabel = (TextView) this.findViewById(R.id.title_label);
        titleLabel.setText(this.pageTitle);
        backButton = (ImageView) this.findViewById(R.id.back);

    }


    /**
     * 功能：将控件和事件监听器进行绑定
     */
    public void bindListeners() {
        handLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * 功能：弹出 性别 选择的 弹框
     */
    public void showSexDialog() {

        // Clearing first keeps the list at two entries however often the dialog is opened.
        dialogItems.clear();
        maleItem.put(SEX_KEY, MALE_TEXT);
        femaleItem.put(SEX_KEY, FEMALE_TEXT);
        dialogItems.add(maleItem);
        dialogItems.add(femaleItem);

        ListDialogHelper dialogHelper = new ListDialogHelper();

        dialogHelper.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                dialog.dismiss();
                if (user == null) {
                    return;
                }
                // Row 0 is the male map, so a tap on the first row sets 男 and any other row 女; the
                // text is then sent with the rest of user.
                user.setSex(arg2 == 0 ? MALE_TEXT : FEMALE_TEXT);
                // The activity is again the callback; its two-element reply stores nickname and
                // gender locally and tells the menu to reload.
                infoService.updateUserInfo(user, MCPersonInformationActivity.this, MCPersonInformationActivity.this);
                // The label changes at once, before the server answers.
                sexText.setText(arg2 == 0 ? MALE_TEXT : FEMALE_TEXT);
            }
        };

        // Kept in the field so the listener above can dismiss it.
        dialog = dialogHelper.showTextListDialog(this, SEX_TITLE, dialogItems, SEX_KEY);

        dialog.show();

    }


    /**
     * 功能：展示头像选择的弹框
     */
    public void showHandDialog() {
        // The same two maps as in the sex dialog are reused with HAND_KEY, so row 0 is the album
        // and row 1 the camera.
        dialogItems.clear();
        maleItem.put(HAND_KEY, ALBUM_ITEM);
        femaleItem.put(HAND_KEY, CAMERA_ITEM);
        dialogItems.add(maleItem);
        dialogItems.add(femaleItem);

        ListDialogHelper dialogHelper = new ListDialogHelper();

        dialogHelper.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                dialog.dismiss();
                if (arg2 == 0) {
                    // 从图库中选择图片
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 开启Pictures画面Type设定为image
                    // Request code 1; onActivityResult crops the URI of the picked image.
                    MCPersonInformationActivity.this.startActivityForResult(intent, 1);
                } else {
                    // 使用相机拍照
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }
                    // The camera writes the full photo into hand_photo.jpg and returns no data, so
                    // case 2 of onActivityResult reads the file back; the cropped JPEG later
                    // overwrites the same file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_DIR, HAND_PHOTO_NAME)));
                    MCPersonInformationActivity.this.startActivityForResult(intent, 2);
                }
            }
        };

        dialog = dialogHelper.showTextListDialog(this, HAND_DIALOG_TITLE, dialogItems, HAND_KEY);
        dialog.show();

    }


    /**
     * 功能：启动昵称控件的编辑
     */
    public void startNickNameEdit() {

        // The editor opens only after the profile has loaded, which is what lets case 5 of
        // onActivityResult call setNickname on user.
        if (user == null) {
            return;
        }
        Intent showNickNameIntent = new Intent(MCPersonInformationActivity.this, SettingNickNameActivity.class);
        // The old name prefills the input of the edit screen.
        showNickNameIntent.putExtra("oldNickName", user.getNickname());
        startActivityForResult(showNickNameIntent, 5);
    }


    /**
     * 功能：为所有startActivityForResult的方法 设置回调
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Request codes: 1 is the gallery, 2 the camera, 3 the crop and 5 the nickname.
        // resultCode is checked only for the camera request.
        switch (requestCode) {
            case 1: // 如果是直接从相册获取
                // data is null when the picker is left without a choice, so nothing is cropped.
                if (data != null)
                    this.cropImage(data.getData());
                break;
            case 2: // 如果是调用相机拍照时
                if (resultCode == RESULT_OK)
                    this.cropImage(Uri.fromFile(new File(IMAGE_DIR + HAND_PHOTO_NAME)));
                break;
            case 3: // 取得裁剪后的图片
                if (data != null) {
                    saveCroppedBitmap(data);
                } else {
                    Toast.makeText(getApplicationContext(), "没有找到图片资源", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                if (data != null) {
                    // SettingNickNameActivity attaches data only on a non-blank submit and
                    // finishes without data on back, so null here means no change; the result code
                    // it sets is 4 and is not checked.
                    nickName = data.getStringExtra("newNickName");
                    this.user.setNickname(nickName);
                    // The change goes to the server with the activity as callback; its reply
                    // refreshes the label in onResult.
                    this.infoService.updateUserInfo(this.user, this, this);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 功能：裁剪图片
     * @param uri
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // These extras are read by the crop activity: a 1:1 frame scaled to 200 by 200 pixels.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 200);// 图片输出大小
        intent.putExtra("outputY", 200);
        // return-data asks for the cropped bitmap in the result extras under "data", where
        // saveCroppedBitmap reads it.
        intent.putExtra("return-data", true);
        // Request code 3 routes the crop result to saveCroppedBitmap.
        startActivityForResult(intent, 3);
    }

    /**
     * 功能：保存裁剪的图片
     * @param data
     */
    private void saveCroppedBitmap(Intent data) {
        Bundle extras = data.getExtras();
        // Without extras nothing is saved or uploaded and no message is shown.
        if (extras != null) {
            headBitmap = extras.getParcelable("data");// 获取裁剪后的图片
            File dir = new File(IMAGE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            final File file = new File(IMAGE_DIR, HAND_PHOTO_NAME);
            // Any earlier file, such as the full camera photo, is removed before the crop is
            // written.
            if (file.exists()) { // 存在则删除
                file.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Quality 100 writes the 200 by 200 crop with the least JPEG loss; headBitmap is
                // kept so onResult can show it after a three-element reply.
                this.headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                // 上传图片
                LiveService liveService = new LiveService();
                List<String> fileList = new ArrayList<String>();
                fileList.add(file.getAbsolutePath());
                // Shown until the upload fails or the server answers the head-image save.
                uploadDialog = tipHelper.showLoadingDialog(this, "亲，你的头像正在修改中，\n请耐心等待一下下~", 0);

                // The upload reports to a fresh callback, not to the activity's onResult; only a
                // success code moves on to uploadHeadImage with the returned file list.
                liveService.uploadFiles(fileList, new ResultCallback() {

                    @Override
                    public void onResult(ApiResult2 result, List list) {
                        if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) { // 附件上传成功
                            uploadHeadImage(list);
                        } else { // 附件上传失败
                            tipHelper.showOkDialog(MCPersonInformationActivity.this, "附件上传失败~");
                            uploadDialog.dismiss();
                        }
                    }
                }, MCPersonInformationActivity.this);

            } catch (Exception e) {
                // Any exception while writing the file or starting the upload ends here with a
                // failure toast.
                e.printStackTrace();
                ToastUtil.showToast(this, "设置失败");
            } finally {
                // The stream is closed whether or not writing succeeded.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 功能：上传头像
     * @param list
     */
    private void uploadHeadImage(List<FileInfo> list) {
        // Only the first FileInfo is used; an empty or null list sends nothing to the server.
        if (list != null && list.size() > 0) {
            // The file name goes to the server, while the link is what the avatar view, the
            // preferences and the broadcast receive.
            String path = list.get(0).getFileName();
            final String link = list.get(0).getLink();

            // 向服务器保存头像
            infoService.updateHeadImage(path, new ResultCallback() {

                @Override
                public void onResult(ApiResult2 result, List list) {
                    if (uploadDialog.isVisible()) {
                        uploadDialog.dismiss();
                    }
                    // Network failure and plain failure each get their own message; every other
                    // result code counts as success.
                    if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) { // 联网失败
                        tipHelper.showOkDialog(MCPersonInformationActivity.this, "联网失败！");
                    } else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) { // 保存失败
                        tipHelper.showOkDialog(MCPersonInformationActivity.this, "保存失败！");
                    } else {
                        tipHelper.showOkDialog(MCPersonInformationActivity.this, "头像修改成功");
                        // The avatar is reloaded from the uploaded link rather than from
                        // headBitmap.
                        headImage.setImageUrl(link);

                        // 本地SP保存头像URL地址
                        PreferenceHelper.getInstance(MCPersonInformationActivity.this, AppConstants.PREFS_USER).putString(AppConstants.KEY_HEAD_IMAGE_URL, link);
                        // A stored local avatar file is shown before the URL (menu header, user settings), so it goes.
                        ConfigStore.saveAvatarPath(null, MCPersonInformationActivity.this);
                        // 发送广播，通知侧边栏更新头像
                        Intent intent = new Intent(AppConstants.ACTION_HEAD_IMAGE_CHANGED);
                        intent.putExtra("path", link);
                        sendBroadcast(intent);
                    }
                }
            }, this);
        }
    }

}
