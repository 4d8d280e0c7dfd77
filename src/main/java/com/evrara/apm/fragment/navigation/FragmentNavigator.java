/*
 * Static helpers that route the app's screens through an APMContainerFragment, keeping no state
 * between calls. Every public method except showDialog calls showHeader on any fragment it builds
 * and then sets that screen's data. Most screens use the fixed translate animation, while
 * showGifts, showHomeMsg, showMyAccount and showHowWorks take the animation from the caller.
 * showManageGenerosity and showRegister clear the container's child fragments first, using the
 * fade animation. showDialog works on a FragmentManager directly instead of a container.
 */
package com.evrara.apm.fragment.navigation;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrara.apm.fragment.APMAboutFragment;
import com.evrara.apm.fragment.APMBurnFragment;
import com.evrara.apm.fragment.APMBurnsFragment;
import com.evrara.apm.fragment.APMChangePasswordFragment;
import com.evrara.apm.fragment.APMContainerFragment;
import com.evrara.apm.fragment.APMEarnsFragment;
import com.evrara.apm.fragment.APMEditAccountFragment;
import com.evrara.apm.fragment.APMEditGenerosityFragment;
import com.evrara.apm.fragment.APMForgetPasswordFragment;
import com.evrara.apm.fragment.APMFragment;
import com.evrara.apm.fragment.APMGiftFragment;
import com.evrara.apm.fragment.APMGiftsFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMLoginFragment;
import com.evrara.apm.fragment.APMManageGenerosityFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.fragment.APMStatusFragment;
import com.evrara.apm.fragment.APMUnsubscribeFragment;
import com.evrara.apm.fragment.howworks.HowWorksFragment;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.utils.howworks.HowWorksManager;

/**
 * Builds each screen fragment, applies its options, and places it in the container with one of
 * the container's transition animations. Apart from showRegister, a null container is not checked.
 */
public class FragmentNavigator {
	
