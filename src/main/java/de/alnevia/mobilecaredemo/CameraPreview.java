package de.alnevia.mobilecaredemo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera when the surface is created, configures and starts the preview in
 * surfaceChanged, and releases the camera on destroy. CameraActivity reads mCamera directly.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{
	/** Holds a reference to this Surface */
	private SurfaceHolder mHolder;
	/** The reference to the camera itself. */
	protected Camera mCamera;
	private static List<Camera.Size> mPreviewSizes;

	/**
	 * Initialises the CameraPreview, and adds this as a callback for 
	 * changes in the surface.
	 * @param context The main Activity.
	 * @param attrs XML Attributes 
	 */
	public CameraPreview(Context context, AttributeSet attrs){
		super(context, attrs);

		/* Register for events */
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/* Opens a camera, and attaches the preview to the surface */
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> res = params.getSupportedPictureSizes();
		boolean isOK = false;
		for (int i = 0; i < res.size(); i++) {
			int width = res.get(i).width;
			int height= res.get(i).height;
			// Only an exact 2048x1536 entry counts. Without it, a toast is shown and setup
			// continues.
			if ((width == 2048) && (height == 1536)) {
				params.setPictureSize(width, height);
				// Applied here, so surfaceChanged reads the picture size back with the parameters.
				mCamera.setParameters(params);
				isOK = true;
				break;
			}
		}
		if (!isOK) {
			Debug.e("Resolution 2048x1536 not supported!", getClass());
			String lErrorText = "Resolution 2048x1536 not supported!";
			Toast lErrorToast = Toast.makeText(getContext(), lErrorText, Toast.LENGTH_LONG);
			lErrorToast.show();
		}
		try {
			mCamera.setPreviewDisplay(holder);
		}
		catch (IOException exception) {
			// After a failed attach, mCamera is null. The later calls in surfaceChanged then throw
			// and are logged by its catch.
			mCamera.release();
			mCamera = null;
			exception.printStackTrace();
		}
	}

	/* Stops camera preview, and releases the camera to the system */
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// The empty catch also covers mCamera already being null. The field is always cleared.
			mCamera.stopPreview();
			mCamera.release();
		} catch (Exception e) {}
		mCamera = null;
	}

	/**
	 * Called when the surface changes size.
	 * Updates the camera preview's surface. This method is called
	 *  after surfaceCreated
	 * @param holder Surface holder.
	 * @param format Surface Format
	 * @param w New width
	 * @param h New height
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			/* Preview sizes may only change while the preview is stopped */
			mCamera.stopPreview();
			/* Use current parameters */
			Camera.Parameters parameters = mCamera.getParameters();

			mPreviewSizes = parameters.getSupportedPreviewSizes();
			/* Find largest size */
			int width = -1;
			int height = -1;
			// Picks the widest size. Because of >=, the last listed entry wins among equal widths,
			// e.g. 800x480 then 800x600 gives 800x600.
			for (int i = 0; i < mPreviewSizes.size(); i++) {
				if (mPreviewSizes.get(i).width >= width) {
					width = mPreviewSizes.get(i).width;
					height = mPreviewSizes.get(i).height;
				}
			}
			/* Set preview resolution to high res. */
			parameters.setPreviewSize(width, height);
			/* Pictures are delivered as JPEG */
			parameters.setPictureFormat(ImageFormat.JPEG);
			/* Enforce flash & focus, where the camera has them */
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains("on"))
				parameters.set("flash-mode", "on");
			if (parameters.getSupportedFocusModes().contains("auto"))
				parameters.set("focus-mode", "auto");
			/* Best quality for JPEG. */
			parameters.set("jpeg-quality", "100");
			/* Make it effective */
			this.requestLayout();
			mCamera.setParameters(parameters);
			/* Start taking images */
			mCamera.startPreview();            
		} catch (Exception e) {
			Debug.e("Camera preview not started: " + e, getClass());
		} 
	}
}
