/*
 * Caches game sounds by their remapped file name and loads each one from the app's raw resources
 * on first request. Clips shorter than 5000 ms become SoundPool-backed SoundEffect objects, and
 * longer ones keep a MediaPlayer as LongSound. Static flags read from shared preferences decide
 * whether sounds, music and vibration run. One music track is remembered and restarted by
 * ensureMusicPlaying whenever its conditions hold. Hooks registered with Director record the
 * playing sounds before a render pause and resume them afterwards.
 */
package com.welronix.hearts_demobuynow;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Sound {
	/**
	 * Keyed by the remapped file name rather than the requested name. It also serves as the lock
	 * for loading and for the sound and music switches.
	 */
	private static Hashtable<String, Sound> soundTable = new Hashtable<String, Sound>();
	private static boolean masterSoundsEnabled = false;
	private static boolean vibrateEnabled = true;
	private static boolean musicEnabled = true;
	
	/**
	 * Checked by play() in both subclasses and by vibrate() with no argument. Sounds that are
	 * already playing keep playing.
	 */
	public static boolean preventNewSoundsAndVibration;
	
	private static LayoutDictionary soundNames;
	
	private static Sound music;
	private static boolean playingMusic;
	
	/**
	 * Holds the sounds that pauseAllSounds found playing, so resume restarts only those and not
	 * sounds that were already stopped.
	 */
	private static Vector<Sound> resumeOnResume;

	public static void pauseAllSounds(){
		resumeOnResume = getPlayingSounds();
		if(resumeOnResume != null){
			for(int i = 0; i < resumeOnResume.size(); i++){
				Sound sound = resumeOnResume.elementAt(i);
				sound.pause();
			}
		}
	}
	
	public static void resumeAllSounds(){
		if(resumeOnResume != null){
			for(int i = 0; i < resumeOnResume.size(); i++){
				Sound sound = resumeOnResume.elementAt(i);
				sound.resume();
			}
		}
		// Cleared so that a second resume without a new pause does nothing.
		resumeOnResume = null;
	}
	
	static {
    	Preferences prefs = Preferences.getSharedPreferences();
    	prefs.setDefault("soundVolume", 0.8);
    	prefs.setDefault("musicVolume", 1);
    	
    	// The stored keys record "disabled", so each flag is the negation of its key.
    	masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
    	vibrateEnabled = !prefs.getBoolean("vibrateDisabled");
    	musicEnabled = !prefs.getBoolean("musicDisabled");
		
		// The map that getSoundNamed uses to translate a requested name into a file name.
		soundNames = Layout.getUniversalFileMap();
		
		Director.runBeforeRenderPause(new Runnable() {
			public void run() {
				pauseAllSounds();
			}
		});
		
		Director.runBeforeRenderResume(new Runnable() {
			public void run() {
				resumeAllSounds();
			}
		});
	}
	
	protected Sound(String name) {
		soundName = name;
	}
	
	/**
	 * Returns the cached Sound for the remapped name, or builds one. A name missing from the map
	 * leaves finalName null, and Hashtable.get(null) throws NullPointerException. A file name with
	 * no '.' makes substring throw. A missing raw resource throws RuntimeException. A load failure
	 * only logs and returns null without caching, so a later call tries again.
	 */
	public static Sound getSoundNamed(String tempName){
		synchronized (soundTable) {
			String finalName = (String) soundNames.get(tempName);
			Sound sound = soundTable.get(finalName);
			if (sound == null) {
				String uniqueName = finalName.substring(0, finalName.lastIndexOf('.'));
				
				ConcreteApplication app = ConcreteApplication.getConcreteApplication();
				Context context = app.getApplicationContext();
				Resources resources = context.getResources();
				int resId = resources.getIdentifier(uniqueName, "raw", app.getPackage());
				if (resId == 0) {
					throw new RuntimeException("Couldn't find sound file named "+tempName+" was looking for remapped resource named "+finalName);
				}
				try {
					// If create returns null, getDuration throws and the catch below leaves sound
					// null. The player is only probed for length and is released when the clip is
					// short.
					MediaPlayer player = MediaPlayer.create(context, resId);
					int duration = player.getDuration();

					// For example, a 1200 ms clip becomes a SoundEffect loaded lazily into the
					// pool, and a 90000 ms track keeps this player as a LongSound.
					if (duration < 5000) {
						player.release();
						sound = new SoundEffect(finalName, duration);
					} else {
						sound = new LongSound(finalName, player);
					}

					soundTable.put(finalName, sound);	
				} catch (Exception e) {
					System.err.println("Error loading sound "+finalName);
					e.printStackTrace();
				}

			}

			return sound;
		}
	}
	
	/**
	 * Turning sounds off stops every cached sound, music included. Turning them on restarts only
	 * the music. The preference is written only when the value changes, but the system-wide class
	 * is told on every call.
	 */
	public static void setSoundsEnabled(boolean enabled) {
		if (enabled != masterSoundsEnabled) {
			synchronized (soundTable) {
				// Set before ensureMusicPlaying, because LongSound.play ignores the call while
				// masterSoundsEnabled is false.
				masterSoundsEnabled = enabled;
				if (!enabled) {
					Enumeration<Sound> enumeration = soundTable.elements();
					while (enumeration.hasMoreElements()) {
						Sound sound = enumeration.nextElement();
						sound.stop();
					}
				} else {
					ensureMusicPlaying();
				}
			}
			Preferences.getSharedPreferences().set("soundDisabled", !enabled);
		}
		
		// Pass the setting on to the system-wide sound class
		com.welronix.system.Sound.setSoundsEnabled(enabled);
	}
	
	public static boolean getSoundsEnabled() {
		return masterSoundsEnabled;
	}
	
	private static Vibrator vibrator;
	/**
	 * Uses a default of 400 ms. The overload below checks only vibrateEnabled.
	 */
	public static void vibrate() {
		if (!preventNewSoundsAndVibration) {
			vibrate(400);
		}
	}
	
	public static void vibrate(int milliseconds) {
		if (vibrateEnabled) {
			// The Vibrator service is looked up once and then reused.
			if (vibrator == null) {
				vibrator = (Vibrator)ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(milliseconds);
		}
	}
	
	public static boolean getVibrateEnabled() {
		return vibrateEnabled;
	}
	/**
	 * Unlike the sound and music setters, this one writes the preference even when the value is
	 * unchanged.
	 */
	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
		Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
	}
	
	/**
	 * Returns a new Vector that is empty when nothing plays. Paused sounds are left out because
	 * isPlaying is false while paused in both subclasses.
	 */
	public static Vector<Sound> getPlayingSounds() {
		Vector<Sound> playing = new Vector<Sound>();
		Enumeration<Sound> enumeration = soundTable.elements();
		while (enumeration.hasMoreElements()) {
			Sound sound = enumeration.nextElement();
			if (sound.isPlaying()) {
				playing.addElement(sound);
			}
		}
		return playing;
	}
	
	protected float getPlayVolume() {
		return 1.0f;
	}
	
	/**
	 * SoundEffect maps this value onto SoundPool's priority when it plays.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public boolean getLoops() {
		return loops;
	}
	
	public void setLoops(boolean b) {
		this.loops = b;
	}
	
	public void load() {
		
	}
	
	public abstract void play();
	public abstract void stop();
	public abstract boolean isPlaying();
	public abstract boolean isPaused();
	public abstract void pause();
	public abstract void resume();
	public abstract float getDuration();
	
	protected abstract void resetVolume();
	
	public String toString() {
		return soundName;
	}

	public static boolean getMusicEnabled() {
		return musicEnabled;
	}
	
	/**
	 * Music starts only when a track is set, playMusic has been requested, music is enabled and
	 * the track is not already playing. It is always forced to loop.
	 */
	public static void ensureMusicPlaying(){
		if(music != null && playingMusic && musicEnabled && !music.isPlaying()) {
			music.setLoops(true);
			music.play();
		}
	}

	/**
	 * Disabling stops the track but keeps both music and playingMusic, so enabling again restarts
	 * the same track.
	 */
	public static void setMusicEnabled(boolean enabled) {
		if (enabled != musicEnabled) {
			synchronized (soundTable) {
				musicEnabled = enabled;
				if (enabled) {
					ensureMusicPlaying();
				} else {
					if (music != null) {
						music.stop();
					}
				}
			}
			Preferences.getSharedPreferences().set("musicDisabled", !enabled);
		}
	}
	
	/**
	 * If the same track is requested again, nothing changes. A track that failed to load (null)
	 * stops and clears the current one. A null filename stops and clears music.
	 */
	public static void setMusic(String filename) {
		if(filename != null){
			Sound track = Sound.getSoundNamed(filename);

			if(track != music) {
				if(track == null) {
					music.stop();
					music = null;
				}
				
				music = track;
				
				ensureMusicPlaying();
			}
		} else {
			if(music != null){
				music.stop();
				music = null;
			}
		}
	}
	
	public void play(int priority, boolean loop, Listener listener){
		setLoops(loop);
		play();
	}
	
	public void play(int priority){
		play();
	}
	
	/**
	 * Returns the first playing sound other than the music, in the Hashtable's unordered
	 * enumeration, or null.
	 */
	public static Sound getCurrentlyPlayingSound(){
		for(Sound curSound : Sound.getPlayingSounds()){
			if(curSound != music){
				return curSound;
			}
		}
		return null;
	}
	
	public static void playMusic(){
		// Records the request, so later calls to the sound and music switches know they should
		// restart the track.
		playingMusic = true;
		ensureMusicPlaying();
	}
	
	public static void stopMusic(){
		playingMusic = false;
		if(music != null){
			music.stop();
		}
	}
	
	public interface Listener {
		public void soundStopped(Sound sound);
	}

	protected boolean loops;
	protected int priority;
	protected String soundName;
	
	
	/**
	 * Wraps a MediaPlayer that is kept for the whole life of the sound. Each play starts from
	 * position 0.
	 */
	private static class LongSound extends Sound {
		private boolean paused;
		private MediaPlayer player;
		
		protected LongSound(String name, MediaPlayer player) {
			super(name);
			this.player = player;
		}
		
		public void play() {
			if (!preventNewSoundsAndVibration && masterSoundsEnabled) {
				float vol = getPlayVolume();
				try {
					player.setVolume(vol, vol);
					player.seekTo(0);
					player.setLooping(getLoops());
					player.start();
				}catch(IllegalStateException e) {
					System.out.println("Failed to play sound: " + soundName);
					e.printStackTrace();
				}
			}
		}

		/**
		 * MediaPlayer must be prepared again after stop before it can start, so prepare is called
		 * straight away. That lets the next play just seek and start.
		 */
		public void stop() {
			try {
				paused = false;
				player.stop();
				player.prepare();
			}catch(Exception e) {
				System.out.println("Failed to stop sound: " + soundName);
				e.printStackTrace();
			}
		}

		public void pause() {
			try {
				player.pause();
				paused = true;
			}catch(IllegalStateException e) {
				System.out.println("Failed to pause sound: " + soundName);
				e.printStackTrace();
			}
		}
		
		/**
		 * The player restarts only if it was paused by pause() and sounds are enabled. The paused
		 * flag is cleared either way.
		 */
		public void resume() {
			if(masterSoundsEnabled) {
				try {
					if (paused) {
						player.start();
					}
				}catch(IllegalStateException e) {
					System.out.println("Failed to resume sound: " + soundName);
					e.printStackTrace();
				}
			}
			paused = false;
		}
		
		public boolean isPlaying() {
			return player.isPlaying();
		}
		
		public boolean isPaused(){
			return paused;
		}
		
		public float getDuration() {
			return player.getDuration();
		}
		
		protected void resetVolume() {
			float vol = getPlayVolume();
			if (this == music) {
				vol *= 1.0f;
			}
			player.setVolume(vol, vol);
		}
	}
	
	/**
	 * One SoundPool is shared by every effect. soundAssignments maps sample ids to effects for the
	 * load listener. streamAssignments maps stream ids to the effect that last used them.
	 */
	static class SoundEffect extends Sound {
		/**
		 * -1 means not yet loaded into the pool. For playingStream, -1 means there is no active
		 * stream.
		 */
		int soundID = -1;
		long startTime;
		long pauseTime;

		int playingStream = -1;
		private static SoundPool pool;
		private static Hashtable<Integer, SoundEffect> soundAssignments;
		private static Hashtable<Integer, SoundEffect> streamAssignments;
		
		private static Method setOnLoadCompleteListener;
		
		static {
			try {
				/**
				 * setOnLoadCompleteListener is looked up by reflection because it is missing
				 * on older platforms. If it isn't found, the value stays null and playback
				 * retries until the sound is ready instead.
				 */
				setOnLoadCompleteListener = SoundPool.class.getMethod("setOnLoadCompleteListener", 
						Class.forName("android.media.SoundPool$OnLoadCompleteListener"));
			}catch(Throwable e) {
				System.err.println("Sound: On load complete listener not available (expected on < 2.2). Using wait workaround.");
			}
		}
		
		
		int duration;
		private boolean paused;
		boolean loaded;

		protected SoundEffect(String name, int duration) {
			super(name);
			this.duration = duration;
		}
		
		/**
		 * Loads lazily, which may block until the pool reports the load as complete. Priorities
		 * are inverted because a larger SoundPool priority wins. Priority 0 becomes 2147483647,
		 * priority 10 becomes 2147483637, and any negative value gets the maximum. A loop value of
		 * -1 repeats forever and 0 plays once.
		 */
		public void play() {
			if (!preventNewSoundsAndVibration && masterSoundsEnabled) {
				
				if (!loaded) {
					load();
				}
				
				float vol = getPlayVolume();

				int remappedPriority;
				if (priority < 0) {
					remappedPriority = Integer.MAX_VALUE;
				} else {
					remappedPriority = Integer.MAX_VALUE - priority;
				}
				playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1);
                
                // Without a load listener, pool.play returns 0 until the sample is ready, so
                // playback retries every 15 ms. Interrupts are swallowed.
                if(setOnLoadCompleteListener == null){
                    while(playingStream == 0){                    	
                    	try {
	                        Thread.sleep(15);
						} catch (InterruptedException exception) {

						}
	                    playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1);
                    }
                }
                
				// SoundPool gives no end-of-playback callback, so isPlaying estimates the end from
				// this time and the duration.
				startTime = System.currentTimeMillis();

				// If another effect still holds this stream id, its stream is dropped so it no
				// longer reports itself as playing.
				SoundEffect oldEffect = streamAssignments.get(playingStream);
				if (oldEffect != this && oldEffect != null) {
					oldEffect.playingStream = -1;
				}
				streamAssignments.put(playingStream, this);
			}
		}

		public void stop() {
			if (isPlaying() || isPaused()) {
				pool.stop(playingStream);
			}
			playingStream = -1;
			paused = false;
		}

		/**
		 * A non-looping effect counts as finished once the clock passes its start time plus its
		 * duration. For example, a start of 1000 with duration 800 reads false from 1800, and
		 * playingStream is reset.
		 */
		@Override
		public boolean isPlaying() {
			if (paused || playingStream == -1) {
				return false;
			}
			if (!loops && System.currentTimeMillis() >= startTime + duration) {
				playingStream = -1;
				return false;
			}
			return true;
		}
		
		/**
		 * Clears a stale paused flag when the stream has been dropped, for example after another
		 * effect took the stream id.
		 */
		public boolean isPaused(){
			boolean result = false;
			if(paused){
				if(playingStream == -1){
					paused = false;
				}else{
					result = true;
				}
			}
			return result;
		}

		public void pause() {
			if (isPlaying()) {
				pool.pause(playingStream);
				pauseTime = System.currentTimeMillis();
				paused = true;
			}
		}
		
		/**
		 * Moves startTime forward by the paused span. Paused at 1500 and resumed at 2500, a start
		 * of 1000 becomes 2000, so the estimated end moves from 1800 to 2800.
		 */
		public void resume() {
			if (paused) {
				if (playingStream != -1) {
					paused = false;
					pool.resume(playingStream);
					startTime += System.currentTimeMillis() - pauseTime;
				} 	
			}
			
		}

		/**
		 * Converts milliseconds to seconds, so 1200 becomes 1.2.
		 */
		public float getDuration() {
			return duration * 0.001f;
		}

		/**
		 * Synchronized because wait() needs this object's monitor, and the listener calls
		 * notifyAll on the same object. The first load creates the shared pool with 5 streams. The
		 * listener class is instantiated by name, and only when the reflected method exists.
		 */
		public synchronized void load() {
			if (soundID == -1) {
				ConcreteApplication app = ConcreteApplication.getConcreteApplication();
				Context context = app.getApplicationContext();
				if (pool == null) {
					pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					soundAssignments = new Hashtable<Integer, SoundEffect>();
					streamAssignments = new Hashtable<Integer, SoundEffect>();

					if(setOnLoadCompleteListener != null){
						try{
							Class clazz = Class.forName("com.welronix.hearts_demobuynow.SoundLoadListener");
							SoundLoadListenerInterface listener = (SoundLoadListenerInterface)clazz.newInstance();
							listener.setSoundAssignments(soundAssignments);
							
							setOnLoadCompleteListener.invoke(pool, listener);
						}catch(ClassNotFoundException e){
							e.printStackTrace();
						}catch(IllegalAccessException e){
							e.printStackTrace();
						}catch(InstantiationException e){
							e.printStackTrace();
						}catch(IllegalArgumentException e){
							e.printStackTrace();
						}catch(InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
				
				String uniqueName = soundName.substring(0, soundName.lastIndexOf('.'));
				// The put happens while the lock is held, so a listener callback looking up this
				// sample id waits until the mapping exists.
				synchronized(soundAssignments) {
					soundID = pool.load(context, context.getResources().getIdentifier(uniqueName, "raw", app.getPackage()), 1);
					soundAssignments.put(soundID, this);
				}
				
				// When a listener exists, load returns only after it sets loaded. Otherwise the
				// sound is marked loaded at once, and play's retry loop waits instead.
				if(setOnLoadCompleteListener != null){
					// Wait until the load listener marks this sound as loaded
					while(!loaded){
						try {
							wait();
						}
						catch(InterruptedException e){
						}
					}
				}else{
					loaded = true;
				}
			}

		}

		/**
		 * Only an active or paused stream has a stream id to adjust.
		 */
		protected void resetVolume() {
			
			if(isPlaying() || isPaused()){
				float vol = getPlayVolume();
				if (this == music) {
					vol *= 1.0f;
				}
				pool.setVolume(playingStream, vol, vol);
			}
		}
		
		/**
		 * Lets load hand over the assignments table through the interface instead of naming the
		 * listener class directly.
		 */
		interface SoundLoadListenerInterface {
			public void setSoundAssignments(Hashtable<Integer, SoundEffect> soundAssignments);
		}
	}
}
