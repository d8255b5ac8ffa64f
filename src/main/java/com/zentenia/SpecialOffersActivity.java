/*
 * A stack-of-fragments host rooted at SpecialOffer_Advs, with its order kept in the static
 * SOFragmentStack. addFragment hides the top and adds the new fragment. Back removes the top and
 * shows the one beneath without calling its onResume; at the root, Back goes to HomeActivity.home.
 */
package com.zentenia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zentenia.fragments.SpecialOffer_Advs;

import java.util.Stack;

public class SpecialOffersActivity extends FragmentActivity {

	/**
	 * Static and rebuilt in every onCreate, so a new instance drops the previous stack.
	 */
	public static Stack<Fragment> SOFragmentStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentstackctivity);

		// Created after setContentView but before addFragment, which reads it. Each onCreate
		// replaces any earlier stack.
		SOFragmentStack = new Stack<Fragment>();

		addFragment(new SpecialOffer_Advs(), FragmentTransaction.TRANSIT_NONE);
	}

	public void addFragment(Fragment fragment, int transition) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment beneath is hidden, not removed, so that Back can show it again.
		if (!SOFragmentStack.isEmpty())
			ft.hide(SOFragmentStack.peek());
		// push returns the fragment it is given, so the same object is added to
		// R.id.simple_fragment.
		ft.add(R.id.simple_fragment, SOFragmentStack.push(fragment));
		ft.setTransition(transition);
		// Commits even after the state is saved, rather than throwing.
		ft.commitAllowingStateLoss();
	}

	// Instance state is deliberately not saved
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onBackPressed()
	{
		// The root fragment is never popped. Back is passed on to HomeActivity.home instead.
		if(SOFragmentStack.size() > 1)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Removing the fragment, rather than hiding it, lets the popped fragment be torn down.
			ft.remove(SOFragmentStack.pop());

			// At least one fragment is left, because the size exceeded one before the pop.
			Fragment shownFragment = SOFragmentStack.peek();
			if (shownFragment != null) {
				ft.show(shownFragment);
			}
			ft.commitAllowingStateLoss();
		} else {
			HomeActivity.home.onBackPressed();
		}
	}
}
