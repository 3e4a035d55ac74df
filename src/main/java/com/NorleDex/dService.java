package com.NorleDex;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.List;

/*****************************************************************************
 * This class is the listening service of DVASIVE PRO. An alarm starts the
 * service again every 5 seconds to test the camera and microphone.
 ******************************************************************************/
public class dService extends Service {
	
    /**
     * findRecorder tries these rates in this order, so the lowest rate that gives a usable
     * recorder is the one chosen.
     */
    private static int[] sampleRates = new int[]{8000, 11025, 22050, 44100};
	
	public AudioRecord recorder; 
	public Camera camera;
	static Context appContext;
	DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent; 

	static applicationFunctions appFunctions;
	/**
	 * Set when the camera check restarts the shared interval in this round, so secureRecorder does
	 * not measure and restart it a second time.
	 */
	boolean intervalElapsed;
	
	/*****************************************************************************
	 * This function processes alarm events and sets all properties of the service
	 * accordingly.
	 ******************************************************************************/
	private void checkDeviceState() {
		
		// While an alert dialog is showing, no device is tested, but the alarm is still
		// rescheduled so that checks resume once the flag is cleared.
		if (appFunctions.getPrefBoolean("prefs_alert_dialog_showing")) {
			scheduleAlarm();
			return;
		}
		
		intervalElapsed = false;
		// onCreate and onTaskRemoved set prefs_destroyed. The camera and recorder objects held
		// before that are gone, so the secured flags are cleared to force a fresh secure attempt.
		if (appFunctions.getPrefBoolean("prefs_destroyed")) {
			appFunctions.putPrefBoolean("prefs_destroyed", false);
			appFunctions.putPrefBoolean("prefs_recorder_secured", false);
	        appFunctions.putPrefBoolean("prefs_camera_secured", false);
		}
		
		// getCameraDisabled needs API 14, so older systems test the camera without the device
		// policy check.
		if (appFunctions.getAndroidMajorVersion() > 3) {
			secureCameraIfEnabled();
		} else {
			secureCamera();
		}
		
		// The recorder is checked after the camera so that it can see the intervalElapsed value
		// set by the camera step.
		secureRecorder();
 
        // Every path that reaches here reschedules, which keeps the five-second cycle going.
        scheduleAlarm();
	}
	
	/*****************************************************************************
	 * This function sets the picture parameters of the opened camera.
	 ******************************************************************************/
	private void configureCameraParameters() {
		Camera.Parameters params = camera.getParameters();
		// JPEG at full quality is used when the device supports it; otherwise RGB_565 is used.
		if( params.getSupportedPictureFormats().contains(ImageFormat.JPEG))
        {
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(100);
        }
        else
        {
            params.setPictureFormat(ImageFormat.RGB_565);
        }

        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // This takes whichever size the device lists last. An empty list throws
        // IndexOutOfBoundsException, a RuntimeException, which the callers' catch blocks handle.
        Camera.Size s = sizes.get(sizes.size()-1);
        params.setPictureSize(s.width, s.height);
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public void secureCameraIfEnabled() {
      	// When device policy has the camera disabled, no attempt is made to open it.
      	if (!devicePolicyManager.getCameraDisabled(adminComponent)) {
      		secureCamera();
      	}
	}
	
	/*****************************************************************************
	 * This function sets the scheduled alarm, used by the service to run at 
	 * regular intervals. 
	 ******************************************************************************/
	public void scheduleAlarm() {
		// Use an AlarmManager to check the camera and microphone 
        // every 5 seconds
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent i = new Intent(this, dService.class);
        // The same intent and request code 0 give the PendingIntent that onDestroy cancels, so the
        // two always refer to one alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);

        // Cancel alarms
        alarm.cancel(pendingIntent);

        // Set alarm to start this service again in 5 seconds
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() 
                + 5 * 1000, pendingIntent);
	}
	
