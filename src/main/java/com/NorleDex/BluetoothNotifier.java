/*
 * Runnable that, when run, posts the bluetooth in-use notification through the shared application
 * object, using the receiver's current sound and vibrate settings.
 */
package com.NorleDex;

class BluetoothNotifier implements Runnable
{
	final DVBroadcastReceiver receiver;
	
    BluetoothNotifier(DVBroadcastReceiver theDVBroadcastReceiver)
    {
        receiver = theDVBroadcastReceiver;
    }
    
    @Override
    public void run()
    {
  	  //Show notification
  	  DVBroadcastReceiver.appFunctions.showInUseNotification("bluetooth", receiver.soundEnabled, receiver.vibrateEnabled); 	  
    }
}
