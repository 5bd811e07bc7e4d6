/*
 * Collects a title and a description for a new road book whose route points, picture path and
 * total length arrive as local data. alreadyPrepared shows the picture from its file. The upload
 * handler checks both text fields and then runs two requests in sequence. First the picture is
 * decoded, Base64-encoded and posted to the image upload endpoint. The image value from a 200
 * reply is then sent, with the title, description, encoded points, user ticket and distance, to
 * the road-edit endpoint, and a loading dialog stays up until a reply ends the chain.
 */
package com.dc.tuer.roadbook.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.MLatLng;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.UploadImg;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.Base64BitmapUtil;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 添加路书
 */
@ContentView(R.layout.act_add_roadbook)
public class AddRoadBookActivity extends FastActivity {
    public static final String ARG_LIST_PONIT = "pointList";
    public static final String ARG_STRING_PICPATH = "picPath";
    public static final String ARG_INT_LENGTH = "allLength";

    @LocalData(ARG_LIST_PONIT)
    ArrayList<MLatLng> ponitList;
    @LocalData(ARG_STRING_PICPATH)
    String picpath;
    /**
     * Route length. The edit request sends it divided by 1000, so 12500 becomes 12.5.
     */
    @LocalData(ARG_INT_LENGTH)
    double allLength;

    @Bind(R.id.tv_quxiao)
    TextView tvQuxiao;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.img_roadbook)
    ImageView imgRoadbook;
    @Bind(R.id.title)
    EditText title;
    @Bind(R.id.content)
    EditText content;
    @Bind(R.id.get_checknum)
    TextView getChecknum;
    @Bind(R.id.shanghcuan)
    TextView shanghcuan;
    @Bind(R.id.img_back)
    ImageView imgBack;

    @Override
    protected void alreadyPrepared() {
        // picpath must name a readable image file, because the upload decodes the same path again.
        File file = new File(picpath);
        Glide.with(this).load(file).into(imgRoadbook);

    }

    @Bind(R.id.shanghcuan)
    private void add() throws IOException {
        // If either field is empty, the method stops here with the same prompt and sends no
        // request.
        if (TextUtils.isEmpty(title.getText().toString())) {
            ToastUtil.showToast("请完善信息");
            return;
        } else if (TextUtils.isEmpty(content.getText().toString())) {
            ToastUtil.showToast("请完善信息");
            return;
        } else {
            loading("增加路书中...");
            // Decodes the picture at full size and sends it Base64-encoded as the image field.
            Bitmap bitmap = BitmapFactory.decodeFile(picpath);
            final Request request;
            request = Request.obtain("POST", "/upload/base64");
            request.put("image", Base64BitmapUtil.bitmapToBase64(bitmap));
            request.setListener(new SimpleListener<Response<UploadImg>>() {
                @Override
                public void onResponseListener(Request r, Response<UploadImg> result) {
                    // Only a 200 upload status moves on to saving the road book. Otherwise the wait
                    // ends with the server's message.
                    if (result.status == 200) {
                        Request secondeRequest;
                        secondeRequest = Request.obtain("GET", "/road/edit");
                        // The edit request refers to the picture by the image value the upload
                        // reply returned, not by the file.
                        secondeRequest.put("image", result.data.getImage());
                        secondeRequest.put("title", title.getText().toString());
                        secondeRequest.put("detail", content.getText().toString());
                        // Each point is written as latitude,longitude followed by a semicolon. Two
                        // points give 30.1,120.2;30.3,120.4; with a trailing semicolon.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < ponitList.size(); i++) {
                            sb.append(ponitList.get(i).latitude + "," + ponitList.get(i).longitude+";");
                        }
                        secondeRequest.put("pointList", sb.toString());
                        // The ticket is read at reply time from UserManager.
                        secondeRequest.put("ticket", UserManager.getInstance().getTicket());
                        secondeRequest.put("distance", allLength/1000);
                        net(secondeRequest);
                        secondeRequest.setListener(new SimpleListener<Response>() {
                            @Override
                            public void onResponseListener(Request r, Response result) {
                                // The loading dialog is closed on any reply, and the screen finished
                                // only on a 200 reply; any other shows the server's message.
                                if (result.status == 200) {
                                    dismissLoading();
                                    finish();
                                } else {
                                    dismissLoading();
                                    ToastUtil.showToast(result.msg);
                                }
                            }
                        });
                    } else {
                        dismissLoading();
                        ToastUtil.showToast(result.msg);
                    }
                }
            });
            net(request);
        }

    }

    /**
     * Leaves without sending anything. The entered text is not kept.
     */
    @Bind(R.id.img_back)
    private void fin() {
        finish();
    }
}
