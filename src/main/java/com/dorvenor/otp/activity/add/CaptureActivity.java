/*
 * Runs a camera preview that decodes a barcode and returns its text to the activity that started
 * it. onResume opens the camera at once if the preview surface already exists; otherwise it
 * registers for surfaceCreated, and both paths meet in initCamera. initCamera opens the
 * CameraManager driver and creates the CaptureActivityHandler that drives decoding. On success,
 * handleDecode beeps and vibrates, stores the text under "scanner" with RESULT_OK and finishes.
 * onPause stops the handler and closes the driver, so the camera is reopened on the next resume.
 */
package com.dorvenor.otp.activity.add;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenlevex.otp.zxing.view.ViewfinderView;
import com.google.zxing.Result;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.io.IOException;
import java.util.Vector;

import unnamed.CameraManager;
import unnamed.CaptureActivityHandler;
import unnamed.InactivityTimer;
import unnamed.RewindOnCompletionListener;

/**
 * 自定义扫描界面，集成二维码获取处理过程及信息反馈
 * 
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	// 扫描处理控制类
	private CaptureActivityHandler captureHandler;
	// 扫描绘制处理对象
	private ViewfinderView viewfinderView;
	// 画面呈现控制参数
	private boolean hasSurface;
	// 扫描处理静默标志逻辑
	private InactivityTimer inactivityTimer;
	// 声音播放器对象
	private MediaPlayer beepPlayer;
	// 声音播放标识
	private boolean playBeep;
	// 震动播放开关标识
	private boolean vibrate;
	// 扫描格式组
	private Vector decodeFormats;
	// 字符集编码
	private String characterSet;
	
	// 播放器播放完毕回调监听器
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new RewindOnCompletionListener(
			this);

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// CameraManager.init below needs the application context, and it must run before onResume
		// calls getInstance().
		super.onCreate(icicle);
		App.getInstance().registerActivity(this);
		this.setContentView(R.layout.scanner_view);
		// 给CameraManager赋一个全局变量Context
		CameraManager.init(getApplication());
		// 获取扫描绘制处理对象
		this.viewfinderView = (ViewfinderView) this
				.findViewById(R.id.viewfinder_view);
		// 设置摄像头界面未显示标识
		this.hasSurface = false;
		// 初始化静默处理逻辑
		this.inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the inactivity timer and frees the beep player before the activity is torn down.
		this.inactivityTimer.shutdown();
		if (this.beepPlayer != null) {
			this.beepPlayer.release();
			this.beepPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the field makes initCamera build a new handler on the next resume.
		if (this.captureHandler != null) {
			// 中断扫描动作
			this.captureHandler.quitSynchronously();
			this.captureHandler = null;
		}
		// 关闭摄像头
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取界面显示用的预览视图
		SurfaceView previewView = (SurfaceView) this.findViewById(R.id.preview_view);
		// 获取预览视图的显示容器Holder
		SurfaceHolder holder = previewView.getHolder();
		// hasSurface is still true when the surface outlived the pause; surfaceDestroyed clears
		// it, and surfaceCreated then opens the camera instead.
		if (this.hasSurface) {
			this.initCamera(holder);
		} else {
			holder.addCallback(this);
			// Older Android versions require SURFACE_TYPE_PUSH_BUFFERS for a camera preview.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 恢复对象中的参数
		this.decodeFormats = null;
		// Reset on each resume, so the handler is always created with null formats and a null
		// character set.
		this.characterSet = null;
		this.playBeep = true;
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// The beep sounds only in normal ringer mode; silent or vibrate mode suppresses it, but
		// vibration stays on.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			this.playBeep = false;
		}

		// Creates the player only once, because initBeepSound does nothing when a player already
		// exists or the beep is off.
		this.initBeepSound();
		this.vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes initCamera run once per created surface, even if the callback fires
		// again.
		if (!this.hasSurface) {
			this.hasSurface = true;
			this.initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.hasSurface = false;
	}

	/**
	 * 
	 * 摄像头数据获取初始化操作
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// 初始化camera
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ex) {
			// If the camera cannot be opened, no handler is created, so no decoding takes place
			// and the screen stays idle.
			return;
		} catch (RuntimeException ex) {
			return;
		}

		// An existing handler is kept, so a repeated call does not start a second decode loop.
		if (this.captureHandler == null) {
			// 实例化逻辑处理机
			this.captureHandler = new CaptureActivityHandler(this,
					this.decodeFormats, this.characterSet);
		}

	}

	private void initBeepSound() {
		if (this.playBeep && this.beepPlayer == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.beepPlayer = new MediaPlayer();
			this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.beepPlayer.setOnCompletionListener(this.beepCompletionListener);
			AssetFileDescriptor descriptor = this.getResources().openRawResourceFd(
					R.raw.beep);

			try {
				this.beepPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				// The descriptor can be closed once setDataSource has taken the data from it.
				descriptor.close();
				// Plays the beep at one tenth of full volume on the music stream.
				this.beepPlayer.setVolume(0.1F, 0.1F);
				this.beepPlayer.prepare();
			} catch (IOException ex) {
				// Without a prepared player, playBeepAndVibrate skips the sound but still
				// vibrates.
				this.beepPlayer = null;
			}
		}

	}

	private void playBeepAndVibrate() {
		if (this.playBeep && this.beepPlayer != null) {
			this.beepPlayer.start();
		}

		if (this.vibrate) {
			Vibrator vibrator = (Vibrator) this
					.getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms.
			vibrator.vibrate(200L);
		}

	}

	public ViewfinderView getViewfinderView() {
		return this.viewfinderView;
	}

	/**
	 * Returns null while paused, because onPause clears the handler.
	 */
	public Handler getHandler() {
		return this.captureHandler;
	}

	/**
	 * 获取回调结果，并进行反馈显示处理
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer, since a successful decode counts as activity.
		this.inactivityTimer.onActivity();
		this.playBeepAndVibrate();
		String text = rawResult.getText();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("scanner", text);
		// Setting the result before finish is what lets AddActivity.onActivityResult see RESULT_OK
		// and read the "scanner" extra.
		setResult(RESULT_OK, resultIntent);
		// 将扫描结果返回给调用者
		this.finish();
	}

	/**
	 * 刷新扫描区域
	 */
	public void drawViewfinder() {
		this.viewfinderView.clearResultBitmap();
	}
	
	@Override
	public void back(View view) {
		// Finishes without setting a result, so the caller gets RESULT_CANCELED and ignores it.
		this.finish();
	}

}
