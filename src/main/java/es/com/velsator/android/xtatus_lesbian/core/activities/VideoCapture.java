/*
 * Records a short clip from the device camera, shows one frame of it, and hands the file path back
 * to the calling activity. The surface callbacks own the camera. surfaceCreated opens camera 0 and
 * starts the preview. surfaceChanged resizes the preview and builds a fresh MediaRecorder through
 * prepareRecorder. surfaceDestroyed stops and releases both. Rec starts the prepared recorder, and
 * Stop or the recorder's max-duration event stops it and shows a frame from the file. The path
 * goes back as the "videoPath" extra with RESULT_OK, or the file is deleted on discard.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;

import java.io.File;
import java.io.IOException;

public class VideoCapture extends FragmentActivity implements SurfaceHolder.Callback {

	private final static String LOGTAG = "LogsAndroid";

	//-- Objects
	private CamcorderProfile camcorderProfile;

	private ImageButton sendVideo, discardVideo, changeCamera;
	private RelativeLayout rl_rec, rl_stop, rl_frame;
	private ImageView iv_frame;

	/**
	 * The holder from this view is shared by the camera preview and the recorder's preview
	 * display.
	 */
	private SurfaceView cameraView = null;
	private SurfaceHolder holder = null;
	/**
	 * Replaced on each prepareRecorder call, which attaches the info listener to every new
	 * instance.
	 */
	private MediaRecorder recorder = null;
	/**
	 * Opened in surfaceCreated and when switching cameras, then handed to the recorder in
	 * prepareRecorder.
	 */
	private Camera camera = null;

	//-- Vars
	boolean recording = false;
	/**
	 * Never reassigned here, so the camera branches always run. The recording flag above is true
	 * between recorder.start and recorder.stop, and it keeps surfaceChanged from rebuilding the
	 * recorder mid-capture.
	 */
	boolean usecamera = true;
	/**
	 * Tells surfaceChanged whether a running preview must be stopped before its size is changed.
	 */
	boolean previewRunning = false;

	/**
	 * Absolute path of the current temp file: null until the first prepareRecorder, then replaced
	 * on each later call, which deletes the old file.
	 */
	private String videoPath;
	/**
	 * Index of the open camera, 0 or 1. It starts at 0 to match Camera.open(0) in surfaceCreated.
	 */
	private int which = 0;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Only its frame width and height are used, as the preview size in surfaceChanged.
	    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
	    
	    setContentView(R.layout.video);
	    
	    rl_rec = (RelativeLayout) findViewById(R.id.RelativeLayout_Rec);
	    rl_stop = (RelativeLayout) findViewById(R.id.RelativeLayout_Stop);
	    // The stop and frame panels start hidden; Rec and Stop switch the three panels as the
	    // state moves on.
	    rl_stop.setVisibility(View.GONE);
	    rl_frame = (RelativeLayout) findViewById(R.id.RelativeLayout_Frame);
	    rl_frame.setVisibility(View.GONE);
	    iv_frame = (ImageView) findViewById(R.id.ImageView_Frame);
	    
	    cameraView = (SurfaceView)findViewById(R.id.CameraView);
	    
	    holder = cameraView.getHolder();
	    holder.addCallback(this);
	    
	    sendVideo = (ImageButton) findViewById(R.id.ImageButton_sendVideo);
	    discardVideo = (ImageButton) findViewById(R.id.ImageButton_discardVideo);
	    changeCamera = (ImageButton) findViewById(R.id.ImageButton_ChangeCamera);
	    
	    // This first recorder only holds the listener until prepareRecorder releases it and builds
	    // the one that records.
	    recorder = new MediaRecorder();
	    recorder.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Fires once recording reaches the 15 s limit set in prepareRecorder; other info
				// codes are ignored. It repeats the Stop steps and then shows a dialog.
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					// Termino el tiempo de grabación
					rl_rec.setVisibility(View.GONE);
					rl_stop.setVisibility(View.GONE);
					rl_frame.setVisibility(View.VISIBLE);
					
					if (recording) {
						recorder.stop();
			
			            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
			            mRetriever.setDataSource(videoPath);
			
			            // Time is in microseconds, so 100000 is 0.1 s. OPTION_CLOSEST takes the
			            // frame nearest that time, not only a key frame.
			            Bitmap frame = mRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST);
			            iv_frame.setImageBitmap(frame);
			            
			            recording = false;
			        }
					
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(22 ,getString(R.string.dialog_notification) ,getString(R.string.dialog_limited_duration));
					dialog_general.show(getSupportFragmentManager(), "dialog_general");
				}
			}
		});
	    
	    discardVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discardVideoFromDialog();
			}
		});
	    
	    sendVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller reads the file location from the "videoPath" extra.
				Intent intent = new Intent();
				intent.putExtra("videoPath", videoPath);
				VideoCapture.this.setResult(RESULT_OK, intent);
				VideoCapture.this.finish();
			}
		});
	    
	    changeCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a single camera the click does nothing. Otherwise the open camera is
				// stopped and released before the other index is opened, and which flips between 0
				// and 1.
				if (Camera.getNumberOfCameras() >= 2) {
					camera.stopPreview();
					camera.release();
					
					switch (which) {
				    case 0:
				    	camera = Camera.open(1);
				        which = 1;
				        break;
				    case 1:
				        camera = Camera.open(0);
				        which = 0;
				        break;
					}
					
					try {
				        camera.setPreviewDisplay(holder);
				        camera.startPreview();
				        // Before recording, the recorder records from the camera now shown
				        if (rl_rec.getVisibility() == View.VISIBLE)
				        	prepareRecorder();
				    } catch (IOException exception) {
				        // If the preview fails, the new camera is released and the field is left
				        // null.
				        camera.release();
				        camera = null;
				    }
				}
			}
		});
	  }
	  
	  private void prepareRecorder() {
		  // Frees the previous recorder; the new instance needs the info listener attached again.
		  recorder.release();
		  recorder = new MediaRecorder();
		    
			recorder.setOnInfoListener(new OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
						// Termino el tiempo de grabación
						rl_rec.setVisibility(View.GONE);
						rl_stop.setVisibility(View.GONE);
						rl_frame.setVisibility(View.VISIBLE);
						
						if (recording) {
							recorder.stop();
				
				            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
				            mRetriever.setDataSource(videoPath);
				
				            Bitmap frame = mRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST);
				            iv_frame.setImageBitmap(frame);
				            
				            recording = false;
				        }
						
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(22 ,getString(R.string.dialog_notification) ,getString(R.string.dialog_limited_duration));
						dialog_general.show(getSupportFragmentManager(), "dialog_general");
					}
				}
			});
		    
		    recorder.setPreviewDisplay(holder.getSurface());
		    
		    if (usecamera) {
		      // unlock lets the media recorder use the camera this activity opened, and it must
		      // come before setCamera.
		      camera.unlock();
		      recorder.setCamera(camera);
		    }

		    // Sources are set before the output format and the encoders after it, as MediaRecorder
		    // requires; prepare comes last.
		    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		    recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		    recorder.setMaxDuration(15000); // 15s
		    recorder.setMaxFileSize(1500000); // 1,5 MB
		    
		    
		    
		    
		    try {
		    	// The file of the recorder it replaces goes
		    	if (videoPath != null)
		    		new File(videoPath).delete();
		    	// The file name is the prefix, a generated middle part and .mp4, placed in the
		    	// external storage root.
		    	File newFile = File.createTempFile("videocapture", ".mp4", Environment.getExternalStorageDirectory());
				videoPath = newFile.getAbsolutePath();
				
				recorder.setOutputFile(videoPath);
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
		    
		    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		    
		    try {
		      recorder.prepare();
		    } catch (IllegalStateException e) {
		      e.printStackTrace();
		      finish();
		    } catch (IOException e) {
		      e.printStackTrace();
		      finish();
		    }
		  }
	  
	  public void Rec(View v){
		  recording = true;
		  // Needs the recorder already prepared by prepareRecorder. The recording flag marks the
		  // capture as live for Stop, onInfo and the surface callbacks.
		  recorder.start();
		  
		  rl_rec.setVisibility(View.GONE);
		  rl_stop.setVisibility(View.VISIBLE);
	  }
	  
	  public void Stop(View v){
		  rl_rec.setVisibility(View.GONE);
		  rl_stop.setVisibility(View.GONE);
		  rl_frame.setVisibility(View.VISIBLE);
		  
		  // Keeps a second Stop, or a Stop after the duration limit, from calling stop on a
		  // stopped recorder.
		  if (recording) {
				recorder.stop();
	
	            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
	            mRetriever.setDataSource(videoPath);
	
	            Bitmap frame = mRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST);
	            iv_frame.setImageBitmap(frame);
	            
	            recording = false;
	        }
		  
	  }

	  public void surfaceCreated(SurfaceHolder holder) {
	    if (usecamera) {
			// Opens camera 0, matching which = 0, and rotates the preview 90 degrees clockwise.
			camera = Camera.open(0);
	      camera.setDisplayOrientation(90);
	      
	      try {
	        camera.setPreviewDisplay(holder);
	        camera.startPreview();
	        previewRunning = true;
	      }
	      catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	  }

	  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    // While recording, size changes leave the camera and recorder as they are.
	    if (!recording && usecamera) {
	      if (previewRunning){
	        // The preview is stopped first so the new size is applied to an idle camera.
	        camera.stopPreview();
	      }
	      
	      try {
	        Camera.Parameters p = camera.getParameters();
	        p.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
	        camera.setParameters(p);
	        camera.setPreviewDisplay(holder);
	        camera.startPreview();
	        previewRunning = true;
	      }
	      catch (IOException e) {
	        e.printStackTrace();
	      }
	      
	      // Each surface change therefore starts a new temp file and removes the previous one.
	      prepareRecorder();
	    }
	  }

	  public void surfaceDestroyed(SurfaceHolder holder) {
	    // Stopping first finalizes the file before the recorder is released.
	    if (recording) {
	      recorder.stop();
	      recording = false;
	    }
	    
	    recorder.release();
	    
	    if (usecamera) {
	      previewRunning = false;
	      camera.release();
	    }
	  }
	  
	  public void discardVideoFromDialog(){
		  // Deletes the temp file and finishes without setResult, so the caller gets
		  // RESULT_CANCELED.
		  if (videoPath != null)
			  new File(videoPath).delete();
		  finish();
		  return;
	  }
	  
	  /**
	   * Gives the same result as the send button's handler: RESULT_OK with the path under
	   * "videoPath".
	   */
	  public void sendVideoFromDialog(){
		  Intent intent = new Intent();
          intent.putExtra("videoPath", videoPath);
          setResult(RESULT_OK, intent);
		  finish();
	  }

}
