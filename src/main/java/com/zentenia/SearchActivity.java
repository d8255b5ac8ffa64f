/*
 * Hosts a stack of fragments in one container, starting with Search. addFragment hides the current
 * top and adds the new fragment. Back removes the top and shows the one below, or hands Back to
 * HomeActivity.home at the root. The public static SFragmentStack is the only record of that
 * order, and any code can reach it.
 */
package com.zentenia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zentenia.fragments.Search;

import java.util.Stack;

public class SearchActivity extends FragmentActivity {

	/**
	 * Static and rebuilt in every onCreate, so a new instance drops the previous stack.
	 */
	public static Stack<Fragment> SFragmentStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before addFragment, which peeks it.
		SFragmentStack = new Stack<Fragment>();

		setContentView(R.layout.fragmentstackctivity);

		addFragment(new Search(), FragmentTransaction.TRANSIT_NONE);
	}

	public void addFragment(Fragment fragment, int transition) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment beneath is hidden, not removed, so that Back can show it again.
		if (!SFragmentStack.isEmpty())
			ft.hide(SFragmentStack.peek());
		// Stack.push returns its argument, so the same fragment is both added to the container and
		// recorded on top.
		ft.add(R.id.simple_fragment, SFragmentStack.push(fragment));
		ft.setTransition(transition);
		// Lets the commit go through after the state is saved instead of throwing.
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
		if(SFragmentStack.size() > 1)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			ft.remove(SFragmentStack.pop());

			// At least one fragment remains here, because the size was above one before the pop.
			Fragment shownFragment = SFragmentStack.peek();
			if (shownFragment != null) {
				ft.show(shownFragment);
			}
			// Called directly on the revealed fragment, so Search re-reads the user's status.
			shownFragment.onResume();
			ft.commitAllowingStateLoss();
		} else {
			HomeActivity.home.onBackPressed();
		}
	}
}
