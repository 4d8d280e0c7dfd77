/*
 * Base fragment that wires up an optional styled header: a title, a line under it, left and right
 * text buttons and a progress bar. Each of these is looked up by id and themed only when the
 * layout contains it. onViewCreated finds and colours these views, then applies header and
 * back-button visibility from the protected flags, so subclasses must set those flags before the
 * view is created. While resumed, each instance listens for local broadcasts that either fetch a
 * page and push it into the container or go back, and the nested utility class sends those
 * broadcasts.
 */
package com.evrara.apm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.base.BaseFragment;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.support.AnimationHelper;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.page.APMServicesPage;
import com.evrara.apmservices.utils.Translations;

/**
 * Extend this fragment with your own if you want to use the styling provided in this SDK.
 *
 * It's an extension of BaseFragment; if this one does not suit your needs, you can extend directly from BaseFragment.
 *
 *
 * example of usage :
 *
 * <pre class="prettyprint">
 * <!-- This is the xml of a fragment showing hello world and extending APMFragment -->
 *
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;
 * &lt;LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"
 * android:layout_width="match_parent"
 * android:layout_height="match_parent"
 * android:gravity="center_vertical"
 * android:orientation="vertical"
 * android:paddingLeft="20dp"
 * android:paddingRight="20dp" &gt;
 *
 * &lt;TextView
 * android:id="@+id/TextViewTitle"
 * style="@style/ApmTextViewBigTitle" /&gt;
 *
 * &lt;ImageView
 * android:id="@+id/ImageViewLine"
 * style="@style/ApmImageViewLine" /&gt;
 *
 * &lt;LinearLayout
 * android:id="@+id/APMViewHeader"
 * style="@style/ApmFragmentFooter" &gt;
 *
 * &lt;TextView
 * android:id="@+id/ImageViewSubHeaderLeft"
 * style="@style/ApmTextViewIconBig"/&gt;
 *
 * &lt;ProgressBar
 * android:id="@+id/SubHeaderProgressBar"
 * style="@style/ApmProgressBar"
 * android:indeterminate="true"/&gt;
 *
 * &lt;View
 * android:layout_width="0px"
 * android:layout_weight="1"
 * android:layout_height="1px"/&gt;
 *
 * &lt;TextView
 * android:id="@+id/ImageViewSubHeaderRight"
 * style="@style/ApmTextViewIconBig"/&gt;
 *
 * &lt;/LinearLayout&gt;
 *
 * &lt;View
 * android:layout_width="1px"
 * android:layout_weight="2"
 * android:layout_height="0px"/&gt;
 *
 * &lt;TextView
 * style="@style/ApmLabelBig"
 * android:text="Hello World!"/&gt;
 *
 * &lt;/LinearLayout&gt;
 * </pre>
 *
 * Views handled by this fragment when present in the layout:
 *
 * TextViewTitle --> title
 * ImageViewLine --> line under the title
 * APMViewHeader --> header holding the left and right buttons and the progress bar. If you change left and/or right icon, you will have to handle it yourself
 */
public abstract class APMFragment extends BaseFragment{

    /**
     * Read only by updateHeaderVisibility during onViewCreated and passed on to pages opened from
     * here, so changing it later does not touch an existing header view.
     */
    protected boolean headerVisible = true;

    /**
     * When true, the left button is shown only if the container holds more than one fragment; this
     * takes precedence over showBackManually.
     */
    protected boolean showBackAutomatically = true;

    // if true, will be able to show the back button
    protected boolean showBackManually = false;

    // becomes false once the fragment has been resumed
    protected boolean firstLaunch = true;

    /**
     * OnButtonLeftClickedListener is called when you click on the left (back) button.
     */
    public interface OnButtonLeftClickedListener{
        void apmOnButtonLeftClicked();
    }
    /**
     * A listener set here replaces the default left-click behaviour of going back in the
     * container.
     */
    public void setOnButtonLeftClickedListener(OnButtonLeftClickedListener listener){
        leftButtonListener = listener;
    }

    /**
     * OnButtonRightClickedListener is called when you click on the right button.
     */

    public interface OnButtonRightClickedListener{
        void apmOnButtonRightClicked();
    }
    public void setOnButtonRightClickedListener(OnButtonRightClickedListener listener){
        rightButtonListener = listener;
    }

