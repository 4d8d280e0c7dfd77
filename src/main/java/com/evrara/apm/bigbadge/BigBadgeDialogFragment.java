/*
 * Shows the big badge as a themed full-screen dialog with an animated badge view, a close label,
 * an admin-only logout label and a child container that shows a screen chosen by the mode.
 * Creation dismisses at once when the shared APMImpl instance has no m_dialog. Otherwise the view
 * is built, the container is committed, and the show animation is posted to the handler. While the
 * fragment is resumed, local broadcasts from the nested Broadcasts helper enlarge, shrink or close
 * the badge. Every close goes through closeAnimated, and the dialog is dismissed only after the
 * badge's out animation ends.
 */
package com.evrara.apm.bigbadge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.APMContainerFragment;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.fragments.FragmentCompat;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMOnBadgeBigListener;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.views.APMBadge;
import com.evrara.apm.views.apm.APMBadgeBig;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.howworks.HowWorksManager;
import com.evrara.apmservices.utils.walkthrough.WalkthroughManager;

public class BigBadgeDialogFragment extends BaseDialogFragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Lets other code drive this dialog without a reference to it. Each method sends an intent
     * carrying only an action through the app-local broadcast manager, and the receiver registered
     * in onResume acts on it.
     */
    public static class Broadcasts
    {
        public static void sendSizeHigh(Context context)
        {
            sendAction(context, APM_BROADCAST_RECEIVER_ACTION_SIZE_HIGH_BIGBADGE);
        }

        public static void sendSizeNormal(Context context)
        {
            sendAction(context, APM_BROADCAST_RECEIVER_ACTION_SIZE_NORMAL_BIGBADGE);
        }

        public static void sendClose(Context context)
        {
            sendAction(context, APM_BROADCAST_RECEIVER_ACTION_CLOSE_BIGBADGE);
        }

        private static void sendAction(Context context, String action)
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * These action strings must match both the filter built in onResume and the checks in
     * bigBadgeReceiver; they are private, so only Broadcasts can send them.
     */
    private static final String APM_BROADCAST_RECEIVER_ACTION_SIZE_HIGH_BIGBADGE   = "apm.broadcast.receiver.action.size_high.bigbadge";
    private static final String APM_BROADCAST_RECEIVER_ACTION_SIZE_NORMAL_BIGBADGE = "apm.broadcast.receiver.action.size_normal.bigbadge";
    private static final String APM_BROADCAST_RECEIVER_ACTION_CLOSE_BIGBADGE        = "apm.broadcast.receiver.action.close.bigbadge";

    public APMContainerFragment containerFragment;

    /**
     * Selects the screen runModeAction opens: 1 is registration, 2 to 10 need a connected user,
     * and 12 needs the how-works theme flag. Any other value opens nothing from the chain.
     */
    private int m_iMode = 1;
    private View m_vBackground;
    private APMBadgeBig m_badgeBig;
    private TextView m_close;
    private TextView m_logout;
    private RelativeLayout m_fragmentContainer;
    /**
     * Built in the constructor, so it is bound to the looper of the constructing thread; it defers
     * the show animation and the close sequence to a later pass of that looper.
     */
    private final Handler handler;
    /**
     * Set by closeAnimated and never reset, so a fragment instance animates closed at most once.
     */
    private boolean closing = false;
    /**
     * -1 means no press is being timed; it is set on each ACTION_DOWN on the background and reset
     * after the diagnostics run.
     */
    private long touchDownTime = -1;

    public BigBadgeDialogFragment() {
        super();

        // call handler
        handler = new Handler();
    }


    // handles the big badge size and close broadcasts
    private BroadcastReceiver bigBadgeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and an action outside the three known ones
            // also does nothing, since the chain has no final else.
            if(intent!=null && intent.getAction()!=null){
                // enlarge the big badge
                if(intent.getAction().equals(APM_BROADCAST_RECEIVER_ACTION_SIZE_HIGH_BIGBADGE))
                    enlargeBadge();
                    // back to normal size
                else if(intent.getAction().equals(APM_BROADCAST_RECEIVER_ACTION_SIZE_NORMAL_BIGBADGE))
                    shrinkBadge();
                    // close the dialog
                else if(intent.getAction().equals(APM_BROADCAST_RECEIVER_ACTION_CLOSE_BIGBADGE))
                    closeDialog();
            }
        }
    };

    /**
     * Only stores the mode; it takes effect at the next runModeAction call, which showBadge makes
     * after the view is created.
     */
    public void setMode(int iMode) {
        m_iMode = iMode;

    }

    /**
     * Optional; onDismiss calls it before handing the dismissal to the superclass.
     */
    private DismissListener mOnDismissListener;

    // dialog dismiss callback
    public void setDismissListener(DismissListener onDismissListener)
    {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Runs after the base onCreate, so this fade-dialog style replaces the base style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.APMThemeFadeDialog);

        // can't open dialog if activity is not visible
        if (APMImpl.sharedInstancePrivate().m_dialog == null)
        {
            // The return skips the opening callback, so no onBadgeBigOpening is reported for a
            // dialog dismissed here.
            dismiss();
            return;
        }

        // analytics
        APMOnBadgeBigListener listener = APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (listener != null)
            listener.onBadgeBigOpening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, and onResume, onStop, onClick and the animations read
        // those fields, so all of them assume this method has already run.
        View view = inflater.inflate(R.layout.apm_d_sdk_connection, container, false);

        // The dialog or its window may be absent, so the soft-input mode is set only when both
        // exist; pan mode shifts the window to keep the focused field visible.
        if(this.getDialog() != null && this.getDialog().getWindow() != null)
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        m_vBackground = view.findViewById(R.id.ViewBackground);
        m_vBackground.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BACKGROUND_COLOR));
        // The background is both a click target, which closes the dialog, and a touch target,
        // which times long presses.
        m_vBackground.setOnClickListener(this);
        m_vBackground.setOnTouchListener(this);

        m_badgeBig = (APMBadgeBig)view.findViewById(R.id.APMBadgeBig);

        m_fragmentContainer = (RelativeLayout)view.findViewById(R.id.RelativeLayoutFragment);
        // Pads the container by the theme's stroke width on every side; for example, a width of 6
        // gives a 6-pixel inset all round.
        int strokeWidth = APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE);
        m_fragmentContainer.setPadding(strokeWidth,strokeWidth,strokeWidth,strokeWidth);

        m_close = (TextView)view.findViewById(R.id.ImageViewClose);
        m_close.setText(Translations.getInstance().getLocalizedString("APMBigBadgeIconClose"));
        m_close.setTextColor(SdkCompat.getColorCompat(getContext(), android.R.color.white));
        m_close.setOnClickListener(this);
        m_close.setOnTouchListener(this);

        m_logout = (TextView)view.findViewById(R.id.ImageViewLogout);
        m_logout.setText(Translations.getInstance().getLocalizedString("APMBigBadgeIconLogout"));
        m_logout.setTextColor(SdkCompat.getColorCompat(getContext(), android.R.color.white));
        m_logout.setOnClickListener(this);
        m_logout.setOnTouchListener(this);

        // Logout visibility is checked only once, here, when the view is built.
        updateLogoutVisibility();

        // setup fragments container
        this.containerFragment = new APMContainerFragment();
        // The container starts empty, and runModeAction later pushes the mode's screen into it.
        // This fragment is registered as its back-change listener.
        this.containerFragment.setInitialFragment(null);
        this.containerFragment.setOnBackChangeListener(this);
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(m_fragmentContainer.getId(), this.containerFragment);
        // Below API 24 the transaction is committed asynchronously. From API 24 it is committed
        // synchronously through FragmentCompat, so the container is attached before this method
        // returns; if that throws, an ordinary commit is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            fragmentTransaction.commit();
        else {
            try {
                FragmentCompat.commitNow(fragmentTransaction);
            } catch (Throwable t) {
                t.printStackTrace();
                fragmentTransaction.commit();
            }
        }

        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bConsumed = false;
                // The back key is handled once per press, on key-up with no repeat. The container
                // first tries to handle it, and only when the container does not consume it is the
                // dialog closed with animation. The key is then reported consumed, so the dialog's
                // default cancel does not run. If there is no container, false is returned.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                        if (containerFragment != null) {
                            bConsumed = containerFragment.onBackPressed();
                            if (!bConsumed) {
                                closeDialog();
                                bConsumed = true;
                            }
                        }
                    }
                }
                return bConsumed;
            }
        });
        // start the show animation once the dialog is on screen
        handler.post(new Runnable() {
            @Override
            public void run() {
                showBadge();
            }
        });
        return  view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // register receiver to update
        IntentFilter filter = new IntentFilter(APM_BROADCAST_RECEIVER_ACTION_SIZE_HIGH_BIGBADGE);
        filter.addAction(APM_BROADCAST_RECEIVER_ACTION_SIZE_NORMAL_BIGBADGE);
        filter.addAction(APM_BROADCAST_RECEIVER_ACTION_CLOSE_BIGBADGE);

        // The receiver is registered here and removed in onStop, so broadcasts act on the dialog
        // only between those two calls.
        LocalBroadcastManager.getInstance(m_vBackground.getContext()).registerReceiver(
            bigBadgeReceiver,
            filter
        );
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister receiver to update
        LocalBroadcastManager.getInstance(m_vBackground.getContext()).unregisterReceiver(bigBadgeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the shared m_dialog reference that onCreate checks, then reports the close to the
        // big-badge listener if one is set.
        APMImpl.sharedInstancePrivate(getActivity()).m_dialog = null;

        // analytics
        APMOnBadgeBigListener listener = APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (listener != null)
            listener.onBadgeBigClosed();
    }

    /**
     * Used by the close label, a background tap, the back key and the close broadcast.
     * dismissAllowingStateLoss avoids an exception if the animation ends after the activity state
     * has been saved.
     */
    private void closeDialog() {
        // animate close
        closeAnimated(new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                dismissAllowingStateLoss();
            }
        });
    }


    /**
     * Only the first call does anything; later calls return at once, and their listener is never
     * called. The posted work fires the closing callback and puts any existing small badge into
     * idle. It then fades the background out with duration 400 and animates the big badge out,
     * calling the listener when that out animation ends.
     */
    public void closeAnimated(final APMAnimationListener listener){
        // begin closing
        if(closing)
            return;
        closing = true;

        // post transition
        handler.post(new Runnable() {
            @Override
            public void run() {
                // analytics
                APMOnBadgeBigListener onBadgeBigListener = APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
                if (onBadgeBigListener != null)
                    onBadgeBigListener.onBadgeBigClosing();

                // idle animation
                APMBadge badge = APMPublic.sharedInstancePrivate().getExistingBadge();
                if (badge != null)
                    badge.onIdle();

                // animate hiding badge
                APMAnimationsUtils.animateHideWithAlpha(BigBadgeDialogFragment.this.m_vBackground, true, 400, null);
                BigBadgeDialogFragment.this.m_badgeBig.animateOut(new APMAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        if (listener != null)
                            listener.onAnimationEnd();
                    }
                });
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The dismiss listener runs before the superclass's own dismissal handling.
        if (mOnDismissListener != null)
            mOnDismissListener.OnDismiss();

        super.onDismiss(dialog);
    }

    /**
     * Runs from the post made in onCreateView. It closes the small badge if one exists, fades the
     * background in and animates the big badge in. It opens the mode's screen only if the activity
     * is reported visible; otherwise the container stays empty.
     */
    private void showBadge() {

        // close the existing badge
        APMBadge badge = APMImpl.sharedInstancePrivate().getExistingBadge();
        if (badge != null)
            badge.close();

        // animate showing big badge
        APMAnimationsUtils.animateShowWithAlpha(this.m_vBackground, true, 400, null);
        m_badgeBig.animateIn(null);

        if (APMImpl.sharedInstancePrivate().getActivityVisible()) {
            runModeAction();
        }

    }

    /**
     * Fires the opened callback, then walks the mode chain. Mode 1 opens registration prefilled
     * with the stored email and first name. Modes 2 to 10 open their screen only when a user
     * exists and is connected, and otherwise nothing opens. Modes 2 and 8 push my-account without
     * animation first and then their own screen. Mode 12 opens how-works only when its theme flag
     * is on and content exists.
     */
    public void runModeAction() {

        APMOnBadgeBigListener listener = APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (listener != null)
            listener.onBadgeBigOpened();
        // open big badge
        if (m_iMode == 1)
            FragmentNavigator.showRegister(containerFragment, APMImpl.sharedInstancePrivate(getActivity()).getUserEmail(), APMImpl.sharedInstancePrivate(getActivity()).getUserFirstname(), true);
        else if (m_iMode == 2 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected()) {
            FragmentNavigator.showMyAccount(containerFragment, APMContainerFragment.NO_ANIMATION, true);
            FragmentNavigator.showHomeMsg(containerFragment, true, APMContainerFragment.NO_ANIMATION_ENTER_TRANSLATE_ANIMATION_EXIT);
        }
        else if (m_iMode == 3 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showManageGenerosity(containerFragment, true);
        else if (m_iMode == 4 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showMyAccount(containerFragment, APMContainerFragment.FADE_ANIMATION, true);
        else if (m_iMode == 5 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showEditAccount(containerFragment, true);
        else if (m_iMode == 6 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showEarns(containerFragment, true);
        else if (m_iMode == 7 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showBurns(containerFragment, true);
        else if (m_iMode == 8 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
        {
            FragmentNavigator.showMyAccount(containerFragment, APMContainerFragment.NO_ANIMATION, true);
            FragmentNavigator.showGifts(containerFragment, APMContainerFragment.NO_ANIMATION_ENTER_TRANSLATE_ANIMATION_EXIT, true);
        }
        else if (m_iMode == 9 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showGifts(containerFragment, APMContainerFragment.FADE_ANIMATION, true);
        else if (m_iMode == 10 && APMServicesPublic.sharedInstance().getUser() != null &&APMServicesPublic.sharedInstance().getUser().isConnected())
            FragmentNavigator.showChangePassword(containerFragment, true);
        else if (m_iMode == 12 &&
                APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_FEATURE_HOW_WORKS_NOT_CONNECTED_ON_CLICK) &&
                HowWorksManager.getInstance().hasHowWorks(false))
            FragmentNavigator.showHowWorks(containerFragment, false, true, false, APMContainerFragment.FADE_ANIMATION);

        // This check does not depend on the mode: when the auto how-works flag is on and content
        // exists, how-works is requested after the mode's screen.
        if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_FEATURE_HOW_WORKS_AUTO)) {
            if (HowWorksManager.getInstance().hasHowWorks(true))
                FragmentNavigator.showHowWorks(containerFragment, true, true, false, APMContainerFragment.FADE_ANIMATION);
        }

        WalkthroughManager.getInstance().resetClearable();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. The close label and the background close with animation, the
        // logout label asks for confirmation, and any other view goes to the base handler, which
        // does nothing.
        if(v.getId()==this.m_close.getId() || v.getId()==this.m_vBackground.getId()) {
            closeDialog();
        }
        else if(v.getId()==this.m_logout.getId()) {
            AlertDialog.showAlertWithButtons(BigBadgeDialogFragment.this.getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonLogout"),
                    Translations.getInstance().getLocalizedString("APMCommonYes"), Translations.getInstance().getLocalizedString("APMCommonNo"), new AlertDialog.ButtonListener() {
                @Override
                public void onLeftClick(BaseDialog baseDialog) {
                    // Yes is the left button and logs out through the shared instance; No, the
                    // right button, leaves the dialog open.
                    APMImpl.sharedInstancePrivate(BigBadgeDialogFragment.this.getActivity()).userLogout(null);
                }

                @Override
                public void onRightClick(BaseDialog baseDialog) {

                }
            }, null, true);
        }
        else
            super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the background is timed, and its ACTION_DOWN returns early without the base fade;
        // every other view gets the base fade-on-down behaviour.
        if(v.getId()==this.m_vBackground.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis();

                // finger down
                return false;
            }
            // holding the background for more than 4 seconds runs the diagnostics
            if (event.getAction() == MotionEvent.ACTION_UP && touchDownTime != -1 && System.currentTimeMillis() - touchDownTime > 4000) {
                // Example: a down at t and an up at t+4500 runs the diagnostics and returns true,
                // which consumes the up, so the background click does not fire and the dialog
                // stays open. An up at t+3000 falls to the base handler, which returns false, and
                // the click closes the dialog.
                touchDownTime = -1;
                DiagnosticUtils.logVersionInfo(getActivity());
                return true;
            }
            return super.onTouch(v, event);
        }
        else {
            return super.onTouch(v, event);
        }
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * A user who is absent or not an admin gets GONE, which removes the label from the layout
     * rather than just hiding it.
     */
    private void updateLogoutVisibility() {
        APMUser user = APMServicesPublic.sharedInstance().getUser();

        if(user!=null && user.isAdmin())
            m_logout.setVisibility(View.VISIBLE);
        else
            m_logout.setVisibility(View.GONE);
    }

    //enlarge badge
    public void enlargeBadge(){
        // Both size methods pass no end listener; they are reached through the size broadcasts
        // handled by bigBadgeReceiver.
        this.m_badgeBig.showExpanded(null);
    }

    //reduce or shrink badge
    public void shrinkBadge(){
        this.m_badgeBig.collapse(null);
    }

    /**
     * Set through setDismissListener; OnDismiss is called on every onDismiss of this fragment.
     */
    public interface DismissListener
    {
             void OnDismiss();
    }
}
