package com.dc.tuer.base;

import android.content.Intent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.tuer.InterFace.InterFacePicture;
import com.melrono.app.FastActivity;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * Base of the screens that use ButterKnife: the views are bound as soon as the content view is
 * set, so they are ready in alreadyPrepared() whether or not a subclass calls super. Also picks
 * comment pictures through PhotoPicker (selecrPic).
 */
public class BaseActivity extends FastActivity {
    /**
     * Maximum number of pictures one selecrPic() call may pick.
     */
    private static final int MAX_PICTURES = 9;
    private Unbinder unbinder;
    /**
     * Waits for the picker's answer; cleared once it has been called.
     */
    private InterFacePicture pictureCallback;

    @Override
    protected void alreadyPrepared() {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bind();
    }

    private void bind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Opens the picture picker; callback gets the absolute paths of the chosen pictures. A
     * cancelled pick calls nothing.
     */
    public void selecrPic(InterFacePicture callback) {
        pictureCallback = callback;
        PhotoPicker.builder()
                .setPhotoCount(MAX_PICTURES)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPicker.REQUEST_CODE && pictureCallback != null) {
            InterFacePicture callback = pictureCallback;
            pictureCallback = null;
            if (resultCode == RESULT_OK && data != null) {
                List<String> paths = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                callback.onPhotoResult(paths != null ? paths : new ArrayList<String>());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
