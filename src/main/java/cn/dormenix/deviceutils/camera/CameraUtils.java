/*
 * Manages one shared main camera and one shared infrared camera through the legacy
 * android.hardware.Camera API, all held in static fields. Each main-camera open first releases the
 * current camera with closeCamera, then counts the cameras, opens the requested id, sets preview
 * size and orientation, and attaches a display, texture or callback. The WithResult variants turn
 * failures into false instead of throwing. The infrared camera is always opened as id 1 and has
 * its own open and close methods. The preview, callback and picture helpers act only while the
 * main camera is open and otherwise do nothing.
 */
package cn.dormenix.deviceutils.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dormenix.parameter.util.LogUtil;

import java.io.IOException;

/**
 * Camera工具类
 */
public class CameraUtils {
	
	private static final String TAG = "CameraUtils";
	
	/**
	 * Default preview size, used only by the two-argument openCamera overload.
	 */
	public static final int CAMERA_PREVIEW_WIDTH = 640;
	public static final int CAMERA_PREVIEW_HEIGHT = 480;

	/**
	 * Main camera; null whenever it is closed, which is the state every helper checks.
	 */
	private static Camera camera;
	/**
	 * Infrared camera, opened from id 1 and released only by the two IR close methods.
	 */
	private static Camera cameraIr;
	/**
	 * Single callback buffer shared across opens; both main-camera close methods clear it so the
	 * next buffered open allocates one for its own size.
	 */
	private static byte[] mPreBuffer = null;

	/**
	 * 打开摄像头
	 */
	public static void openCamera(SurfaceHolder surfaceHolder,
								  int displayOrientation) throws IOException {
		// Delegates with camera id 0 and the 640x480 default.
		openCamera(0, surfaceHolder, CAMERA_PREVIEW_WIDTH,
				CAMERA_PREVIEW_HEIGHT, displayOrientation);
	}

	/**
	 * 打开摄像头
	 */
	public static void openCamera(SurfaceHolder surfaceHolder,
								  int cameraWidth, int cameraHeight, int displayOrientation)
			throws IOException {
		openCamera(0, surfaceHolder, cameraWidth, cameraHeight,
				displayOrientation);
	}

	/**
	 * 打开摄像头
	 */
	public static void openCamera(int cameraId, SurfaceHolder surfaceHolder,
								  int cameraWidth, int cameraHeight, int displayOrientation)
			throws IOException {
		// Releases any main camera opened earlier so this call starts from a closed state.
		closeCamera();
		if (camera == null) {
			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[camera]：可用相机数量：" + cameraCount);
			// With no cameras the method returns quietly and camera stays null; the caller gets no
			// exception.
			if (cameraCount == 0) {
				LogUtil.i(CameraUtils.class, "[camera]：无可用相机");
			} else {
				camera = Camera.open(cameraId);
				// A null holder skips the display so a preview target can be attached later.
				if (surfaceHolder != null) {
					camera.setPreviewDisplay(surfaceHolder);
				}
				Camera.Parameters parameters = camera.getParameters();
				// The size has to be one the device supports; otherwise setParameters throws a
				// RuntimeException.
				parameters.setPreviewSize(cameraWidth, cameraHeight);
				camera.setParameters(parameters);
				camera.setDisplayOrientation(displayOrientation);
			}
		}
	}

