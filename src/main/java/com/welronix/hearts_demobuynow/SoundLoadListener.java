/*
 * Receives SoundPool load-complete callbacks and looks up the effect registered for the sample id.
 * It then marks that effect loaded and wakes the thread waiting in its load(). setSoundAssignments
 * must run before the listener is registered.
 */
package com.welronix.hearts_demobuynow;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, Sound.SoundEffect.SoundLoadListenerInterface {
	Hashtable<Integer, Sound.SoundEffect> soundAssignments;
	
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
		Sound.SoundEffect effect;

		synchronized (soundAssignments) {
			effect = soundAssignments.get(sampleId);
		}			
		
		if (effect == null) {
			System.err.println("Unable to get sound id: "+ sampleId);
		} else {
			synchronized (effect) {

				effect.loaded = true;
				effect.notifyAll();
			}
		}
	}
	
	public void setSoundAssignments(Hashtable<Integer, Sound.SoundEffect> soundAssignments){
		this.soundAssignments = soundAssignments;
	}
}
