package com.zentenia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zentenia.fragments.Personal_Categories;

import java.util.Stack;

public class PersonalActivity extends FragmentActivity {

	/**
	 * Static and rebuilt in every onCreate, so a new instance drops the previous stack.
	 */
	public static Stack<Fragment> PFragmentStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentstackctivity);
		
		PFragmentStack = new Stack<Fragment>();
		
		addFragment(new Personal_Categories(), FragmentTransaction.TRANSIT_NONE);
	}
	
	public void addFragment(Fragment fragment, int transition) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// push returns its argument, so the top of the stack is always the fragment being shown.
		// The fragment beneath is hidden, not removed, so that Back can show it again.
		if (!PFragmentStack.isEmpty())
			ft.hide(PFragmentStack.peek());
		ft.add(R.id.simple_fragment, PFragmentStack.push(fragment));
		ft.setTransition(transition);
		// State loss is allowed because onSaveInstanceState stores nothing.
		ft.commitAllowingStateLoss();
	}
	   
	   // Instance state is deliberately not saved
	   @Override
       public void onSaveInstanceState(Bundle savedInstanceState) {
       }
	   
	   @Override
	   public void onResume() {
		   super.onResume();
	   }
   
	   @Override
		public void onBackPressed()
		{	
			// The root fragment is never popped. Back is passed on to HomeActivity.home instead.
			if(PFragmentStack.size() > 1)
			{
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				
				ft.remove(PFragmentStack.pop());
					
				Fragment shownFragment = PFragmentStack.peek();
				if (shownFragment != null) {
					ft.show(shownFragment);
				}
				ft.commitAllowingStateLoss();
			} else {
				HomeActivity.home.onBackPressed();
			}
		}
}
