package com.belvelia.snapbridge.cmruact.ui.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.core.CameraModelFactory;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.core.CameraModelHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.core.CameraNotifyListener;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.core.CameraResponseListener;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.core.CameraState;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.data.ImageData;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.data.ImageInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.model.event.CameraEventCode;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.transfer.listener.ImageTransferListener;

import java.io.ByteArrayOutputStream;

/**
 * Hands the camera model holder's callbacks to one CameraController. Every callback reads service
 * when it fires and forwards to that controller.
 */
public final class CameraModelBridge {
	CameraState cameraState = null;
	CameraResponseListener responseListener = null;
    private NotifyEventListener notifyListener = null;
    private ImageEventListener imageListener = null;
    CameraController service = null;
	private CameraModelHolder modelHolder = null;

    final class ImageEventListener
            implements
            ImageTransferListener {
        ImageEventListener() {
        }

        /**
         * Both pending flags on the controller are cleared before decoding, so they are cleared
         * even when the bytes do not decode and null is returned.
         */
        @Override
        public final ImageData
                transform(
                        ImageData blockData) {
            CameraController controller = CameraModelBridge.this.service;
            controller.imageRequestPending = false;
            controller.imageDataPending = false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory
                    .decodeByteArray(blockData.data, 0, blockData.data.length, options);
            if (null != bitmap) {
                int oriWidth = bitmap.getWidth();
                // scale to a fixed width of 700 px, keeping the aspect ratio
                int destWidth = 700;
                // Example: 4000x3000 gives f = 0.175 and a height of 525. The height is truncated,
                // not rounded, and images narrower than 700 px are enlarged.
                float f = ((float) destWidth) / ((float) oriWidth);
                int destHeight = (int) ((float) (bitmap.getHeight()) * f);
                if (null != bitmap) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] jpegBytes = null;
                if (null != bitmap) {
                    // JPEG at quality 100. The result is always a fresh JPEG, never the input
                    // bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    jpegBytes = baos.toByteArray();
                }
                return new ImageData(jpegBytes);
            } else {
                return null;
            }
        }

        /**
         * sendTo returns without waiting for onImage. Each call starts its own thread, so calls
         * can overlap and finish in any order.
         */
        @Override
        public final void sendTo(final String imageHandle, final ImageInfo transferImage) {
            final CameraController controller = CameraModelBridge.this.service;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controller.onImage(imageHandle, transferImage);
                }
            }).start();
        }

        /**
         * Like sendTo, each thumbnail goes to onThumbnail on a new thread.
         */
        @Override
        public final void
                dispatch(final ImageData thumbnailData,
                         final ImageInfo imageInfo,
                         final int thumbnailExif) {
            final CameraController controller = CameraModelBridge.this.service;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controller.onThumbnail(thumbnailData, imageInfo, thumbnailExif);
                }
            }).start();
        }
    }

    final class NotifyEventListener
            implements
            CameraNotifyListener {
        NotifyEventListener() {
        }

        /**
         * The event code and params are forwarded unchanged; the built strings are discarded.
         */
        @Override
        public final void onResult(final CameraEventCode eventCode, final Object params) {
			new StringBuilder().append(("[IN] PTP >>> CAMERA MODEL | notify eventCode=")).append((eventCode));
			new StringBuilder().append(("[OUT] CAMERA MODEL >>> CONTROLLER | notify eventCode=")).append((eventCode));
            CameraModelBridge.this.service.onNotify(eventCode, params);
        }
    }

    final class ResponseEventListener
            implements
            CameraResponseListener {
        ResponseEventListener() {
        }

        /**
         * The response code and params reach the controller unchanged.
         */
        @Override
        public final void onResponse(final CameraEventCode eventCode,
                                     final int responseCode, final Object params) {
			new StringBuilder().append(("[IN] PTP >>> CAMERA MODEL | response eventCode=")).append((eventCode));
			new StringBuilder().append(("[OUT] CAMERA MODEL >>> CONTROLLER | response eventCode=")).append((eventCode));
            CameraModelBridge.this.service.onResponse(eventCode, responseCode, params);
        }
    }

    CameraModelBridge(CameraController controller) {
        this.responseListener = new ResponseEventListener();
        this.notifyListener = new NotifyEventListener();
        this.imageListener = new ImageEventListener();
		// getInstance runs before getModelHolder; its return value is not used.
		CameraModelFactory.getInstance();
		this.modelHolder = CameraModelFactory.getModelHolder();
        CameraModelHolder holder = this.modelHolder;
        // listeners are only registered as a complete set
        if (this.responseListener != null && this.notifyListener != null && this.imageListener != null) {
            holder.responseListener = this.responseListener;
            holder.notifyListener = this.notifyListener;
            holder.imageListener = this.imageListener;
        }
        // cameraState is taken from the holder only when all three listeners are set there;
        // otherwise it stays null.
        CameraModelHolder registered = this.modelHolder;
        this.cameraState = registered.responseListener != null && registered.notifyListener != null
                && registered.imageListener != null ? registered.cameraState : null;
        // Callbacks reach the controller only after this assignment has run.
        this.service = controller;
    }
}
