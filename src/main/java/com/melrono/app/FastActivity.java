/*
 * Base activity that wires subclasses up by annotation and offers shared helpers. onCreate sets
 * the layout from the nearest @ContentView, has Injector fill annotated members from the decor
 * view and Intent extras, and registers with EventObserver. onPostCreate then calls
 * alreadyPrepared, after the subclass's own onCreate has finished. onDestroy unregisters and
 * closes the loading dialog. The class also starts requests tied to the activity, shows a reusable
 * progress dialog, saves camera photos as cache-dir JPEGs and forwards permission results to
 * PermissionHelper.
 */
package com.melrono.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.melrono.annotation.ContentView;
import com.melrono.net.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Activity基类:加载@ContentView,注入@Bind/@LocalData(Intent extras),注册@Event方法,
 * 在子类onCreate返回后(onPostCreate)调用alreadyPrepared()
 */
public abstract class FastActivity extends AppCompatActivity {
    /**
     * onActivityResult matches this code to tell the camera result apart from other results the
     * subclass requests.
     */
    private static final int REQUEST_CAMERA = 0x0CA3;
    protected PermissionHelper mPermissionHelper = new PermissionHelper();
    private ProgressDialog mLoading;
    private PhotoResultListener mPhotoListener;

    /**
     * 视图、数据、事件均已就绪
     */
    protected abstract void alreadyPrepared();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentView cv = contentView(getClass());
        // Without the annotation no layout is set here, and injection works against whatever the
        // decor view holds at this point.
        if (cv != null) setContentView(cv.value());
        // Injection runs before registration, so the annotated fields are filled by the time any
        // event can arrive.
        Injector.inject(this, FastActivity.class, getWindow().getDecorView(), getIntent().getExtras());
        EventObserver.getInstance().register(this);
    }

    static ContentView contentView(Class<?> c) {
        // The nearest annotation wins: a subclass's @ContentView hides its parent's, and a
        // subclass without one uses its parent's.
        for (; c != null; c = c.getSuperclass())
            if (c.getAnnotation(ContentView.class) != null) return c.getAnnotation(ContentView.class);
        return null;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        alreadyPrepared();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events away from a destroyed activity; dismissing the dialog
        // keeps its window from outliving the activity.
        EventObserver.getInstance().unregister(this);
        dismissLoading();
        super.onDestroy();
    }

    /**
     * 发起请求,结果只交给未销毁的本Activity
     */
    public void net(Request request) {
        request.start(this);
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void loading(String message) {
        // Created once and reused; it can't be cancelled with the back key, so dismissLoading is
        // the only way to close it.
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        mLoading.setMessage(message);
        mLoading.show();
    }

    public void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }

    /**
     * 拍照,照片保存为缓存目录中的jpg后交给listener
     */
    public void openCamera(PhotoResultListener listener) {
        mPhotoListener = listener;
        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap in the
        // data extra, and that bitmap is what gets saved.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        // The listener is cleared before anything else so it fires at most once; a cancelled shot
        // or a missing bitmap drops it without a call.
        PhotoResultListener listener = mPhotoListener;
        mPhotoListener = null;
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (listener == null || photo == null) return;
        // The millisecond timestamp in the name gives each shot its own file.
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100; try-with-resources closes the stream even when writing fails.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onPhotoResult(file.getAbsolutePath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets callers use mPermissionHelper without overriding this method themselves.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
