package com.evrara.apm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrara.apm.R;
import com.evrara.apm.fragment.base.BaseFragment;
import com.evrara.apm.fragment.model.CodeLabel;

import java.util.ArrayList;

/**
 * Hosts a stack of child fragments. fragmentEntries mirrors that stack with the newest at index 0,
 * each entry holding its commit id and tag.
 */
public class APMContainerFragment extends BaseFragment {
	/**
	 * Codes for applyAnimation. NO_ANIMATION and any unknown value leave the transaction's default
	 * animations.
	 */
	public static final int NO_ANIMATION = 0;
	public static final int TRANSLATE_ANIMATION = 1;
	public static final int FADE_ANIMATION = 2;
	public static final int NO_ANIMATION_ENTER_TRANSLATE_ANIMATION_EXIT = 3;

	// Listener for the child back stack changes.
	private FragmentManager.OnBackStackChangedListener backStackListener;

	// Initial fragment when displaying it.
	private APMFragment initialFragment;

	// Stack of fragment entries.
	private final ArrayList<CodeLabel> fragmentEntries = new ArrayList<CodeLabel>();

	// ====================================================================
	// === ACCESSORS
	// ====================================================================

	/**
	 * Set the initial fragment (null == not initialize).
	 */
	public void setInitialFragment(APMFragment p_initialFragment) {
		initialFragment = p_initialFragment;
	}

	/**
	 * Set a custom listener when the back stack change.
	 */
	public void setOnBackChangeListener(FragmentManager.OnBackStackChangedListener p_onBackChangeListener) {
		backStackListener = p_onBackChangeListener;
	}

	// ====================================================================
	// === METHODS
	// ====================================================================

	/**
	 * Basic Fragment method override.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add the user listener for the back stack change.
		if (backStackListener != null) {
			// Registered only if set before onCreate; setting it later has no effect.
			getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
		}

		// Set the initial fragment when the activity create it.
		if (initialFragment != null) {
			// Likewise, the initial fragment must be set before onCreate.
			addChildFragmentToFirst(initialFragment, APMContainerFragment.NO_ANIMATION);
		}
	}

	/**
	 * Basic Fragment method override.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.apm_f_container, container, false);
	}

	/**
	 * Get the size of container's stack.
	 */
	public int getSize() {
		return fragmentEntries.size();
	}

	/**
	 * This function override the back click and handle it via the container. If
	 * there are some fragment pushed on the stack, it will revert to the
	 * previous, otherwise it returns false so the caller handles it.
	 */
	@Override
	public boolean onBackPressed() {
		// With a single entry the host handles back, for example by closing. With zero entries the
		// method still returns true.
		if (fragmentEntries.size() == 1) {
			return false;
		}

		// Try to let the child manage back click first.
		APMFragment currentFragment = getCurrentFragment();
		boolean childHandleBackClick = false;
		if (currentFragment != null) {
			childHandleBackClick = currentFragment.onBackPressed();
		}

		// Child didn't handle it, we have to do it ourselves.
		if (childHandleBackClick == false) {
			// popBackStack runs asynchronously, but the entry list is trimmed right away.
			getChildFragmentManager().popBackStack();
			if (fragmentEntries.size() > 0) {
				fragmentEntries.remove(0);
			}
		}

		// See comment on description of the function.
		return true;
	}

	/**
	 * Replace the current view with a new fragment
	 */
	public void replaceChildFragment(APMFragment fragment, int animation) {
		// The tag is the class name plus the current depth, for example "APMEarnsFragment2" with
		// two entries, so the same class can appear more than once.
		String tag = fragment.getClass().getSimpleName() + fragmentEntries.size();
		int transactionId;

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		applyAnimation(ft, animation);
		ft.addToBackStack(null);
		ft.replace(R.id.FragmentContainer, fragment, tag);
		// commit returns a back stack id only when addToBackStack was called, otherwise a negative
		// number. That id is what backToFragmentByClass pops to.
		transactionId = ft.commit();

		CodeLabel entry = new CodeLabel(transactionId, tag);
		fragmentEntries.add(0, entry);
	}

	/**
	 * Display a new fragment on the top.
	 */
	public void addChildFragment(APMFragment fragment, int animation) {
		String tag = fragment.getClass().getSimpleName() + fragmentEntries.size();
		int transactionId;

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		applyAnimation(ft, animation);
		// The first fragment is not added to the back stack.
		if (fragmentEntries.size() > 0) {
			ft.addToBackStack(null);
		}
		ft.add(R.id.FragmentContainer, fragment, tag);
		transactionId = ft.commit();
		CodeLabel entry = new CodeLabel(transactionId, tag);
		fragmentEntries.add(0, entry);
	}

	public void addChildFragmentToFirst(APMFragment fragment, int animation) {
		// After clearing, the depth is 0, so the new fragment becomes an unstacked base.
		clearAllChildFragment(animation);
		addChildFragment(fragment, animation);
	}

	/**
	 * Get the current top fragment
	 */
	public APMFragment getCurrentFragment() {
		APMFragment result = null;

		if (fragmentEntries.size() > 0) {
			// Get the current fragment for the back press.
			result = (APMFragment) getChildFragmentManager().findFragmentByTag(fragmentEntries.get(0).getLabel());
		}

		return result;
	}

	/**
	 * Remove all the fragments.
	 */
	public void clearAllChildFragment(int animation) {
		// The count is captured first because the loop shrinks the list; it always removes index
		// 0, the top.
		int count = fragmentEntries.size();
		for (int i = 0; i < count; i++) {
			Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentEntries.get(0).getLabel());
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			applyAnimation(transaction, animation);
			transaction.remove(fragment);
			transaction.commit();
			fragmentEntries.remove(0);
		}
	}

	/**
	 * This function will find the first fragment of the given class on the
	 * stack and pop all fragments before it.
	 */
	public Fragment backToFragmentByClass(Class p_class) {
		Fragment fragment;
		int i;

		fragment = null;
		for (i = 0; i < fragmentEntries.size(); i++) {
			fragment = getChildFragmentManager().findFragmentByTag(fragmentEntries.get(i).getLabel());
			// Searching from the top down, so the match nearest the top wins.
			if (fragment != null && p_class.isInstance(fragment)) {
				break;
			}
			fragment = null;
		}

		// If we found the fragment in the stack, we pop all fragment
		// before this one.
		if (fragment != null) {
			// Flag 0 pops down to the found transaction but keeps it. A base committed without the
			// back stack has a negative id, so the entry just above it is popped instead, inclusive.
			// Only on success are the i entries above it dropped; otherwise the list is left as is.
			int code = fragmentEntries.get(i).getCode();
			if (code >= 0 ? getChildFragmentManager().popBackStackImmediate(code, 0)
					: i > 0 && getChildFragmentManager().popBackStackImmediate(fragmentEntries.get(i - 1).getCode(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
				// Clean the fragment container stack.
				for (int j = 0; j < i; j++) {
					fragmentEntries.remove(0);
				}
			}
		}

		return fragment;
	}

	/**
	 * Apply animation to FragmentTransaction.
	 */
	private void applyAnimation(FragmentTransaction ft, int animation) {
		// Resource order is enter, exit, pop-enter, pop-exit.
		if (animation == TRANSLATE_ANIMATION) {
			ft.setCustomAnimations(R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
		} else if (animation == FADE_ANIMATION) {
			ft.setCustomAnimations(R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
		} else if (animation == NO_ANIMATION_ENTER_TRANSLATE_ANIMATION_EXIT) {
			ft.setCustomAnimations(R.anim.apm_fade_in, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
		}
	}
}
