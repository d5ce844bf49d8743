package com.ralronia.app.ui.components

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.util.Range
import androidx.annotation.OptIn
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.CameraInfo
import androidx.camera.core.Preview
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import com.ralronia.app.data.AppAppearancePrefs

/**
 * Camera2-interop options applied to CameraX builders when the user's
 * appearance preferences enable them and the camera supports them.
 */
@OptIn(ExperimentalCamera2Interop::class)
object LynxCameraOptions {

  /** Whether any camera advertises video stabilization. */
  fun supportsStabilization(context: Context): Boolean = runCatching {
    // Any failure, such as no camera service or a camera that cannot be queried, yields false
    // instead of throwing.
    val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // True if at least one camera on the device offers it, not necessarily the one in use.
    manager.cameraIdList.any { id ->
      val characteristics = manager.getCameraCharacteristics(id)
      val modes =
          characteristics.get(
              CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
      // The key may be absent, giving null, which counts as unsupported.
      modes?.contains(
          CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) == true
    }
  }.getOrDefault(false)

  private fun modes(camera: CameraInfo): IntArray =
      Camera2CameraInfo.from(camera).getCameraCharacteristic(
          CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
          ?: intArrayOf()

  /** Video stabilization for the preview stream. */
  fun preview(builder: Preview.Builder, info: CameraInfo): Preview.Builder = builder.apply {
    // Both the preference and camera support are required; otherwise the builder is returned as
    // given.
    if (!AppAppearancePrefs.current.cameraStabilization ||
        modes(info).none {
          it == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON
        }) {
      return@apply
    }
    Camera2Interop.Extender(this).setCaptureRequestOption(
        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
        CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON)
  }

  /**
   * Raises the recording target frame rate to what the device allows at the
   * chosen [quality], up to 60 fps. The limit comes from the stream
   * configuration's min-frame-duration for the quality's recording size; the
   * fastest AE target range with an upper bound between 30 and that limit is
   * applied. Any failure leaves the builder unchanged.
   */
  fun video(
      builder: VideoCapture.Builder<Recorder>,
      info: CameraInfo,
      quality: Quality,
  ): VideoCapture.Builder<Recorder> {
    // With the preference off, the builder is returned untouched.
    if (!AppAppearancePrefs.current.extendedCameraFps) return builder
    // Exceptions are swallowed, for example when the camera does not support the size for
    // MediaRecorder. The inline returns below leave video() early with the builder unchanged.
    runCatching {
      val camera2Info = Camera2CameraInfo.from(info)

      // Highest fps the recording size's stream configuration allows, derived
      // from its min-frame-duration (shorter duration → higher fps), capped at 60.
      val recordingSize = QualitySelector.getResolution(info, quality)
          ?: return builder
      val streamMap = camera2Info.getCameraCharacteristic(
          CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
          ?: return builder
      val minFrameDurationNs =
          streamMap.getOutputMinFrameDuration(MediaRecorder::class.java, recordingSize)
      // Guards the division below against zero or negative durations.
      if (minFrameDurationNs <= 0L) return builder
      // The result truncates and is capped at 60. For example, 16,666,667 ns gives 60 fps,
      // 33,333,333 ns gives 30, and 8,333,333 ns gives 120, capped to 60.
      val maxCommonFps = (1_000_000_000.0 / minFrameDurationNs).toInt().coerceAtMost(60)

      // If the limit is below 30, the filter below matches nothing and the builder is left
      // unchanged.
      val targetRanges = camera2Info.getCameraCharacteristic(
          CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
          ?: return builder

      // The highest achievable upper bound, preferring the highest lower bound at it.
      val best = targetRanges
          .filter { range -> range.upper in 30..maxCommonFps }
          .maxWithOrNull(compareBy<Range<Int>> { it.upper }.thenBy { it.lower })
          ?: return builder

      builder.setTargetFrameRate(best)
    }
    return builder
  }
}