	/**
	 * The dialog's simple class name serves as its tag, so an earlier dialog of the same class is
	 * removed in the same transaction as the new one is shown. The transaction is put on the back
	 * stack, so popping the stack removes the dialog again.
	 */
	public static void showDialog(FragmentManager fm, DialogFragment dialog) {
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		
		Fragment previous = fm.findFragmentByTag(dialog.getClass().getSimpleName());
		if (previous != null) {
			fragmentTransaction.remove(previous);
		}
		
		fragmentTransaction.addToBackStack(null);
		
		// Any exception from show, such as the IllegalStateException thrown when committing after
		// the activity's state is saved, is printed and swallowed, so the caller is not told the
		// dialog did not appear.
		try {
			
			dialog.show(fragmentTransaction, dialog.getClass().getSimpleName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showAbout(APMContainerFragment containerFragment, APMPages pages, boolean showHeader) {
		
		APMAboutFragment f = new APMAboutFragment();
		f.showHeader(showHeader);
		// setPages runs before the replace, so the about screen holds its pages by the time the
		// container receives it.
		f.setPages(pages);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showBurn(APMContainerFragment containerFragment, APMBurn burn, boolean showHeader) {
		
		APMBurnFragment f = new APMBurnFragment();
		f.showHeader(showHeader);
		// The burn is passed on unchecked, null included.
		f.setBurn(burn);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showBurns(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMBurnsFragment f = new APMBurnsFragment();
		f.showHeader(showHeader);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showChangePassword(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMChangePasswordFragment f = new APMChangePasswordFragment();
		f.showHeader(showHeader);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showEarns(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMEarnsFragment f = new APMEarnsFragment();
		f.showHeader(showHeader);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showEditAccount(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMEditAccountFragment f = new APMEditAccountFragment();
		f.showHeader(showHeader);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showEditGenerosity(APMContainerFragment containerFragment, APMGenerosity generosity, boolean showHeader) {
		
		APMEditGenerosityFragment f = new APMEditGenerosityFragment();
		f.showHeader(showHeader);
		f.setGenerosity(generosity);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showForgetPassword(APMContainerFragment containerFragment, String email, boolean showHeader) {
		
		APMForgetPasswordFragment f = new APMForgetPasswordFragment();
		f.showHeader(showHeader);
		// The email is passed on as given, null included; showLogin and showRegister handle email
		// the same way.
		f.setEmail(email);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showGift(APMContainerFragment containerFragment, APMGift gift, APMBurn burn, boolean showHeader) {
		
		APMGiftFragment f = new APMGiftFragment();
		f.showHeader(showHeader);
		f.setGift(gift);
		f.setBurn(burn);
		
		// fromHistory is derived only from whether a burn was given. For example, showGift(c,
		// gift, burn, true) sets true, while showGift(c, gift, null, true) sets false.
		if (burn != null) {
			f.setFromHistory(true);
		} else {
			f.setFromHistory(false);
		}
		
		replaceWithTranslate(containerFragment, f);
		
	}
	
	/**
	 * The caller picks the animation here, unlike the screens replaced with the translate animation.
	 */
	public static void showGifts(APMContainerFragment containerFragment, int animation, boolean showHeader) {
		
		APMGiftsFragment f = new APMGiftsFragment();
		f.showHeader(showHeader);
		
		containerFragment.replaceChildFragment(f, animation);
	}
	
	/**
	 * Unlike showGifts and showMyAccount, this method takes showHeader before animation, so check
	 * the argument order when calling it.
	 */
	public static void showHomeMsg(APMContainerFragment containerFragment, boolean showHeader, int animation) {
		
		APMHomeMsgFragment f = new APMHomeMsgFragment();
		f.showHeader(showHeader);
		
		containerFragment.replaceChildFragment(f, animation);
	}
	
	public static void showLogin(APMContainerFragment containerFragment, String email, boolean showHeader) {
		
		APMLoginFragment f = new APMLoginFragment();
		f.showHeader(showHeader);
		f.setEmail(email);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showManageGenerosity(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMManageGenerosityFragment f = new APMManageGenerosityFragment();
		f.showHeader(showHeader);
		
		// The whole stack is cleared, with the fade animation, before this screen is placed.
		containerFragment.clearAllChildFragment(APMContainerFragment.FADE_ANIMATION);
		
		// Both the clear and this replace use the fade animation, unlike the translate animation
		// used by most screens.
		replaceWithFade(containerFragment, f);
	}
	
	public static void showMyAccount(APMContainerFragment containerFragment, int animation, boolean showHeader) {
		
		// Only a null result from backToFragmentByClass leads to a new account screen. With a
		// non-null result nothing is built, so showHeader and animation have no effect.
		if (containerFragment.backToFragmentByClass(APMMyAccountFragment.class) == null) {
			
			APMMyAccountFragment f = new APMMyAccountFragment();
			f.showHeader(showHeader);
			
			containerFragment.replaceChildFragment(f, animation);
		}
	}
	
	public static void showUnsubscribe(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMUnsubscribeFragment f = new APMUnsubscribeFragment();
		f.showHeader(showHeader);
		
		replaceWithTranslate(containerFragment, f);
	}
	
	public static void showRegister(APMContainerFragment containerFragment, String email, String firstname, boolean showHeader) {
		
		APMRegisterFragment f = new APMRegisterFragment();
		f.showHeader(showHeader);
		f.setEmail(email);
		f.setFirstname(firstname);
		
		// Only this method accepts a null container; the fragment is then built but never shown.
		// It adds with the fade animation rather than replacing.
		if (containerFragment != null) {
			containerFragment.clearAllChildFragment(APMContainerFragment.FADE_ANIMATION);
			containerFragment.addChildFragment(f, APMContainerFragment.FADE_ANIMATION);
		}
	}
	
	public static void showHowWorks(APMContainerFragment containerFragment, boolean firstTime, boolean showHeader, boolean showBackManually, int animation) {
		
		// firstTime chooses which list HowWorksManager returns, and it also turns on the progress
		// display.
		APMListHowWorks works = HowWorksManager.getInstance().getHowWorksForTarget(firstTime);
		
		// A null or empty list means nothing is built or placed, so the call quietly does nothing.
		if (works != null && works.size() > 0) {
			
			HowWorksFragment f = new HowWorksFragment();
			// Automatic back is always off here; only the manual back option comes from the
			// caller.
			f.setShowBackAutomatically(false);
			f.setShowBackManually(showBackManually);
			f.showHeader(showHeader);
			f.setWorks(works);
			f.setShowProgress(firstTime);
			
			containerFragment.replaceChildFragment(f, animation);
			
		}
	}
	
	public static void showStatus(APMContainerFragment containerFragment, boolean showHeader) {
		
		APMStatusFragment f = new APMStatusFragment();
		f.showHeader(showHeader);
		
		// The translate animation is fixed here, the same as replaceWithTranslate.
		containerFragment.replaceChildFragment(f, APMContainerFragment.TRANSLATE_ANIMATION);
	}
	
	/**
	 * Replaces the current screen, with the translate animation.
	 */
	private static void replaceWithTranslate(APMContainerFragment containerFragment, APMFragment apmFragment) {
		
		containerFragment.replaceChildFragment(apmFragment, APMContainerFragment.TRANSLATE_ANIMATION);
	}
	
	/**
	 * Replaces the current screen, with the fade animation.
	 */
	private static void replaceWithFade(APMContainerFragment containerFragment, APMFragment apmFragment) {
		
		containerFragment.replaceChildFragment(apmFragment, APMContainerFragment.FADE_ANIMATION);
	}
}
