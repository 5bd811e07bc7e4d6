/*
 * Shows the signed-in user's avatar and nickname and lets them rename, change the avatar or log
 * out. A new avatar comes from the camera through openCamera or from a single PhotoPicker pick.
 * Either path Base64-encodes the image, POSTs it to /upload/base64, shows the local file, then
 * passes the returned image address to updataUser. updataUser sends the changed fields with the
 * session ticket to /user/setting, and on status 200 UpdataUserDataBase reloads /user/info into
 * UserManager. settext fills the views from UserManager at startup and again whenever an
 * EventUserDataChanged event is delivered here.
 */
package com.dc.tuer.me.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.UploadImg;
import com.dc.tuer.bean.notificationbean.EventUserDataChanged;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.utilcommon.FastDialogSec;
import com.dc.tuer.util.utilcommon.FileHelper;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.app.PhotoResultListener;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.utils.ImageUtil;
import com.melrono.widget.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

@ContentView(R.layout.act_personinfo)
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.his_header)
    RoundImageView hisHeader;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.logout)
    RelativeLayout logout;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.head_pic_right)
    ImageView headPicRight;
    @BindView(R.id.rl_xgtx)
    RelativeLayout rlXgtx;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        // Populate the views from the cached user first; later refreshes arrive through updata.
        settext();
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key saves: the whole field text is sent as the nickname, with sex
                // 3 (left out) and no avatar, so an empty field is still sent as an empty
                // nickname.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    //保存昵称并隐藏键盘
                    updataUser(name.getText().toString(), 3, null);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                // Returning true consumes every editor action, including ones other than Done, so
                // the default IME handling never runs for this field.
                return true;
            }
        });
    }

    @OnClick({R.id.img_back, R.id.rl_xgtx, R.id.logout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            //修改头像
            case R.id.rl_xgtx:
                // Items are indexed 0 camera, 1 album, 2 cancel; the which checks below rely on
                // this order.
                FastDialogSec.showListDialog(new String[]{"拍照", "从手机相册选择", "取消"}).show(getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera(new PhotoResultListener() {
                                @Override
                                public void onPhotoResult(final String path) {
                                    Request request = Request.obtain("POST", "/upload/base64");
                                    File file = null;
                                    try {
                                        // The photo is turned into a thumbnail file in the image
                                        // cache folder before encoding; if this throws, file stays
                                        // null, the toString call below throws inside the second
                                        // try, and the upload is abandoned there.
                                        file = ImageUtil.getThumbImageFile(800, 90, path, FileHelper.getImageCacheFolder(PersonInfoActivity.this).getAbsolutePath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        request.add("image", encodeBase64File(file.toString()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    net(request);
                                    request.setListener(new SimpleListener<Response<UploadImg>>() {
                                        @Override
                                        public void onResponseListener(Request r, Response<UploadImg> result) {
                                            // Shows the local file rather than the uploaded copy;
                                            // skipping both Glide caches forces a fresh load so
                                            // the new picture appears even if the same path was
                                            // shown before.
                                            Glide.with(PersonInfoActivity.this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(hisHeader);
                                            // The server's address for the uploaded image becomes
                                            // the new avatar, with the nickname left out (null)
                                            // and sex left out (3).
                                            updataUser(null, 3, result.data.getImage());
                                        }

                                        @Override
                                        public void onErrorListener(Request r, String error) {
                                            super.onErrorListener(r, error);
                                        }
                                    });
                                }
                            });
                        } else if (which == 1) {
                            // Single selection, no camera tile, no GIFs and no preview; the chosen
                            // path comes back through onActivityResult with
                            // PhotoPicker.REQUEST_CODE.
                            PhotoPicker.builder()
                                    .setPhotoCount(1)
                                    .setShowCamera(false)
                                    .setShowGif(false)
                                    .setPreviewEnabled(false)
                                    .start(PersonInfoActivity.this, PhotoPicker.REQUEST_CODE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.logout:
                // Clears the stored session before opening the login screen, then finishes so Back
                // cannot return to this profile.
                UserManager.getInstance().logout();
                startActivity(LoginActivity.class);
                finish();
                break;
        }
    }


    //base64转码
    public static String encodeBase64File(String path) throws Exception {
        // Reads the file into one array sized by file.length() and returns it Base64 encoded;
        // Base64.DEFAULT inserts line breaks into the output. Any I/O failure propagates to the
        // caller, whose catch abandons the upload.
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and results without an Intent end here with nothing uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }
        if (requestCode == 1) {

        } else if (requestCode == PhotoPicker.REQUEST_CODE) {
            final Request request = Request.obtain("POST", "/upload/base64");
            // Only the first selected path is used, matching setPhotoCount(1).
            final ArrayList<String> photos =
                    data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // An encoding failure, including a null list, is logged and stops here before any
            // request is sent.
            try {
                request.add("image", encodeBase64File(photos.get(0)));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            net(request);
            request.setListener(new SimpleListener<Response<UploadImg>>() {
                @Override
                public void onResponseListener(Request r, Response<UploadImg> result) {
                    Glide.with(PersonInfoActivity.this).load(photos.get(0)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(hisHeader);
                    updataUser(null, 3, result.data.getImage());
                }

                @Override
                public void onErrorListener(Request r, String error) {
                    super.onErrorListener(r, error);
                }
            });
        }
    }


    /**
     * Both values come from UserManager's cached User rather than the server, so the cache must be
     * refreshed before new data can show.
     */
    private void settext() {
        Glide.with(this).load(UserManager.getInstance().getUser().avatar).into(hisHeader);
        name.setText(UserManager.getInstance().getUser().nickname);
    }

    /**
     * Runs when an EventUserDataChanged is delivered to this activity and re-reads the cached user
     * into the views.
     */
    @Event
    private void updata(EventUserDataChanged eventUserDataChanged) {
        settext();
    }

    /**
     * Builds a partial settings update: a null name or avatar and a sex of 3 mean "leave
     * unchanged", so only supplied fields are sent. Example: updataUser("abc", 3, null) sends
     * nickname=abc and the ticket only.
     */
    private void updataUser(String name, int sex, String avatar) {
        Request request = Request.obtain("GET", "/user/setting");
        if (name != null) {
            request.add("nickname", name);
        }
        if (sex != 3) {
            request.add("sex", sex);
        }
        if (avatar != null) {
            request.add("avatar", avatar);
        }

        // The ticket is always added and identifies the session for /user/setting.
        request.add("ticket", UserManager.getInstance().getTicket());
        net(request);
        request.setListener(new SimpleListener<Response>() {
            @Override
            public void onResponseListener(Request r, Response result) {
                // Only status 200 confirms the change and triggers a reload; other statuses get no
                // feedback here.
                if (result.status == 200) {
                    ToastUtil.showToast("修改成功");
                    UpdataUserDataBase();
                }
            }

            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
            }
        });
    }

    /**
     * Fetches the full user record with the ticket and, on status 200, replaces the cached user
     * through refreshUser.
     */
    private void UpdataUserDataBase() {
        Request request = Request.obtain("GET", "/user/info");
        request.add("ticket", UserManager.getInstance().getTicket());
        net(request);
        request.setListener(new SimpleListener<Response<User>>() {
            @Override
            public void onResponseListener(Request r, Response<User> result) {
                if (result.status == 200) {
                    UserManager.getInstance().refreshUser(result.data);
                }
            }

            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
            }
        });
    }
}
