/*
 * View contract that receives the camera controller, a video recorder and a display transform.
 */
package unnamed;

import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.View;

/**
 * 相机预览视图：相机与录像输出到此视图
 */
public interface CameraPreview {
	View getView();

	void setPreviewDisplay(CameraController cameraController);

	void setVideoRecorder(MediaRecorder videoRecorder);

	void setTransform(Matrix transform);
}
