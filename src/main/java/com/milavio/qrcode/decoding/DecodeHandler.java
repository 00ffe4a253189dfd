/*
 * Runs on the looper it is attached to and turns camera preview frames into barcode results. A
 * decode message carries the YUV bytes plus frame width and height. The frame is rotated a quarter
 * turn, turned into a luminance source by the activity's camera manager, binarized, and read by
 * one reused MultiFormatReader. The outcome goes back to the activity's handler as a succeeded or
 * failed message, and a quit message stops this looper.
 */
package com.milavio.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.decode.ScanningActivity;

import java.util.Map;

final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();

    /**
     * Created once with the hints and reused for every frame, then reset after each attempt.
     */
    private final MultiFormatReader multiFormatReader;

    private final ScanningActivity activity;

    DecodeHandler(ScanningActivity activity, Map<DecodeHintType,Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                // arg1 holds the frame width and arg2 holds its height.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Stops the current thread's looper, so no further messages are handled.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle. For efficiency,
     * reuse the same reader objects from one decode to the next.
     *
     * @param data
     *            The YUV preview frame.
     * @param width
     *            The width of the preview frame.
     * @param height
     *            The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;

        // rotate the frame 90 degrees clockwise
        byte[] rotatedData = new byte[data.length];
        // Pixel (x, y) of the width-wide source moves to row x, column height-1-y of the
        // height-wide result. With width 4 and height 3, pixel (0,0) goes to index 2, the
        // top-right corner. Only the first width*height bytes, the Y plane, are moved, and the
        // remaining bytes stay zero.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        int tmp = width; // the rotated frame has width and height swapped
        width = height;
        height = tmp;

        // Receives the swapped size. A null source skips reading and is reported as a failure.
        PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(rotatedData,width,height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // A ReaderException means no barcode was read from this frame, so rawResult stays
                // null.
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
            } finally {
                // Clears the state decodeWithState keeps, so each frame starts fresh.
                multiFormatReader.reset();
            }
        }

        // If the activity has no handler, the result is dropped without a message.
        Handler handler = activity.getHandler();
        if (rawResult != null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                // Sent alike after a null source or a ReaderException.
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }

}
