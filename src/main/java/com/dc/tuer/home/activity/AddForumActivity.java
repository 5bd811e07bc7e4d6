/*
 * Collects a title, a text and picked pictures, then publishes in two stages: send() checks login
 * and input and starts one upload per picture, each successful reply adds its URL to imgUrl, and
 * the reply that makes imgUrl as long as the picture list calls addArticle(). Every error ends in
 * failed(), which hides the loading dialog and leaves the screen open for another try.
 */
package com.dc.tuer.home.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.InterFace.InterFacePicture;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.UploadImg;
import com.dc.tuer.bean.notificationbean.RefreshForumList;
import com.dc.tuer.home.adapter.AddImageAdapter;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.EventObserver;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A new forum post: title, text and pictures. The pictures are uploaded first (/upload/image), then the post
 * goes to /bbs_article/add; on success the forum list is told to refresh and the screen closes.
 */
@ContentView(R.layout.act_add_forum)
public class AddForumActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.edt_contnet)
    EditText edtContent;
    @BindView(R.id.add_img)
    TextView addImg;
    @BindView(R.id.photos)
    GridView photos;
    @LocalData("categoryId")
    int categoryId;
    AddImageAdapter addImageAdapter;
    /**
     * URLs returned by /upload/image for the current post.
     */
    private ArrayList<String> imgUrl = new ArrayList<>();

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        // Views are already bound by BaseActivity before this runs; the adapter is kept so picked
        // paths can be added to it later.
        photos.setAdapter(addImageAdapter = new AddImageAdapter());
    }

    @Override
    @OnClick({R.id.img_back, R.id.tv_send, R.id.add_img})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_img:
                // Each pick appends up to nine more paths to those already shown, so the total can
                // pass nine; a cancelled pick changes nothing.
                selecrPic(new InterFacePicture() {
                    @Override
                    public void onPhotoResult(List<String> path) {
                        addImageAdapter.getData().addAll(path);
                        addImageAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    private void send() {
        // A guest is sent to log in and nothing is uploaded; the typed text stays for another tap.
        if (!UserManager.getInstance().isLogin()) {
            startActivity(LoginActivity.class);
        } else if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
            ToastUtil.showToast("标题不得为空");
        } else if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtil.showToast("内容不得为空");
        } else {
            loading("发表中...");
            // Clearing keeps URLs from an earlier failed try out of this try's count.
            imgUrl.clear();
            // A copy, so pictures picked while the uploads run do not change the count the replies
            // wait for.
            final List<String> pics = new ArrayList<>(addImageAdapter.getData());
            // With no pictures the loop below does nothing and the article is posted at once,
            // without imageList.
            if (pics.isEmpty()) {
                addArticle();
            }
            for (String pic : pics) {
                Request request = Request.obtain("POST", "/upload/image");
                request.add("file", new File(pic));
                request.setListener(new SimpleListener<Response<UploadImg>>() {
                    @Override
                    public void onResponseListener(Request r, Response<UploadImg> result) {
                        // A failed upload adds no URL, so imgUrl never reaches the picture count
                        // and the remaining replies do not post the article.
                        if (result.status != 200) {
                            failed(result.msg);
                            return;
                        }
                        // URLs go in the order the replies arrive; with two pictures, the second
                        // successful reply makes the size 2 and posts the article.
                        imgUrl.add(result.data.getImage());
                        if (imgUrl.size() == pics.size()) {
                            addArticle();
                        }
                    }

                    @Override
                    public void onErrorListener(Request r, String error) {
                        super.onErrorListener(r, error);
                        failed("图片上传失败");
                    }
                });
                net(request);
            }
        }
    }

    /**
     * imageList: the uploaded URLs joined with ';', left out when there are none.
     */
    private void addArticle() {
        Request request = Request.obtain("GET", "/bbs_article/add");
        request.add("ticket", UserManager.getInstance().getTicket());
        request.add("categoryId", categoryId);
        request.add("title", edtTitle.getText().toString().trim());
        // The title is trimmed but the content is sent exactly as typed.
        request.add("content", edtContent.getText().toString());
        if (!imgUrl.isEmpty()) {
            // Two URLs a and b become "a;b".
            request.add("imageList", TextUtils.join(";", imgUrl));
        }
        request.setListener(new SimpleListener<Response>() {
            @Override
            public void onResponseListener(Request r, Response result) {
                if (result.status != 200) {
                    failed(result.msg);
                    return;
                }
                dismissLoading();
                ToastUtil.showToast("发表成功");
                // The event goes out before finish() so the list screen hears of the new post.
                EventObserver.getInstance().sendEvent(AddForumActivity.this, new RefreshForumList());
                finish();
            }

            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
                failed("发表失败");
            }
        });
        net(request);
    }

    private void failed(String msg) {
        dismissLoading();
        // A null or empty server message falls back to the generic text.
        ToastUtil.showToast(TextUtils.isEmpty(msg) ? "发表失败" : msg);
    }
}
