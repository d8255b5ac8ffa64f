/*
 * Process-wide Application state. At start it replaces the SERIF typeface with a bundled font and
 * configures the shared ImageLoader. Its fields hold the last advertisement and company entities
 * handed to the setters, so any screen holding this Application can read them back. Those fields
 * stay null until set. A one-second timer pair sets and clears the public wasInBackground flag.
 */
package com.zentenia;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.entity.Company_Entity;
import com.zentenia.utility.TypefaceUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Timer;
import java.util.TimerTask;

public class UILApplication extends Application {

	/**
	 * Window between starting and stopping the transition timer. If stopActivityTransitionTimer
	 * runs within 1000 ms of startActivityTransitionTimer, wasInBackground never becomes true.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1000;
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Becomes true only when the timer task fires, and is reset to false by
	 * stopActivityTransitionTimer.
	 */
	public boolean wasInBackground;
	
	/**
	 * Each of these four slots holds one entity set by its matching setter and returned unchanged
	 * by its getter.
	 */
	private Advertisement_Entity personaladvertisement_Entity = null;
	private Advertisement_Entity specialofferadvertisement_Entity = null;
	private Advertisement_Entity marketadvertisement_Entity = null;
	private Advertisement_Entity myadvertisement_Entity = null;

	private Company_Entity company_Entity = null;
	
	

	@Override
	public void onCreate() {

		// Adding Font
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/AXTMANAL.TTF");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		}

		// The font override runs before super.onCreate. The image loader is initialised after it,
		// so it is ready before any activity asks ImageLoader.getInstance() to display images.
		super.onCreate();

		initImageLoader(getApplicationContext());
	}
	
	public Advertisement_Entity getPersonalAdvertisement_Entity() {
		return personaladvertisement_Entity;
	}

	public void setPersonalAdvertisement_Entity(Advertisement_Entity personaladvertisement_Entity) {
		this.personaladvertisement_Entity = personaladvertisement_Entity;
	}
	
	public Advertisement_Entity getSpecialOfferAdvertisement_Entity() {
		return specialofferadvertisement_Entity;
	}

	public void setSpecialOfferAdvertisement_Entity(Advertisement_Entity specialofferadvertisement_Entity) {
		this.specialofferadvertisement_Entity = specialofferadvertisement_Entity;
	}
	
	public Advertisement_Entity getMarketAdvertisement_Entity() {
		return marketadvertisement_Entity;
	}

	public void setMarketAdvertisement_Entity(Advertisement_Entity marketadvertisement_Entity) {
		this.marketadvertisement_Entity = marketadvertisement_Entity;
	}
	
	public Advertisement_Entity getMyAdvertisement_Entity() {
		return myadvertisement_Entity;
	}

	public void setMyAdvertisement_Entity(Advertisement_Entity myadvertisement_Entity) {
		this.myadvertisement_Entity = myadvertisement_Entity;
	}
	
	
	public Company_Entity getCompany_Entity() {
		return company_Entity;
	}

	public void setComapny_Entity(Company_Entity company_Entity) {
		this.company_Entity = company_Entity;
	}

	/**
	 * Static, so it can be called with any Context. It must run once before
	 * ImageLoader.getInstance() is used to display images.
	 */
	public static void initImageLoader(Context context) {
		// Memory cache gets one eighth of the app's memory class.
		ActivityManager am = (ActivityManager) context.getSystemService( ACTIVITY_SERVICE );
		final int memClass = am.getMemoryClass();
		// memClass is in megabytes, so the result is bytes. For example, memClass 64 gives 1048576
		// * 64 / 8 = 8388608 bytes, that is 8 MB.
		int memoryCacheSize = 1048576 * memClass / 8;
		
		// Loader threads run at NORM_PRIORITY - 2 = 3. Only one size of each image is kept in
		// memory. Disk cache files are named by the MD5 of the URI. LIFO order makes the most
		// recently requested image load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize( memoryCacheSize )
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	
	public void startActivityTransitionTimer() {
        // Each call builds a new Timer and task. After 1000 ms the task sets wasInBackground on
        // the Timer's own thread.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                UILApplication.this.wasInBackground = true;
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 
                                        MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        // The null checks let this be called before any start. The flag is cleared even if the
        // task has already fired.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    } 	
}
