// Stand-in for the barcode scanner's ZXingScannerView (me.dm7.barcodescanner.zxing): the camera
// view. The host has no camera: startCamera/stopCamera/stopCameraPreview/resumeCameraPreview only
// switch the view's state. Camera frames are handed to onPreviewFrame (the luminance plane, e.g.
// the Y plane an NV21 camera frame starts with); while the camera and preview run and a handler is
// set, each frame is decoded with zxing's MultiFormatReader, and a decoded Result goes to the
// handler. After a result the preview stops until resumeCameraPreview.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean previewOn;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraOn = true;
        previewOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        previewOn = false;
    }

    public void stopCameraPreview() {
        previewOn = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewOn = cameraOn;
    }

    /** A camera frame: width x height luminance bytes, row by row. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!cameraOn || !previewOn || resultHandler == null) {
            return;
        }
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        previewOn = false;
        ResultHandler handler = resultHandler;
        // The handler runs at once on the calling thread in this stub, unlike the library, which
        // posts the result to the main thread.
        handler.handleResult(result);
    }
}
