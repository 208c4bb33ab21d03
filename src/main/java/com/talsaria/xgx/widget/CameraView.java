/*
 * Shows a live camera preview and takes a JPEG picture when the view is touched. The surface
 * callbacks drive the camera: surfaceCreated opens it and attaches the preview, surfaceChanged
 * sets size, format and orientation and starts the preview, and surfaceDestroyed stops and
 * releases it. Each of these, and every touch path, checks the shared camera field for null, so a
 * camera that failed to open leaves the view inert. On two models matched by Build.MODEL the
 * default camera opens and pictures skip autofocus. Elsewhere the constructor's camera id is
 * opened through reflection.
 */
package com.talsaria.xgx.widget;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talsaria.xgx.helper.EnvConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder holder;  
	private Camera.PictureCallback callback;
	private Camera camera;
	private boolean autoFocusing;
	/**
	 * One-way gates used by onTouchEvent: downFlag must be true for a touch-down to start a
	 * capture, and upFlag for a lift to clear autoFocusing; each is set false once used, and
	 * nothing in this class sets it true again.
	 */
	private boolean upFlag = true,downFlag = true;
	
	private Class<?> cameraClass;
	private int cameraCount;
	private int cameraCurrentId;

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		
	}

	public CameraView(Context context, Camera.PictureCallback callback, int flag) {
		super(context);
		this.callback = callback;
		
		//获取holder对象，加入回调函数
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraCurrentId = flag;
		// This model check must agree with the one in surfaceCreated, because the reflective open
		// there needs cameraClass, which only getCameraId sets.
		if(!"lepad_001b".equals(Build.MODEL) && !"lepad_001n".equals(Build.MODEL))
		getCameraId();
	}
	/**
	 * 获取camera id
	 */
	private void getCameraId() {
		
		try {
			cameraClass = Class.forName("android.hardware.Camera");
			Method m = cameraClass.getDeclaredMethod("getNumberOfCameras");
			m.setAccessible(true);
			// 获取摄像头个数
			cameraCount = (Integer) m.invoke(cameraClass);
			m.setAccessible(false);
			Class<?> cameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
			Field[] cameraFields = cameraInfo.getDeclaredFields();
			for (Field cameraFiled : cameraFields) {
				if ("CAMERA_FACING_BACK".equals(cameraFiled.getName())) {
					cameraFiled.getInt(cameraInfo);
				}
			}
			Object cameraInfoObj = cameraInfo.newInstance();
			for (int i = 0; i < cameraCount; i++) {
				/**
				 * public static void getCameraInfo (int cameraId,
                 * 						Camera.CameraInfo cameraInfo)
				 */
				Method m1 = cameraClass.getDeclaredMethod("getCameraInfo", int.class, cameraInfo);
				m1.setAccessible(true);
				m1.invoke(cameraClass, i, cameraInfoObj);
				m1.setAccessible(false);
			}
		} catch (Exception e) {
		}
	}
	public void surfaceCreated(SurfaceHolder holder) {
			
		try{
			if("lepad_001b".equals(Build.MODEL) || "lepad_001n".equals(Build.MODEL)){
				camera = Camera.open();
			}else{
				Method openMethod = cameraClass.getDeclaredMethod("open",int.class);
				openMethod.setAccessible(true);
				camera = (Camera)openMethod.invoke(cameraClass,cameraCurrentId);
				openMethod.setAccessible(false);
			}
			if(camera != null){
				//最为关键的一步
				camera.setPreviewDisplay(holder);
			}
		}catch(Exception e){
			// Release a camera that opened but could not attach the preview, then clear the field
			// so surfaceChanged and touches do nothing.
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 相机没有打开(如被别的应用占用)时不预览
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		
		parameters.setPictureSize(EnvConfig.getCameraSize()[0], EnvConfig.getCameraSize()[1]);
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.set("jpeg-quality", 100);
		// 2 is Configuration.ORIENTATION_LANDSCAPE; any other value is treated as portrait, where
		// both the saved JPEG and the on-screen preview are turned 90 degrees.
		if (this.getResources().getConfiguration().orientation != 2) {
			parameters.set("orientation", "portrait");
			parameters.set("rotation", 90);
			camera.setDisplayOrientation(90);
		}else{
			parameters.set("orientation", "landscape");
			camera.setDisplayOrientation(0);
		}
		camera.setParameters(parameters);
		//开启预览
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		//停止预览并释放camera
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A capture needs a touch-down, an open camera and downFlag still true.
		if(event.getAction() == MotionEvent.ACTION_DOWN && downFlag && camera != null){
			downFlag = false;
			if("lepad_001b".equals(Build.MODEL) || "lepad_001n".equals(Build.MODEL)){
				takePicture();
			}else{
				//开启camera的自动对焦，对焦完成后拍照
				camera.autoFocus(new Camera.AutoFocusCallback() {
					
					public void onAutoFocus(boolean success, Camera camera) {
						// Runs whether or not focus succeeded, so a picture is taken either way.
						takePicture();
					}
				});
			}
			autoFocusing = true;
		}
		//手指抬起时重置对焦标记
		if(event.getAction() == MotionEvent.ACTION_UP && autoFocusing){
			if (upFlag) {
				upFlag = false;
				autoFocusing = false;
			}
		}
		return true;
	}
	/**
	 * 拍照
	 */
	public void takePicture() {
		if (camera != null) {
			camera.takePicture(null, null, callback);
		}
	}
}
