/*
 * Lets the user choose an avatar from the camera or the gallery, crops it to a 200x200 square,
 * saves it as a JPEG under handImageDir, and uploads it. Control runs from the capture
 * (REQUEST_CAPTURE) or pick (REQUEST_PICK) request to cropImage (request 6), then to
 * saveCroppedAvatar, whose upload callback returns to the caller with result code 8 and the file
 * path under "url". The camera and the cropped-image writer share the same file, handImageDir plus
 * tempFileName. A result for request 0 is forwarded to the caller as a "bitmap" byte array.
 * uploadAvatar and the activity-level onResult handle responses from the avatar service and store
 * the new avatar link in preferences.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.model.UploadResult;
import com.jalnorio.imooc.service.RequestSigner;
import com.jalnorio.imooc.logic.service.RequestSignerImpl;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.FileInfo;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.AvatarService;
import com.zaldevo.imooc.logic.service.AvatarServiceImpl;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人信息 照片设置页面
 */
public class SettingUserPhotoMoocActivity extends MCBaseActivity implements ResultCallback {
    public static final int REQUEST_CAPTURE = 1; // 表示相机返回的结果
    public static final int REQUEST_PICK = 3; // 表示图库返回的结果

    private static final String TAG = "SelectPicActivity";
    /**
     * 临时存放图片的地址
     */
    public static final String PHOTO_PATH = "photo_path";
    private static String tempImagePath = Environment.getExternalStorageDirectory()
            + "/sdcard/temp.jpg";
    public static String tempFileName = "/temp.jpg";
    public static String handImageDir = Environment.getExternalStorageDirectory()
            + "/jalnorio/handimage";
    private UserInfo currentUser = null;
    private Context appContext;
    private Bitmap selectedBitmap;
    private LinearLayout menuLayout;
    private Button cameraButton;
    private Button galleryButton;
    private Button cancelButton;
    private Intent pendingIntent;
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Directory shared by the camera output and the cropped JPEG; it is created on demand before
     * either writes.
     */
    private File photoDir = new File(handImageDir);// 图片缓存路径
    private Uri tempUri = Uri.parse(tempImagePath);
    private CircleImageView avatarView;
    private CommonDialogFragment progressDialog;
    /**
     * Remembers the saved file path so the upload callback can return it to the caller after this
     * method has returned.
     */
    private String currentPhotoPath;
    private RequestSigner dataService = new RequestSignerImpl();
    private AvatarService avatarService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_photo_layout);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        avatarService = new AvatarServiceImpl();
        // Shifts this window by fixed pixel offsets from its default position.
        params.x = -20;
        params.y = -100;
        getWindow().setAttributes(params);
        this.appContext = getApplicationContext();
        findViewById(R.id.photoLayout).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch event unconsumed, so the view's other
                        // handlers still receive it.
                        captureFromCamera();
                        return false;
                    }
                });
        findViewById(R.id.DoPhotoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, REQUEST_PICK);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 调用相机拍摄照片
     */
    private void captureFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!photoDir.exists())
                photoDir.mkdirs();// 创建照片的存储目录
            // The camera writes to this file rather than returning data, so the capture result is
            // read from disk by path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(handImageDir, tempFileName))); // 指定图片存放位置，制定后，在onActivityResult里得到的Data将为null
            startActivityForResult(intent, REQUEST_CAPTURE);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从图库中获取照片
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Camera results must pass even with null data, because with EXTRA_OUTPUT set the camera
        // returns no intent data.
        if (data == null && !(requestCode == REQUEST_CAPTURE || requestCode == 2 || requestCode == 0 || requestCode == REQUEST_PICK)) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            if (data != null) {
                Uri uri = data.getData();
                cropImage(uri);
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // A non-zero result code means the camera finished; the same file it was told to write
            // to is passed to the cropper.
            if (resultCode != 0) {
                Uri uri = Uri.fromFile(new File(handImageDir + tempFileName));
                cropImage(uri);
            } else {
                // A cancelled capture returns an intent with no extras, so the caller's request-0
                // branch finds neither bundle nor bitmap and changes nothing.
                setResult(resultCode, new Intent(this,
                        SettingUserMoocActivity.class));
            }
        } else if (requestCode == 0) {
            if (data != null) {
                // The raw byte array is passed through untouched; SettingUserMoocActivity decodes
                // it with BitmapFactory.
                byte[] bitmap = data.getByteArrayExtra("bitmap");
                Intent intent = new Intent(this, SettingUserMoocActivity.class);
                intent.putExtra("bitmap", bitmap);
                setResult(0, intent);
                finish();
            }
        } else if (requestCode == 6) {
            if (data != null) {
                saveCroppedAvatar(data);
            } else {
                Toast.makeText(getApplicationContext(), "没有找到图片资源", Toast.LENGTH_LONG)
                .show();
            }
        }
    }

    /**
     * Requests a 1:1 crop scaled to 200x200 with return-data set, so the cropped bitmap comes back
     * in the result extras under "data" for request code 6.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 6);
    }

    /**
     * Writes the cropped bitmap over any previous temp file at JPEG quality 100, shows the loading
     * dialog, then starts the upload with the file's absolute path.
     */
    private void saveCroppedAvatar(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            selectedBitmap = extras.getParcelable("data");
            File savePath = new File(handImageDir);
            if (!savePath.exists()) {
                savePath.mkdirs();
            }
            File tempPhotoFile = new File(handImageDir, tempFileName);
            if (tempPhotoFile.exists()) {
                // Deleting first ensures the stream writes a fresh file rather than one left from
                // an earlier crop.
                tempPhotoFile.delete();
            }
            FileOutputStream b = null;
            try {
                b = new FileOutputStream(tempPhotoFile);
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                List<String> filePath = new ArrayList<String>();
                filePath.add(tempPhotoFile.getAbsolutePath());
                //显示小菊花
                progressDialog = dialogHelper.showLoadingDialog(this,"亲，你的头像正在修改中，\n请耐心等待一下下~", 0);
                currentPhotoPath = tempPhotoFile.getAbsolutePath();
                dataService.clearToken(tempPhotoFile.getAbsolutePath(), new ResultCallback() {
                    @Override
                    public void onResult(ApiResult2 result, List list) {
                        System.out.println(result);
                        // The activity finishes only when the callback list has at least one item;
                        // otherwise the loading dialog is closed and a failure message is shown.
                        if (list != null && list.size() > 0) {
                            UploadResult uploadResult = (UploadResult) list.get(0);
                            // The success toast needs the first item's success flag to equal
                            // "true", but result code 8 with the path is returned either way.
                            if ("true".equals(uploadResult.getSuccess())) {
                                ToastUtil.show(appContext,"修改头像成功！");
                            }
                            Intent data = new Intent(SettingUserPhotoMoocActivity.this,SettingUserMoocActivity.class);
                            data.putExtra("url", currentPhotoPath);
                            SettingUserPhotoMoocActivity.this.setResult(8, data);
                            SettingUserPhotoMoocActivity.this.finish();
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.show(appContext,"修改头像失败");
                        }
                    }
                }, this.appContext);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception may be thrown before the dialog is created, for example when the
                // file cannot be opened, so the dialog is dismissed only when it exists.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(appContext,"修改头像失败");
            } finally {
                // The stream is closed on success and on failure alike; a failure to close is only
                // logged.
                try {
                    if (b != null){
                        b.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses only the first FileInfo: its file name is the resource id sent to updateAvatar and its
     * link becomes the new avatar URL.
     */
    private void uploadAvatar(List<FileInfo> fileInfos) {
        if (fileInfos != null && fileInfos.size() > 0) {
            final String resId = fileInfos.get(0).getFileName();
            final String link = fileInfos.get(0).getLink();
            avatarService.updateAvatar(resId, new ResultCallback() {

                @Override
                public void onResult(final ApiResult2 result, List list) {

                    // The loading dialog is closed only while it is showing, before any outcome
                    // dialog appears.
                    if (progressDialog.isVisible()) {
                        progressDialog.dismiss();
                    }
                    // Network failure and general failure each get their own message; any other
                    // result code counts as success.
                    if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                        dialogHelper.showOkDialog(SettingUserPhotoMoocActivity.this, "联网失败！");
                    } else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
                        dialogHelper.showOkDialog(SettingUserPhotoMoocActivity.this, "保存失败！");
                    } else {
                        dialogHelper.showOkDialog(SettingUserPhotoMoocActivity.this, "头像修改成功");
                        avatarView.setImageUrl(link);
                        PreferenceHelper preference = PreferenceHelper.getInstance(SettingUserPhotoMoocActivity.this, AppConstants.PREFS_USER);
                        // On success the link is saved under KEY_AVATAR and broadcast under the
                        // "path" extra so other screens refresh their avatar.
                        preference.putString(AppConstants.KEY_AVATAR, link);
                        Intent intent = new Intent(AppConstants.ACTION_AVATAR_CHANGED);
                        intent.putExtra("path", link);
                        sendBroadcast(intent);
                    }
                }
            }, this);

        }
    }

    @Override
    public void onResult(ApiResult2 result, List list) {
        // A null result or list counts as failure and stops here.
        if (result == null || list == null) {
            ToastUtil.show(this,"设置失败");
            return;
        }
        // The list size chooses the case: with 3 items the first is the avatar path to store and
        // broadcast, with 2 only success is reported, and with 1 the item is a UserInfo whose
        // image is loaded.
        if (list.size() == 3) {
            avatarView.setImageBitmap(selectedBitmap);
            String avatarPath = (String) list.get(0);
            PreferenceHelper
            .getInstance(this, AppConstants.PREFS_USER).putString(
                    AppConstants.KEY_AVATAR, avatarPath);
            Intent intent = new Intent(AppConstants.ACTION_AVATAR_CHANGED);
            intent.putExtra("path", avatarPath);
            sendBroadcast(intent);
            ToastUtil.show(this,"设置成功");
        } else if (list.size() == 2) {
            ToastUtil.show(this,"设置成功");
        }
        if (list.size() == 1) {
            currentUser = (UserInfo) list.get(0);

            // 设置用户的头像
            if (currentUser.getImageUrl() != null
                    && !currentUser.getImageUrl().trim().equals("")) {
                avatarView.loadImage(currentUser.getImageUrl(),ImageManager.getInstance().getImageLoader());
            }
        }
    }
}
