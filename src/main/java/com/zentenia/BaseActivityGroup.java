/*
 * Base for the app's activity groups, tracking trips to the background through shared static flags
 * and the application's transition timer. On resume after a background period it starts a
 * CheckData sync, except on the sponsor screens. On pause it starts the timer unless C.blPhoto or
 * C.blView marks a planned external launch.
 */
package com.zentenia;

import android.app.ActivityGroup;
import android.os.Bundle;

public abstract class BaseActivityGroup extends ActivityGroup{
	protected static final String TAG = BaseActivityGroup.class.getName();
	public static boolean isAppWentToBg = false;
	public static boolean isWindowFocused = true;
	public static boolean isMenuOpened = false;
	public static boolean isBackPressed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		UILApplication myApp = (UILApplication) this.getApplication();
        if (myApp.wasInBackground){
        	if(!(this instanceof Sponsored || this instanceof SponsoredFirstTime))
        		new CheckData(this);
        }
        myApp.stopActivityTransitionTimer();
	}
	@Override
    public void onPause() {    
        super.onPause();
        if(!C.blPhoto && !C.blView)
        	((UILApplication) this.getApplication()).startActivityTransitionTimer();
    }
	

}
