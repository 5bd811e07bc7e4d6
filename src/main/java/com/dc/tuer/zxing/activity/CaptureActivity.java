/*
 * Scans QR codes with the camera: the camera is opened in onResume and released in onPause, and
 * its preview starts once both the camera and the surface exist, whichever comes last. Each
 * preview frame is handed to a single-thread executor for decoding while the decoding flag holds
 * back further frames; the result comes back on the UI thread, where the first text found is
 * returned and the screen closes.
 */
package com.dc.tuer.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dc.tuer.R;
import com.dc.tuer.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR scan: camera preview frames are decoded as QR codes; the first one found is answered to the
 * caller as RESULT_OK with extra "code". Extra "type" = false (the only value sent) means the
 * caller reads the result in onActivityResult.
 */
@ContentView(R.layout.act_capture)
public class CaptureActivity extends FastActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    @Bind(R.id.preview_view)
    SurfaceView previewView;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Used only on the decoder thread; the single-thread executor keeps its calls from
     * overlapping.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Set when a frame is queued and cleared on the UI thread after that frame's decode ends.
     */
    private volatile boolean decoding;
    /**
     * Once true, no further frame is queued and no second result is sent.
     */
    private boolean done;

    @Override
    protected void alreadyPrepared() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting to QR_CODE keeps MultiFormatReader from trying other formats on every frame;
        // TRY_HARDER trades speed for a more thorough search.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // surfaceCreated may come before or after onResume opens the camera; both paths call
        // startPreview once the other half exists.
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // After a pause the surface may have survived, so the preview restarts here; on first
            // start the surface may not exist yet and surfaceCreated starts it.
            if (holder != null) startPreview();
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or not permitted; the
            // screen then closes with a toast.
            ToastUtil.showToast("无法打开相机，请检查相机权限");
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing so no frame arrives for a
            // released camera; camera = null keeps surfaceCreated from touching it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running decode and drops queued ones.
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            // The 90° turn affects only what is shown; the bytes given to onPreviewFrame stay in
            // sensor orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Dropping the holder makes onResume skip startPreview until a new surface is created.
        holder = null;
    }

    /**
     * One frame (NV21) is decoded at a time; frames that come while one is decoding are dropped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || done || data == null) return;
        decoding = true;
        // Read here, while the camera is open, since it may be released before the task runs.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // The luminance source reads the Y plane at the start of the NV21 buffer over
                    // the full frame, unreversed.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (NotFoundException | IllegalArgumentException e) {
                    // no QR code in this frame
                } finally {
                    // Runs after success and failure alike so state from this frame does not carry
                    // into the next decodeWithState.
                    reader.reset();
                }
                final Result found = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared whatever the outcome, so the next preview frame can be queued.
                        decoding = false;
                        if (found != null && !done) answer(found.getText());
                    }
                });
            }
        });
    }

    private void answer(String code) {
        // Set first so that frames still arriving while the activity finishes are ignored.
        done = true;
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(RESULT_OK, data);
        finish();
    }

    @Bind(R.id.img_back)
    private void back() {
        finish();
    }
}