	/*****************************************************************************
	 * This function tests the camera for in-use and handles any required event
	 ******************************************************************************/
	public void secureCamera() {

    	int cameraSecureResult;
    	boolean processAlerts = false;
        long secureIntervalElapsedTime;
        long elapsedTime;
		long secureInterval;
		
		// test if camera is secure
        if (appFunctions.getPrefBoolean("prefs_camera_locked") && (!appFunctions.getPrefBoolean("prefs_camera_secured"))) {
        	// With enhanced battery on and the recorder locked, the camera is deliberately left
        	// untouched.
        	if ((appFunctions.getPrefBoolean("prefs_enhanced_battery_on")) && (appFunctions.getPrefBoolean("prefs_recorder_locked"))) {
        
        	} else {
	        	// if not currently secured, secure it, set prefs flag and log it
	        	// release camera object first...
		        try {
					// camera may be null here. The resulting NullPointerException is a
					// RuntimeException and is swallowed.
					camera.release();
				} catch (RuntimeException e) {}
		        
	        	// get camera again...
		        try {
		        	camera = null;
		        	camera = Camera.open();
		        	configureCameraParameters();
		        	String alert = appContext.getResources().getString(R.string.camera_secure);
		        	String details = appContext.getResources().getString(R.string.secured_camera);
		        	appFunctions.logAppAccess("camera", alert, appContext.getApplicationContext().getResources().getString(R.string.app_name) +
		        			" " + details);
		            appFunctions.putPrefBoolean("prefs_camera_secured", true);
		        // camera in use, or some other problem
		        } catch (RuntimeException e1) {
		        	// log it and ask the user
		        	String details = appContext.getResources().getString(R.string.app_using_camera);
		        	String alert = appContext.getResources().getString(R.string.camera_in_use);
		        	appFunctions.logAppAccess("camera", alert, details);
		        	// This flag makes checkDeviceState skip all tests until it is cleared
		        	// elsewhere.
		        	appFunctions.putPrefBoolean("prefs_alert_dialog_showing", true);
		            Intent i = new Intent(appContext.getApplicationContext(), AlertDialogActivity.class);
		            i.putExtra("device", "Camera");
		            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            appContext.startActivity(i);
		        }
        	}
        } else if (!appFunctions.getPrefBoolean("prefs_camera_locked")) {
		
	    	/*****************************************************************************
	    	*	Determine whether to process (run) alerts depending on the selected
	    	*	preferences. If alerts are processed but detection is paused, the
	    	*	service shouldn't attempt to take over the camera.
	    	*****************************************************************************/
	    	// store current time to compare to stored values...
	    	elapsedTime = (new Date()).getTime();
	    	
			// if "alert sensitivity" is on and no first hit was recorded, alerts aren't processed yet...
			processAlerts = true;
			// With alert sensitivity on and no recorded first hit, the pause check below is
			// skipped for this round.
			if ((appFunctions.getPrefBoolean("prefs_alert_sensitivity")) && (!appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_camera"))) {
				processAlerts = false;
			}
			if (processAlerts && (appFunctions.getPrefBoolean("prefs_pause_detection_hit"))) {
    			// release camera object since service is paused for this app...
		        try {
		            camera.release();
					camera = null;
		        } catch (RuntimeException e) {}		    			
    			
		    	// Compare the time since the pause started with the fixed pause duration of 10 minutes.
		    	// If it has passed, the pause ends and the start time is reset;
		    	// if it hasn't yet passed, stop all processing and return from here
		        long pauseDuration = 600000L;
	    		// This uses wall-clock milliseconds, and 600000 ms is 10 minutes. Returning here
	    		// skips only the camera test; checkDeviceState still runs the recorder check and
	    		// reschedules.
	    		if ((elapsedTime - appFunctions.getPrefLong("prefs_pause_start_time")) > pauseDuration) {
	    			appFunctions.putPrefLong("prefs_pause_start_time", elapsedTime);
	    			appFunctions.putPrefBoolean("prefs_pause_detection_hit", false);
	    		} else {
	    			return;
	    		}
			}
			
			// release camera object before testing it again...
	        try {
	            camera.release();
				camera = null;
	        } catch (RuntimeException e) {}
	        appFunctions.putPrefBoolean("prefs_camera_secured", false);
	        
			// if the interval (milliseconds in prefs_interval) has elapsed, set the start time to the current time...
			secureInterval = appFunctions.getPrefInt("prefs_interval");
			// For example, with an interval of 30000 and a start time of 100000, a now of 131000
			// gives 31000 > 30000, so the interval restarts. Inside the interval, the test is
			// skipped only when sensitivity is on and no first hit is pending.
			secureIntervalElapsedTime = elapsedTime - appFunctions.getPrefLong("prefs_interval_start_time");
			if (secureIntervalElapsedTime > secureInterval) {	
				appFunctions.putPrefLong("prefs_interval_start_time", elapsedTime);
				intervalElapsed = true;
			} else if ((appFunctions.getPrefBoolean("prefs_alert_sensitivity")) && (!appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_camera"))) {
				return;
    		}
			
			// A successful open means no other app holds the camera, so any pending first hit is
			// discarded.
			try {
	        	camera = null;
	        	camera = Camera.open();
	        	configureCameraParameters();
		        appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_camera", false);
	        // camera in use, or some other problem
	        } catch (RuntimeException e1) {
	        	// With alert sensitivity on, two consecutive failed opens are needed. The first
	        	// sets the hit flag; the second clears it and reports the camera as in use.
	        	cameraSecureResult = 0;
		        // if alert sensitivity is on, only display the message if a second test show the camera in use...
		        // check prefs_alert_sensitivity_hit_camera to see if a previous hit was recorded...if so, flow can continue.
		        if (appFunctions.getPrefBoolean("prefs_alert_sensitivity")) {
		            if (appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_camera")) {
		            	appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_camera", false);
		            	cameraSecureResult = 1;
		            // first hit
		            } else {
		            	appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_camera", true);
		            }
		        } else {
		        	cameraSecureResult = 1;
		        }
	            
	            // if camera in use, log it...
	            if (cameraSecureResult != 0) {
		            // Determine if pause detection preference is on. If it is pause alerts for 10 minutes
		            // if a camera or recorder is detected in use
		    		if (appFunctions.getPrefBoolean("prefs_pause_detection")) {
		    			appFunctions.putPrefBoolean("prefs_pause_detection_hit", true);
		    			appFunctions.putPrefLong("prefs_pause_start_time", elapsedTime);
		    		}		            
		            
					String alert = appContext.getResources().getString(R.string.camera);
					String details = appContext.getResources().getString(R.string.in_use);
		        	appFunctions.logAppAccess("camera", alert + " " + details, "");
					if (!appFunctions.getPrefBoolean("prefs_camera_silent")) {
					    boolean sound = appFunctions.getPrefBoolean("prefs_camera_sound");
					    boolean vibration = appFunctions.getPrefBoolean("prefs_camera_vibrate");
					    appFunctions.showInUseNotification("camera", sound, vibration);									
					}		            	
	            }
	        }
	        
	        // In monitoring mode the camera is released right after the test, so the service never
	        // keeps it.
	        if (camera != null) {
	            camera.release();
	            camera = null;
	        }
        }		
    	
    }

	/*****************************************************************************
	 * This function tests the recorder for in-use and handles any required event
	 ******************************************************************************/
	public void secureRecorder() {
    	
    	boolean processAlerts = false;
    	int recorderSecureResult;
        long secureIntervalElapsedTime;
        long elapsedTime;
		long secureInterval;
		
    	// test if recorder is secure and the prefs flag matches...
        if (appFunctions.getPrefBoolean("prefs_recorder_locked") && (!appFunctions.getPrefBoolean("prefs_recorder_secured"))) {
            try  {
                // If recorder is null, the exception leaves it null and findRecorder runs. If stop
                // or release throws on a live object, that object is reused below.
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {}
            
			if (recorder==null) {
				// findRecorder returns null when no configuration works. startRecording then
				// throws, and the catch below treats that as the microphone being in use.
				recorder = findRecorder();
            }
            
	        try {
	            recorder.startRecording();
	
	            // startRecording can return without recording when the microphone is held
	            // elsewhere, so the state is checked explicitly.
	            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
		        	appFunctions.putPrefBoolean("prefs_recorder_secured", true);
		        	String alert = appContext.getResources().getString(R.string.microphone_secure);
		        	String details = appContext.getResources().getString(R.string.secured_microphone);
		        	appFunctions.logAppAccess("microphone", alert, appContext.getApplicationContext().getResources().getString(R.string.app_name) +
		        			" " + details);
	            } else {
	            	// release recorder object since secure attempt failed...
	            	try {
	            		recorder.release();
	            		recorder = null;
	                 } catch (Exception e) {}
	            	
	            	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
					String alert = appContext.getResources().getString(R.string.mic_in_use);
		        	String details = appContext.getResources().getString(R.string.app_using_mic);
		        	appFunctions.logAppAccess("microphone", alert, details);
					appFunctions.putPrefBoolean("prefs_alert_dialog_showing", true);
					// Clearing the lock sends later rounds into the monitoring branch. Only this
					// path clears it, not the catch below.
					appFunctions.putPrefBoolean("prefs_recorder_locked", false);
		            Intent i = new Intent(appContext.getApplicationContext(), AlertDialogActivity.class);
		            i.putExtra("device", "Microphone");
		            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            appContext.startActivity(i);				
	            }
	        } catch (Exception e) {
	        	// release recorder object since secure attempt failed...
	        	try {
	        		recorder.release();
	        		recorder = null;
	             } catch (Exception e1) {}
	        	
	        	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
				String alert = appContext.getResources().getString(R.string.mic_in_use);
	        	String details = appContext.getResources().getString(R.string.app_using_mic);
	        	appFunctions.logAppAccess("microphone", alert, details);
				appFunctions.putPrefBoolean("prefs_alert_dialog_showing", true);
	            Intent i = new Intent(appContext.getApplicationContext(), AlertDialogActivity.class);
	            i.putExtra("device", "Microphone");	
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            appContext.startActivity(i);	            
	        }
        } else {
    		// Monitoring runs only when unlocked; a locked recorder that is already secured is
    		// left alone.
    		if (!appFunctions.getPrefBoolean("prefs_recorder_locked")) {
            	elapsedTime = (new Date()).getTime();
            	processAlerts = true;
            	if ((appFunctions.getPrefBoolean("prefs_alert_sensitivity")) && (!appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_mic"))) {
            		processAlerts = false;
            	}
            	if (processAlerts && (appFunctions.getPrefBoolean("prefs_pause_detection_hit"))) {
	    			// release recorder object since service is paused for this app...
	            	try {
	            		recorder.stop();
	            		recorder.release();
	            		recorder = null;
	                 } catch (Exception e) {}    	    			
	    			
					// Compare the time since the pause started with the fixed pause duration of 10 minutes.
					// If it has passed, the pause ends and the start time is reset;
					// if it hasn't yet passed, stop all processing and return from here
	                long pauseDuration = 600000L;
				    if ((elapsedTime - appFunctions.getPrefLong("prefs_pause_start_time")) > pauseDuration) {
				    	appFunctions.putPrefLong("prefs_pause_start_time", elapsedTime);
				    	appFunctions.putPrefBoolean("prefs_pause_detection_hit", false);
				    } else {
				    	return;
				    }
            	}
            	
            	// stop and release recorder object before testing it again
            	try {
            		recorder.stop();
            		recorder.release();
            		recorder = null;
                } catch (Exception e) {} 
            	
            	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
            	
				// Find out if interval has elapsed since last securing recorder, unless the camera test already found it elapsed
				if (!intervalElapsed) {
					secureInterval = appFunctions.getPrefInt("prefs_interval");
					secureIntervalElapsedTime = elapsedTime - appFunctions.getPrefLong("prefs_interval_start_time");
					if (secureIntervalElapsedTime > secureInterval) {
						appFunctions.putPrefLong("prefs_interval_start_time", elapsedTime);
					} else if ((appFunctions.getPrefBoolean("prefs_alert_sensitivity")) && (!appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_mic"))) {
			    		return;
					}
				}
            	
        		if (recorder == null) {
					recorder = findRecorder();
    			}  
        		
        		// 0 means nothing is reported; 1 means the microphone is logged and notified as in
        		// use.
        		recorderSecureResult = 0;
    	        try {
    	            recorder.startRecording();
    	            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
    		        	// Recording started means the microphone is free. It is stopped and
    		        	// released at once, so monitoring never holds it.
    		        	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
    	                recorder.stop();
                		recorder.release();
                		recorder = null;
    	            } else {
    	            	// release recorder object since secure attempt failed...
    	            	try {
    	            		recorder.release();
    	            		recorder = null;
    	                 } catch (Exception e) {}
    	            	
    					// if sensitivity isn't on, just show the notification, otherwise do a second test
    			        if (appFunctions.getPrefBoolean("prefs_alert_sensitivity")) {
    		            // if there's been a first strike and this is the second test, show the notification, otherwise set the prefs_alert_sensitivity_hit_mic pref to true
    		            // so the test occurs again during the next alarm interval...
    		                if (appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_mic")) {
    				        	appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", false);
    				        	recorderSecureResult = 1;
    			                // first hit
    		                } else {
    		                	appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", true);
    		                	recorderSecureResult = 0;
    		                }	
    			        } else {
    			        	recorderSecureResult = 1;
    			        }						
    	
    					// if recorder in use, log it and show notification...
    					if (recorderSecureResult == 0) {
    		            	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
    		            } else {
    			            // Determine if pause detection preference is on. If it is pause alerts for 10 minutes
    			            // if a camera or recorder is detected in use
    						boolean sound;
    						boolean vibration;
    		            	String alert = appContext.getResources().getString(R.string.microphone);
    			        	String details = appContext.getResources().getString(R.string.in_use);	
    			        	if (appFunctions.getPrefBoolean("prefs_pause_detection")) {
    			        		appFunctions.putPrefBoolean("prefs_pause_detection_hit", true);
    			        		appFunctions.putPrefLong("prefs_pause_start_time", elapsedTime);
    			        	}
    			        	appFunctions.logAppAccess("microphone", alert + " " + details, "");
    						if (!appFunctions.getPrefBoolean("prefs_recorder_silent")) {
    						    sound = appFunctions.getPrefBoolean("prefs_recorder_sound");
    						    vibration = appFunctions.getPrefBoolean("prefs_recorder_vibrate");
    						    appFunctions.showInUseNotification("microphone", sound, vibration);									
    						}			
    		            }
    	            }
    	        } catch (Exception e) {
    	        	// release recorder object since secure attempt failed...
    	        	try {
    	        		recorder.release();
    	        		recorder = null;
    	             } catch (Exception e1) {}
    	        	
    				if (appFunctions.getPrefBoolean("prefs_alert_sensitivity")) {
    			            // if there's been a first strike and this is the second test, show the notification, otherwise set the prefs_alert_sensitivity_hit_mic pref to true
    			            // so the test occurs again during the next alarm interval...
    			                if (appFunctions.getPrefBoolean("prefs_alert_sensitivity_hit_mic")) {
    			                	appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", false);
    			                	recorderSecureResult = 1;
    			                } else { 
    			    	            appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", true);
    			                }	
    				} else {
    		        	recorderSecureResult = 1;
    		        }		
    				
    	            if (recorderSecureResult == 0) {
    	            	appFunctions.putPrefBoolean("prefs_recorder_secured", false);
    	            	return;
    	            } else {
    	            	boolean sound;
    	            	boolean vibration;
    	            	if (appFunctions.getPrefBoolean("prefs_pause_detection")) {
    	            		appFunctions.putPrefBoolean("prefs_pause_detection_hit", true);
    	            		appFunctions.putPrefLong("prefs_pause_start_time", elapsedTime);
    	            	}
    	            	// do not update prefs to true, at least one test must be attempted to see if recorder can be secured...
    	    			if (!appFunctions.getPrefBoolean("prefs_recorder_silent")) {
        				    sound = appFunctions.getPrefBoolean("prefs_recorder_sound");
        				    vibration = appFunctions.getPrefBoolean("prefs_recorder_vibrate");
        				    appFunctions.showInUseNotification("microphone", sound, vibration);									
        				}
    	            	String alert = appContext.getResources().getString(R.string.microphone);
    		        	String details = appContext.getResources().getString(R.string.in_use);	
    		        	appFunctions.logAppAccess("microphone", alert + " " + details, "");
    	            	appFunctions.putPrefBoolean("prefs_recorder_secured", false);	            	
    	            }
    	        }
            }
        }
    }

	/*****************************************************************************
	 * This function finds the first working recorder available on the device
	 ******************************************************************************/
    public AudioRecord findRecorder() {
        // Only 16-bit PCM is tried, with rates in ascending order and mono before stereo. The
        // first recorder in STATE_INITIALIZED is returned; if none qualifies, the result is null.
        for (int rate : sampleRates) {
            for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT}) { 
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, 
                            		channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            	return recorder; 
                            }
                            recorder.release();
                        }
                    } catch (Exception e) {
                        Log.e("DV LOG: ", "DV_LOG - findRecord", e);
                     }
                }
            }
        }
        return null;
    }
    
    
    /*****************************************************************************
    * Service initialization functions
    ******************************************************************************/
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

 
    @Override
    public void onCreate() {
        // The static fields are shared with the check methods. The cast requires the application
        // class to be applicationFunctions.
        appFunctions = (applicationFunctions) this.getApplication();
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DVAdminReceiver.class);
        
        // if the service is being started again after being shut off intentionally, no need to
        // set the destroy flag...
        if (!appFunctions.getPrefBoolean("prefs_power_off")) {
            appContext = getApplicationContext();
        	appFunctions.putPrefBoolean("prefs_destroyed", true);
        }
    }
    
 
    @Override
    public void onDestroy() { 

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent i = new Intent(this, dService.class);
        // This matches the PendingIntent built in scheduleAlarm, so the cancel stops the
        // five-second cycle.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);

        // Cancel alarms
        alarm.cancel(pendingIntent);

        // release the camera and recorder and clear their secured flags
        
		try {
			camera.release();
			camera = null;
	        appFunctions.putPrefBoolean("prefs_camera_secured", false);
		} catch (RuntimeException e) {}  
		
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
	        appFunctions.putPrefBoolean("prefs_recorder_secured", false);
		} catch (Exception e) {}  
        
        // After an intentional power-off, the powering-off flag is cleared once the service is
        // down.
        if (appFunctions.getPrefBoolean("prefs_power_off")) {
        	appFunctions.putPrefBoolean("prefs_powering_off", false);
        }
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        // When powered off, the service stops with NOT_STICKY so the system does not restart it.
        // Otherwise START_STICKY lets it be recreated after being killed.
        if (appFunctions.getPrefBoolean("prefs_power_off"))  {
        	stopSelf();
        	return START_NOT_STICKY;
        } else {
        	checkDeviceState();
        	return START_STICKY;
        }
    }
    
 
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	// Marks the service as destroyed so the next check resets both secured flags.
    	appFunctions.putPrefBoolean("prefs_destroyed", true);    
    }
}
