package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Stands in for the phone's camera held over a QR code: it hands the scanning screen (CaptureActivity) one preview
 * frame that holds the QR code of a text, drawn with zxing core's encoder as dark modules on white paper, in the
 * camera's preview format (NV21) and size, through Robolectric's camera shadow (the preview callback the screen set on
 * the camera it opened).
 */
public final class QrCamera {
    private QrCamera() {
    }

    /** The camera the screen has open shows this text's QR code (one frame). */
    public static void show(Activity screen, String text) {
        Camera camera = openCamera(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 235);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2, top = (h - side) / 2;
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++) if (code.get(x, y)) frame[(top + y) * w + left + x] = 16;
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static Camera openCamera(Activity screen) {
        for (Class<?> c = screen.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Camera.class) continue;
                f.setAccessible(true);
                try {
                    Camera camera = (Camera) f.get(screen);
                    if (camera != null) return camera;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("the screen has no camera open");
    }
}
