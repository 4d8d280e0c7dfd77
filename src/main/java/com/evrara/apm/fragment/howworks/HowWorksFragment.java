/*
 * Shows a list of how-it-works entries as swipeable pages, with a row of dot indicators and a
 * title that follows the current page. Callers pass the list with setWorks, and optionally
 * setShowProgress, before the view is created; onCreateView then builds the pager. Each page is a
 * detail fragment chosen by entry type through the inner pager adapter. The page-change listener
 * keeps the dots and the title in step with the visible page.
 */
package com.evrara.apm.fragment.howworks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.fragment.APMFragment;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.howworks.APMHowWorks;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.SdkPreferences;

public class HowWorksFragment extends APMFragment {
    protected ViewPager pager;
    private LinearLayout indicators;

    /**
     * Read by setupPager, the page listener and the adapter; its size and order define the pages.
     */
    private APMListHowWorks works;
    /**
     * When true, creating the view sets the how-works flag in SdkPreferences.
     */
    private boolean showProgress;

    public HowWorksFragment() {
    }

    public void setWorks(APMListHowWorks works) {
        this.works = works;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public boolean onBackPressed() {
        // Nothing
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_howworks, container, false);
        initTitle(view);

        pager = view.findViewById(R.id.ViewPager);
        indicators = view.findViewById(R.id.LinearLayoutRound);
        if(showProgress)
            SdkPreferences.getInstance().setHowWorks(true);

        setupPager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the size broadcast each time the page resumes, using the pager's context; the
        // pager already exists because onCreateView runs before onResume.
        BigBadgeDialogFragment.Broadcasts.sendSizeHigh(pager.getContext());
    }

    private void setupPager() {
        // A null or empty list means no title, no dots and no adapter, so the pager stays blank.
        if(works != null && works.size() > 0) {
            updateTitle(works.get(0).getLabel()); // label

            // Dots are built only for two or more pages; a single page hides the row.
            if(works.size() > 1) {
                indicators.setVisibility(View.VISIBLE);
                // Clears dots left from an earlier build so that the dot count equals
                // works.size().
                indicators.removeAllViews();

                // Size, margins, radius and both colors come from the badge theme; they are read
                // once and shared by every dot.
                APMBadgeManager manager = APMImpl.sharedInstanceBadgeManagerPrivate();
                int indicatorsSize = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SIZE);
                int indicatorsRadius = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_RADIUS);
                int indicatorsMarginH = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_H);
                int indicatorsMarginV = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_V);
                int indicatorSelectedColor = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SELECTED_COLOR);
                int indicatorColor = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_COLOR);

                for(int i=0; i<works.size(); i++) {
                    // Each dot inflates a layout that holds a selected image and an unselected
                    // one; both get the same radius and differ only in color.
                    View round = View.inflate(getActivity(), R.layout.apm_l_round, null);
                    CommonUtils.setRoundedBackground(round.findViewById(R.id.ImageViewRoundViolet), 0, 0, indicatorsRadius, indicatorSelectedColor);
                    CommonUtils.setRoundedBackground(round.findViewById(R.id.ImageViewRoundGrey), 0, 0, indicatorsRadius, indicatorColor);

                    // Example: a size of 12 with margins 4 horizontal and 2 vertical gives a
                    // centered 12x12 dot with 8 between neighbours.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorsSize, indicatorsSize);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(indicatorsMarginH, indicatorsMarginV, indicatorsMarginH, indicatorsMarginV);
                    round.setLayoutParams(params);
                    indicators.addView(round);
                }
                // Marks the first dot, which matches the pager's starting page 0.
                selectIndicator(0);
            } else {
                indicators.setVisibility(View.GONE);
            }

            // Uses the child fragment manager, so the pages belong to this fragment; the state
            // adapter may destroy off-screen pages and rebuild them later through getItem.
            pager.setAdapter(new HowWorksPagerAdapter(getChildFragmentManager()));
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Keeps the dots and the title in line with the page the user lands on; the scroll
                // callbacks are left empty.
                public void onPageSelected(int position) {
                    selectIndicator(position);
                    APMHowWorks work = works.get(position);
                    updateTitle(work.getLabel()); // label
                }
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    /**
     * Shows the selected image only in the dot at position and hides it in all the others.
     * Example: with three dots and position 1, dot 1 shows its selected color, and dots 0 and 2
     * show only the unselected one. INVISIBLE keeps the size of each dot.
     */
    private void selectIndicator(int position) {
        if(indicators != null) {
            for(int i=0; i<indicators.getChildCount(); i++) {
                ViewGroup indicator = (ViewGroup) indicators.getChildAt(i);
                if(position == i)
                    indicator.findViewById(R.id.ImageViewRoundViolet).setVisibility(View.VISIBLE);
                else
                    indicator.findViewById(R.id.ImageViewRoundViolet).setVisibility(View.INVISIBLE);
            }
        }
    }

    public class HowWorksPagerAdapter extends FragmentStatePagerAdapter {

        public HowWorksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The entry and its fragment share the position index; setHowWorks runs before the
            // fragment is added, so the fragment's onCreate can read the entry.
            APMHowWorks work = works.get(position);
            HowWorksDetailFragment fragment = createFragment(work);
            fragment.setHowWorks(work);
            return fragment;
        }

        private HowWorksDetailFragment createFragment(APMHowWorks work) {
            HowWorksDetailFragment fragment;
            // A null type, or any value other than actions or gifts, falls through to the web
            // page.
            if(work.getType() != null && work.getType().intValue() == APMServicesConfig.APM_HOW_WORKS_TYPE_ACTIONS) {
                fragment = new ActionsFragment(); // Actions
            }
            else if(work.getType() != null && work.getType().intValue() == APMServicesConfig.APM_HOW_WORKS_TYPE_GIFTS) {
                fragment = new GiftsFragment(); // Gifts
            }
            else {
                fragment = new WebViewFragment(); // HTML Content
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows works directly.
            return works.size();
        }

    }

}
