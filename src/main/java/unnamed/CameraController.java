/*
 * Declares the abstract camera contract that concrete controllers implement. The camera id is
 * fixed at construction. Capabilities come back as a plain CameraCapabilities record, and sizes,
 * focus and metering areas and event callbacks travel through small nested types. Shared helpers
 * supply default mode strings from the legacy android.hardware.Camera parameters, and
 * chooseOption, which subclasses can call, picks one supported value and wraps it in a
 * ValueSelection. Preview, focus, zoom, face detection, capture and video recording are left
 * abstract. Starting focus, preview or recording, and setting a preview surface, can throw
 * CameraControllerException.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.calmeto.camera.cameracontroller.CameraControllerException;

import java.util.List;

public abstract class CameraController
{
	public int currentZoom = 0;

	/**
	 * Plain data record with no validation. Every field starts at false, zero or null, so whatever
	 * a getParameters implementation leaves unset reads as that default, and callers should check
	 * the List fields for null before iterating.
	 */
	public static class CameraCapabilities {

		public boolean smoothZoomSupported = false;        
		public int maxZoom = 0;

		public List<Integer> zoomRatios = null;

		public boolean zoomSupported = false;

		public List<CameraSize> supportedPreviewSizes = null;
		public List<CameraSize> supportedPictureSizes = null;
		public List<CameraSize> supportedVideoSizes = null;

		public List<String> supportedFocusModes = null;
		public List<String> supportedFlashModes = null;

		public int jpegQuality = 0;

		public float focusDistance = 0.0f;
		public boolean videoStabilization = false;
		public boolean meteringSupported = false;
		public boolean autoExposureLockSupported = false;
		/**
		 * Nothing here keeps minExposureCompensation at or below maxExposureCompensation, or
		 * exposureCompensation inside that range; any such rule belongs to the code that fills the
		 * record.
		 */
		public int maxExposureCompensation = 0;

		public int minExposureCompensation = 0;
		public boolean faceDetectionSupported = false;

		public long minExposureTime = 0;
		public long maxExposureTime = 0;

		public int exposureCompensation = 0;
		public int exposureIndex = 0;

		public float exposureStep = 0.0f;
		public boolean focusLocked = false;
	}

	/**
	 * Mutable width and height pair; zero or negative values are stored exactly as given.
	 */
	public static class CameraSize
	{
		public int width = 0; 
		public int height = 0;

		public CameraSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The constructor takes weight first and area second, the reverse of MeteringArea, and it
	 * stores the Rect by reference.
	 */
	public static class FocusArea {
		public int weight = 0;
		public Rect area = null;

		public FocusArea(int weight, Rect area) {
			this.weight = weight;
			this.area = area;
		}
	}

	/**
	 * Constructor order is area then weight, opposite to FocusArea, so converting between the two
	 * types at a call site needs the arguments swapped.
	 */
	public static class MeteringArea {
		public Rect area = null;
		public int weight = 0;

		public MeteringArea(Rect area, int weight) {
			this.area = area;
			this.weight = weight;
		}
	}

	public static interface FaceDetectionCallback {
		public abstract void onFaceDetected(FocusArea[] faces);
	}

	public static interface PreviewFrameCallback {
		public abstract void onPreviewFrame(byte[] data);
	}

	public static interface AutoFocusCallback {
		public abstract void onAutoFocus(boolean success);
	}

	public static interface ShutterCallback {
		public abstract void onShutter();
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing CameraController, as
	 * chooseOption provides. It pairs the full supported list with the one value picked from it.
	 */
	public class ValueSelection {

		public List<String> supportedValues = null;

		public String selectedValue = null;

		public ValueSelection(List<String> supportedValues, String selectedValue) {
			this.supportedValues = supportedValues;
			this.selectedValue = selectedValue;
		}
	}

	int cameraId = 0;

	public CameraController(int cameraId) {
		this.cameraId = cameraId;
	}

	public int getCameraId() {
		return this.cameraId;
	}

	/**
	 * These default getters can be overridden and return the legacy Camera.Parameters constant
	 * strings, so they compare equal to values reported by that API.
	 */
	public String getDefaultWhiteBalance() {
		return Camera.Parameters.WHITE_BALANCE_AUTO;
	}

	public String getDefaultColorEffect() {
		return Camera.Parameters.EFFECT_NONE;
	}

	public String getDefaultSceneMode() {
		return Camera.Parameters.SCENE_MODE_AUTO;
	}

	public String getDefaultFlashMode() {
		return Camera.Parameters.FLASH_MODE_AUTO;
	}

	/**
	 * Picks the preferred value if it is listed, else the default if it is listed, else the first
	 * entry. It returns null when the list is null or holds fewer than two entries, so a single
	 * supported value yields no selection. Example: supported [off, on, auto], preferred torch and
	 * default auto gives auto; with default red-eye instead, it gives off.
	 */
	protected ValueSelection chooseOption(List<String> supportedValues,
			String preferredValue, String defaultValue) {

		if ((supportedValues != null) && (supportedValues.size() > 1)) {

			String selectedValue = defaultValue;
			if (supportedValues.contains(preferredValue)) {
				selectedValue = preferredValue;
			} else {
				selectedValue = defaultValue;

				// Falling back to index 0 keeps selectedValue inside the supported list even when
				// defaultValue is absent or null.
				if (!supportedValues.contains(selectedValue)) {
					selectedValue = supportedValues.get(0);
				}
			}
			return new ValueSelection(supportedValues, selectedValue);
		}
		return null;
	}

	public abstract void autoFocus()
			throws CameraControllerException;

	public abstract void cancelAutoFocus();

	public abstract CameraCapabilities getParameters();

	public abstract CameraSize getPictureSize();

	public abstract ValueSelection getFlashOption(String value);

	public abstract String getFocusMode();

	public abstract int getMaxZoom();

	public abstract int getZoom();

	public abstract boolean isAutoFocusing();

	public abstract boolean isFaceDetectionSupported();

	public abstract boolean isPreviewing();

	public abstract boolean isZoomSupported();

	public abstract void prepareVideoRecording(MediaRecorder recorder);

	public abstract void release();

	public abstract void setAutoExposureLock(boolean enabled);

	public abstract void setAutoFocusCallback(AutoFocusCallback callback);

	public abstract void setDisplayOrientation(int degrees);

	public abstract boolean setExposureIndex(int index);

	public abstract boolean setExposureTime(long exposureTime);

	public abstract void setFaceDetectionCallback(FaceDetectionCallback callback);

	public abstract void setFlashMode(String flashMode);

	public abstract void setFocusMode(String focusMode);

	public abstract boolean setFocusDistance(float distance);

	public abstract void setJpegQuality(int quality);

	public abstract void setLocation(Location location);

	public abstract boolean setMeteringAreas(List<MeteringArea> areas);

	public abstract void setPictureSize(int width, int height);

	public abstract void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException;

	public abstract void setPreviewSize(int width, int height);

	public abstract void setPreviewTexture(SurfaceTexture texture) throws CameraControllerException;

	public abstract void setRecordingMode(boolean recording);

	public abstract void setRotation(int rotation);

	public abstract void setVideoStabilization(boolean enabled);

	public abstract void setZoom(int zoom);

	public abstract void startFaceDetection();

	public abstract void startPreview()
			throws CameraControllerException;

	public abstract void startVideoRecording(MediaRecorder recorder)
			throws CameraControllerException;

	public abstract void stopFaceDetection();

	public abstract void stopPreview();

	public abstract void stopSmoothZoom();

	/**
	 * The JPEG and postview results both arrive as raw byte arrays through PreviewFrameCallback,
	 * while the shutter event has its own callback.
	 */
	public abstract void takePicture(PreviewFrameCallback jpegCallback, PreviewFrameCallback postview, ShutterCallback shutter);

	public abstract ValueSelection getColorOption(String value);

	public abstract ValueSelection getSceneOption(String value);

	public abstract ValueSelection getWhiteBalanceOption(String value);

	/**
	 * Each int array holds one range as the implementation reports it; setPreviewFpsRange takes
	 * the two bounds as separate arguments.
	 */
	public abstract List<int[]> getSupportedPreviewFpsRanges();

	public abstract void setPreviewFpsRange(int min,int max);
}