	/**
	 * 打开摄像头
	 */
	public static void openCamera(int cameraId, SurfaceHolder surfaceHolder,
								  int cameraWidth, int cameraHeight, int displayOrientation,
								  int frameRate) throws IOException {
		closeCamera();
		if (camera == null) {
			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[camera]：可用相机数量：" + cameraCount);
			if (cameraCount == 0) {
				LogUtil.i(CameraUtils.class, "[camera]：无可用相机");
			} else {
				camera = Camera.open(cameraId);
				camera.setDisplayOrientation(displayOrientation);
				camera.setPreviewDisplay(surfaceHolder);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(cameraWidth, cameraHeight);
				// The frame rate goes into the same Parameters object as the size, so both are
				// applied in one setParameters call.
				parameters.setPreviewFrameRate(frameRate);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * 打开摄像头
	 */
	public static boolean openCameraWithResult(int cameraId, int cameraWidth,
			int cameraHeight, int displayOrientation,
			SurfaceTexture surfaceTexture,
			Camera.PreviewCallback previewCallback) {
		try {
			// Exceptions from open, setParameters or setPreviewTexture are caught below, the
			// camera is released, and false is returned.
			closeCamera();
			if (camera != null) {
				return false;
			}

			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[camera]：可用相机数量：" + cameraCount);
			if (cameraCount == 0) {
				LogUtil.i(CameraUtils.class, "[camera]：无可用相机");
				return false;
			}
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(displayOrientation);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(cameraWidth, cameraHeight);
			camera.setParameters(parameters);
			camera.startPreview();
			camera.setPreviewTexture(surfaceTexture);
			LogUtil.i(CameraUtils.class, "[camera]：开始预览");

			// A plain preview callback gets each frame in a newly allocated array, unlike the
			// buffered variant below.
			camera.setPreviewCallback(previewCallback);
			LogUtil.i(CameraUtils.class, "[camera]：设置回调");
			return true;
		} catch (IOException e) {
			closeCamera();
			e.printStackTrace();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[camera]：打开相机出错：" + msg);
			return false;
		} catch (RuntimeException e) {
			closeCamera();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[camera]：打开相机出错：" + msg);
			return false;
		}
	}
	
	/**
	 * 打开摄像头
	 */
	public static boolean openCameraCallBufferWithResult(int cameraId, int cameraWidth,
			int cameraHeight, int displayOrientation,
			SurfaceTexture surfaceTexture,
			Camera.PreviewCallback previewCallback) {
		try {
			closeCamera();
			if (camera != null) {
				return false;
			}

			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[camera]：可用相机数量：" + cameraCount);
			if (cameraCount == 0) {
				LogUtil.i(CameraUtils.class, "[camera]：无可用相机");
				return false;
			}
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(displayOrientation);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(cameraWidth, cameraHeight);
			camera.setParameters(parameters);
			if (mPreBuffer == null) {
				// Sized for one 4:2:0 YUV frame, for example 640*480*3/2 = 460800 bytes.
				mPreBuffer = new byte[cameraWidth * cameraHeight * 3 / 2];
			}
			// Frames are delivered only while a queued buffer is available, so the callback has to
			// hand the array back with addCallbackBuffer to keep receiving frames.
			camera.addCallbackBuffer(mPreBuffer);
			camera.setPreviewCallbackWithBuffer(previewCallback);
			LogUtil.i(CameraUtils.class, "[camera]：设置回调");
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
			LogUtil.i(CameraUtils.class, "[camera]：开始预览");
			return true;
		} catch (IOException e) {
			// The buffered close is used here so that the texture and the buffered callback are
			// detached as well.
			closeCameraWithBuffer();
			e.printStackTrace();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[camera]：打开相机出错：" + msg);
			return false;
		} catch (RuntimeException e) {
			closeCameraWithBuffer();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[camera]：打开相机出错：" + msg);
			return false;
		}
	}
	
	/**
	 * 打开红外摄像头
	 */
	public static boolean openIRCameraWithResult(int cameraWidth,
			int cameraHeight, int displayOrientation,
			SurfaceHolder surfaceHolder, Camera.PreviewCallback previewCallback) {
		try {
			closeIRCamera();

			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[cameraIr]：可用相机数量：" + cameraCount);
			// The IR camera is taken to be id 1, so at least two cameras are required; with 0 or 1
			// it returns false.
			if (cameraCount <= 1) {
				LogUtil.i(CameraUtils.class, "[cameraIr]：无可用红外相机");
				return false;
			}
			cameraIr = Camera.open(1);
			cameraIr.setDisplayOrientation(displayOrientation);
			Camera.Parameters parameters = cameraIr.getParameters();
			parameters.setPreviewSize(cameraWidth, cameraHeight);
			cameraIr.setParameters(parameters);
			cameraIr.setPreviewDisplay(surfaceHolder);
			cameraIr.startPreview();
			LogUtil.i(CameraUtils.class, "[cameraIr]：开始预览");

			cameraIr.setPreviewCallback(previewCallback);
			LogUtil.i(CameraUtils.class, "[cameraIr]：设置回调");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[cameraIr]：打开红外相机出错：" + msg);
			closeIRCamera();
			return false;
		}
	}

	/**
	 * 打开摄像头
	 */
	public static boolean openCameraWithResult(int cameraId, int cameraWidth,
			int cameraHeight, int displayOrientation, int frameRate,
			SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback)
			throws RuntimeException {
		try {
			closeCamera();
			if (camera != null) {
				return false;
			}

			int cameraCount = Camera.getNumberOfCameras();
			LogUtil.i(CameraUtils.class, "[camera]：可用相机数量：" + cameraCount);
			if (cameraCount == 0) {
				LogUtil.i(CameraUtils.class, "[camera]：无可用相机");
				return false;
			}
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(displayOrientation);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(cameraWidth, cameraHeight);
			parameters.setPreviewFrameRate(frameRate);
			camera.setParameters(parameters);
			camera.startPreview();
			camera.setPreviewTexture(surfaceTexture);
			LogUtil.i(CameraUtils.class, "[camera]：开始预览");

			camera.setPreviewCallback(previewCallback);
			LogUtil.i(CameraUtils.class, "[camera]：设置回调");
			return true;
		} catch (IOException e) {
			closeCamera();
			e.printStackTrace();
			String msg = e.getMessage();
			LogUtil.i(CameraUtils.class, "[camera]：打开相机出错：" + msg);
			return false;
		}
	}

	/**
	 * 关闭摄像头
	 */
	public static void closeCamera() {
		if (camera != null) {
			// Stops the preview before clearing the callback and releasing; setting the field to
			// null is what the other methods check to see that the camera is closed.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			mPreBuffer = null;
		}
	}
	
	public static void closeCameraWithBuffer() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			// Detaching the texture can throw IOException; it is only logged so that release still
			// runs.
			try {
				camera.setPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
			mPreBuffer = null;
		}
	}

	/**
	 * 关闭红外摄像头
	 */
	public static void closeIRCamera() {
		if (cameraIr != null) {
			cameraIr.stopPreview();
			cameraIr.setPreviewCallback(null);
			cameraIr.release();
			cameraIr = null;
		}
	}
	
	/**
	 * IR counterpart of closeCameraWithBuffer: it also detaches the display surface, and a failure
	 * there is only logged so that release still runs.
	 */
	public static void closeIRCameraWithBuffer() {
		if (cameraIr != null) {
			cameraIr.stopPreview();
			cameraIr.setPreviewCallbackWithBuffer(null);
			try {
				cameraIr.setPreviewDisplay(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			cameraIr.release();
			cameraIr = null;
		}
	}

	/**
	 * 开始预览图像
	 */
	public static void startPreview(Camera.PreviewCallback previewCallback) {
		// Does nothing when the main camera is not open.
		if (camera != null) {
			camera.startPreview();
			camera.setPreviewCallback(previewCallback);
		}
	}

	/**
	 * 开始预览图像
	 */
	public static void startPreview(SurfaceTexture surfaceTexture) {
		if (camera != null) {
			camera.startPreview();
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止预览图像
	 */
	public static void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
		}
	}

	/**
	 * 设置摄像头回调
	 */
	public static void setCallBack(Camera.PreviewCallback previewCallback) {
		if (camera != null) {
			camera.setPreviewCallback(previewCallback);
		}
	}
	
	public static void addCallBackBuffer(Camera.PreviewCallback previewCallback) {
		if (camera != null) {
			// The buffer size is taken from the camera's current preview size, for example
			// 1280x720 gives 1280*720*3/2 = 1382400 bytes.
			int cameraWidth = camera.getParameters().getPreviewSize().width;
			int cameraHeight = camera.getParameters().getPreviewSize().height;

			// An existing buffer is reused as it is, without comparing its length to the current
			// size.
			if (mPreBuffer == null) {
				mPreBuffer = new byte[cameraWidth * cameraHeight * 3 / 2];
			}
			camera.addCallbackBuffer(mPreBuffer);
			camera.setPreviewCallbackWithBuffer(previewCallback);
		}
	}

	/**
	 * 拍照
	 */
	public static void takePicture(Camera.PictureCallback pictureCallback) {
		if (camera != null) {
			// Only the JPEG callback is passed; the shutter and raw callbacks are null.
			camera.takePicture(null, null, pictureCallback);
		}
	}
}