    /**
     * A null left listener means a left click goes back in the container; a null right listener
     * means a right click does nothing.
     */
    private OnButtonLeftClickedListener    leftButtonListener;
    private OnButtonRightClickedListener rightButtonListener;

    /**
     * These stay null when the layout lacks the matching ids, which is why most uses check for
     * null first.
     */
    private TextView          leftButton;
    private TextView         rightButton;
    private ProgressBar       progressBar;
    private View headerView;
    private ImageView lineView;

    private TextView titleView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.APMViewHeader);
        initTitle(view);

        lineView = (ImageView) view.findViewById(R.id.ImageViewLine);
        if (lineView != null) {
            lineView.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_TITLE_BOTTOM_LINE_COLOR));
        }

        // The left button is a TextView whose label is a localized string, not an image.
        leftButton = (TextView) view.findViewById(R.id.ImageViewSubHeaderLeft);
        if (leftButton != null) {
            leftButton.setText(Translations.getInstance().getLocalizedString("APMHeaderIconArrowLeft"));
            leftButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_TITLE_LEFT_COLOR));

            // The fragment itself receives the clicks (routed in onClick below) and the touches of
            // both header buttons.
            leftButton.setOnClickListener(this);
            leftButton.setOnTouchListener(this);
        }

        rightButton = (TextView) view.findViewById(R.id.ImageViewSubHeaderRight);
        if (rightButton != null) {
            rightButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_TITLE_RIGHT_COLOR));

            rightButton.setOnClickListener(this);
            rightButton.setOnTouchListener(this);
        }

        progressBar  = (ProgressBar) view.findViewById(R.id.SubHeaderProgressBar);
        if (progressBar != null) {
            // mutate() gives this bar its own drawable state, so the colour filter does not tint
            // other progress bars that share the same drawable.
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND), PorterDuff.Mode.SRC_IN);
        }

        // Visibility is applied once here, after all header views are found; later flag changes
        // take effect only when a new view is created.
        updateLeftButtonVisibility();
        updateHeaderVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on the first resume so subclasses can tell later resumes apart from the first
        // one.
        firstLaunch = false;

        // The receiver is registered only between onResume and onPause, so a paused fragment
        // ignores these broadcasts; getView() must already exist at this point.
        IntentFilter filter = new IntentFilter(APMFragmentLocalBroadCastUtils.ACTION_SHOW_PAGE);
        filter.addAction(APMFragmentLocalBroadCastUtils.ACTION_BACK);

        LocalBroadcastManager.getInstance(getView().getContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the same receiver instance registered in onResume, keeping the two calls
        // paired.
        LocalBroadcastManager.getInstance(getView().getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * receiver that loads and shows a page, or goes back in the container
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Show-page intents carry the page id as an int extra, as set by
                // APMFragmentLocalBroadCastUtils.showPage.
                if (intent.getAction().equals(APMFragmentLocalBroadCastUtils.ACTION_SHOW_PAGE) && intent.getExtras().get(APMFragmentLocalBroadCastUtils.EXTRA_PAGE) != null) {
                    getPageAndPushAboutFragment(intent.getExtras().getInt(APMFragmentLocalBroadCastUtils.EXTRA_PAGE));
                } else if (intent.getAction().equals(APMFragmentLocalBroadCastUtils.ACTION_BACK)) {
                    goBackInContainer();
                }
            }
        }
    };

    /**
     * Click on a view implemented from OnClickListener, if you override this method, don't forget
     * to call super if the clicked view is not from APMFragment.
     *
     * @param v View clicked.
     */
    @Override
    public void onClick(View v) {
        // Views are matched by id; clicks on any other view are passed to BaseFragment's onClick.
        if (leftButton != null && v.getId() == leftButton.getId()){
            handleLeftButtonClick();
        } else if(rightButton != null && v.getId() == rightButton.getId()) {
            handleRightButtonClick();
        } else {
            super.onClick(v);
        }
    }

    private void handleLeftButtonClick(){
        if (leftButtonListener != null){
            leftButtonListener.apmOnButtonLeftClicked();
        } else {
            goBackInContainer();
        }
    }

    private void handleRightButtonClick(){
        if (rightButtonListener != null){
            rightButtonListener.apmOnButtonRightClicked();
        }
    }

    /**
     * Only stores the flag; the header view changes on the next onViewCreated, and pages pushed
     * from this fragment inherit the value.
     */
    public void showHeader(boolean visible) {
        headerVisible = visible;
    }

    private void updateHeaderVisibility() {
        if (headerView != null) {
            if (headerVisible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds and styles the title view; until it finds a TextViewTitle, updateTitle has no effect.
     */
    public void initTitle(View view) {
        titleView = (TextView) view.findViewById(R.id.TextViewTitle);
        if (titleView != null) {
            BadgeManagerImpl.styleTitle(titleView);
        }
    }

    /**
     * A null title clears the text instead of passing null to the view.
     */
    public void updateTitle(String title) {
        if (titleView != null) {
            if (title!= null) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    }

    /**
     * With the automatic mode and a container of size 1 the button is GONE; with size 2 it is
     * VISIBLE. Without a container, the visibility set in the layout is kept. showBackManually is
     * consulted only when the automatic mode is off.
     */
    private void updateLeftButtonVisibility() {
        if (leftButton != null) {
            if (showBackAutomatically) {
                APMContainerFragment container = getContainerFragment();
                if (container != null) {
                    if (container.getSize() > 1) {
                        leftButton.setVisibility(View.VISIBLE);
                    } else {
                        leftButton.setVisibility(View.GONE);
                    }
                }
            } else if(showBackManually) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    public void showProgress(){
        // Skips the call when the bar is already visible, so the slide-in is not replayed; the
        // animation needs an activity.
        if (progressBar != null && getActivity() != null && progressBar.getVisibility() != View.VISIBLE) {
            AnimationHelper.slideInFromRight(getActivity(), progressBar, null);
        }
    }

    public void hideProgress(){
        if (progressBar != null && getActivity() != null && progressBar.getVisibility() != View.INVISIBLE) {
            // The bar is set to INVISIBLE only when the slide-out ends, so it keeps its space in
            // the header.
            AnimationHelper.slideOutToRight(getActivity(), progressBar, new APMAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Shows progress and requests the page asynchronously. On success it pushes an about fragment
     * carrying headerVisible into the container; on failure it shows the API error dialog. Results
     * that arrive after the fragment is detached or hidden are ignored, and the progress bar is
     * then left as it was.
     */
    public void getPageAndPushAboutFragment(int page) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            showProgress();
            APMServicesPage.page(page, new APMPageListener() {
                @Override
                public void pageSuccess(APMPages pages) {
                    if (isAttached() && isVisible()) {
                        hideProgress();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            FragmentNavigator.showAbout(getContainerFragment(), pages, headerVisible);
                        }
                    }
                }

                @Override
                public void failure(APMException exception) {
                    if (isAttached() && isVisible()) {
                        hideProgress();
                        BaseDialog.showApiError(getActivity(), exception);
                    }
                }
            });
        }
    }

    public boolean isShowBackAutomatically() {
        return showBackAutomatically;
    }

    /**
     * Takes effect on the next onViewCreated, through updateLeftButtonVisibility.
     */
    public void setShowBackAutomatically(boolean showBack) {
        this.showBackAutomatically = showBack;
    }

    public boolean isShowBackManually() {
        return showBackManually;
    }

    public void setShowBackManually(boolean showBack) {
        this.showBackManually = showBack;
    }

    /**
     * Unlike the other header methods, this one uses rightButton without a null check, so it must
     * be called after onViewCreated on a layout that has ImageViewSubHeaderRight. textSize is in
     * pixels, and a disabled button is INVISIBLE, so it keeps its space.
     */
    public void showRight(boolean isEnabled, int textSize, String name){
        if (isEnabled) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            rightButton.setText(name);
        }
        else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the app-local broadcasts that the receiver above handles; every APMFragment resumed at
     * that moment reacts to them.
     */
    public static class APMFragmentLocalBroadCastUtils{
        final private static String ACTION_SHOW_PAGE = "apm.broadcast.receiver.action.show.page";
        final private static String ACTION_BACK      = "apm.broadcast.receiver.action.back";

        final private static String EXTRA_PAGE = "page";

        /**
         * For example, showPage(context, 3) makes each resumed APMFragment call
         * getPageAndPushAboutFragment(3).
         */
        static public void showPage(Context context, int pageId) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PAGE, pageId);
            intent.setAction(ACTION_SHOW_PAGE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        static public void back(Context context) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BACK);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
