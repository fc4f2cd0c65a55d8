/*
 * Adapts a camera session's three listener slots to a BackgroundCameraController. The constructor
 * creates a session through ConnectionManager and fills its listener, responseCallback and
 * cameraInfo slots with the three inner listeners. It keeps the session's command sender only if
 * all three slots end up set. Responses and notifications are forwarded on the caller's thread,
 * while each image and thumbnail delivery is handed to a newly started thread. Before rescaling,
 * the image listener's transform resets the controller's two fetch flags.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CommandSender;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ConnectionCallback;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ConnectionManager;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ResultCallback;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.session.events.SessionListener;

import java.io.ByteArrayOutputStream;

/**
 * Hands the camera model holder's callbacks to one BackgroundCameraController. Every callback reads service
 * when it fires and forwards to that controller.
 */
public final class CameraModelBridge {
	/**
	 * Command sender taken from the session; it stays null unless all three session listener slots
	 * are non-null after registration.
	 */
	CommandSender cameraState = null;
	ConnectionCallback responseListener = null;
    private NotifyEventListener notifyListener = null;
    private ImageEventListener imageListener = null;
    /**
     * Controller that every callback forwards to; it is assigned as the constructor's last step,
     * after the listeners are registered with the session.
     */
    BackgroundCameraController service = null;
	private CameraSession modelHolder = null;

    /**
     * Session image listener that converts raw image bytes and moves image and thumbnail
     * deliveries to the controller off the calling thread.
     */
    final class ImageEventListener
            implements
            SessionListener {
        ImageEventListener() {
        }

        /**
         * Clears both fetch flags on the controller and decodes the bytes. It scales the image to
         * 700 px wide, keeping the aspect ratio, and returns it re-encoded as JPEG at quality 100.
         * It returns null when the bytes do not decode. Example: a 1400x1050 image gives f = 0.5
         * and a 700x525 result.
         */
        @Override
        public final RawDataBlock
                transform(
                        RawDataBlock blockData) {
            BackgroundCameraController controller = CameraModelBridge.this.service;
            controller.imageFetchOk = false;
            controller.imageFetchFailed = false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory
                    .decodeByteArray(blockData.data, 0, blockData.data.length, options);
            if (null != bitmap) {
                int oriWidth = bitmap.getWidth();
                // scale to a fixed width of 700 px, keeping the aspect ratio
                int destWidth = 700;
                float f = ((float) destWidth) / ((float) oriWidth);
                // The height is truncated toward zero: 1000x333 gives f = 0.7, and 233.1 becomes
                // 233.
                int destHeight = (int) ((float) (bitmap.getHeight()) * f);
                if (null != bitmap) {
                    // Filter false selects nearest-neighbour sampling; an image narrower than 700
                    // px is enlarged, not kept at its size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] jpegBytes = null;
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    jpegBytes = baos.toByteArray();
                }
                return new RawDataBlock(jpegBytes);
            } else {
                return null;
            }
        }

        /**
         * Runs controller.onImage on a fresh thread so the session's calling thread returns at
         * once. The controller is read before the thread starts, so a later change to service does
         * not redirect this delivery.
         */
        @Override
        public final void sendTo(final String imageHandle, final ValueHolder transferImage) {
            final BackgroundCameraController controller = CameraModelBridge.this.service;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controller.onImage(imageHandle, transferImage);
                }
            }).start();
        }

        /**
         * Same hand-off as sendTo, here for thumbnail bytes, their info and the thumbnailExif
         * value, all passed through unchanged.
         */
        @Override
        public final void
                dispatch(final RawDataBlock thumbnailData,
                         final ValueHolder imageInfo,
                         final int thumbnailExif) {
            final BackgroundCameraController controller = CameraModelBridge.this.service;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controller.onThumbnail(thumbnailData, imageInfo, thumbnailExif);
                }
            }).start();
        }
    }

    /**
     * Forwards each session notification to onCameraNotification on the calling thread.
     */
    final class NotifyEventListener
            implements
            ResultCallback {
        NotifyEventListener() {
        }

        @Override
        public final void onResult(final CameraEventType eventCode, final Object params) {
            CameraModelBridge.this.service.onCameraNotification(eventCode, params);
        }
    }

    /**
     * Forwards each response and its response code to onPtpResponse on the calling thread.
     */
    final class ResponseEventListener
            implements
            ConnectionCallback {
        ResponseEventListener() {
        }

        @Override
        public final void onResponse(final CameraEventType eventCode,
                                     final int responseCode, final Object params) {
            CameraModelBridge.this.service.onPtpResponse(eventCode, responseCode, params);
        }
    }

    /**
     * The order matters: the listeners are built before registration, and the command sender is
     * read only after registration, so the all-set check sees the final slot values.
     */
    CameraModelBridge(BackgroundCameraController controller) {
        this.responseListener = new ResponseEventListener();
        this.notifyListener = new NotifyEventListener();
        this.imageListener = new ImageEventListener();
		// The returned instance is not kept; the session comes from the static createSession call
		// that follows.
		ConnectionManager.getInstance();
		this.modelHolder = ConnectionManager.createSession();
        CameraSession holder = this.modelHolder;
        // listeners are only registered as a complete set
        if (this.responseListener != null && this.notifyListener != null && this.imageListener != null) {
            holder.listener = this.responseListener;
            holder.responseCallback = this.notifyListener;
            holder.cameraInfo = this.imageListener;
        }
        CameraSession registered = this.modelHolder;
        this.cameraState = registered.listener != null && registered.responseCallback != null
                && registered.cameraInfo != null ? registered.commandSender : null;
        this.service = controller;
    }
}
