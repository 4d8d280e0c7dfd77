/*
 * Shows a list of pages in a horizontal Gallery, with a row of dots under it and, when the theme
 * flag allows, an unsubscribe row. The caller must call setPages before the view is created,
 * because onCreateView builds the dots and the adapter from that list only once. When the user
 * selects a page, onItemSelected highlights the dot at that index and sets the title to the page's
 * label. A tap on the unsubscribe row goes to the listener if one is set, or else to
 * FragmentNavigator.showUnsubscribe. The dot size, margins, radius and colours come from theme
 * integers in the shared badge manager.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.PageAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

/**
 * The fragment which shows the about pages.
 *
 */
public class APMAboutFragment extends APMFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Page listener.
     *
     */
    public interface APMAboutFragmentListener {
        /**
         * Called when the unsubscribe row is tapped; with a listener set, the default navigation
         * to the unsubscribe screen is skipped.
         */
        public void unsubscribeClicked();
    }

    /**
     * Null means onClick falls back to FragmentNavigator.showUnsubscribe.
     */
    private APMAboutFragmentListener listener;

    public void setListener(APMAboutFragmentListener p_listener) {
        listener = p_listener;
    };

    // Data
    private APMPages pages;

    /**
     * Only read by showPages during onCreateView, so a later call does not refresh a gallery that
     * is already shown.
     */
    public void setPages(APMPages p_pages) {
        pages = p_pages;
    }

    // Views
    private LinearLayout indicatorContainer;
    /**
     * Created only when pages holds at least one item; otherwise it stays null and the gallery has
     * no adapter.
     */
    private PageAdapter pagesAdapter; // ADAPTER
    private Gallery gallery;
    private View unsubscribeLayout;
    /**
     * Looked up only when the unsubscribe feature flag is on; otherwise these fields stay null.
     */
    private TextView unsubscribeArrowLeft, unsubscribeText, unsubscribeArrowRight;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.apm_f_about, container, false);

        initTitle(root);

        gallery = (Gallery) root.findViewById(R.id.GalleryWeb);
        indicatorContainer = (LinearLayout) root.findViewById(R.id.LinearLayoutRound);

        // Unsubscribe button
        unsubscribeLayout = root.findViewById(R.id.LinearLayoutUnsubscribe);
        // The unsubscribe row is shown or hidden once per view creation, using the theme's boolean
        // flag.
        if (APMImpl.sharedInstanceBadgeManagerPrivate().getBool(APMTheme.APM_THEME_FEATURE_UNSUBSCRIBE)) {
            unsubscribeLayout.setVisibility(View.VISIBLE);
            unsubscribeArrowLeft = (TextView) root.findViewById(R.id.TextViewUnsubscribeArrowLeft);
            unsubscribeText = (TextView) root.findViewById(R.id.TextViewUnsubscribe);
            unsubscribeArrowRight = (TextView) root.findViewById(R.id.TextViewUnsubscribeArrowRight);
            unsubscribeArrowLeft.setText(Translations.getInstance().getLocalizedString("APMAboutIconArrowRight"));
            unsubscribeArrowRight.setText(Translations.getInstance().getLocalizedString("APMAboutIconArrowLeft"));
            BadgeManagerImpl.styleDialogTexts(unsubscribeArrowLeft, unsubscribeText, unsubscribeArrowRight);
            unsubscribeText.setText(Translations.getInstance().getLocalizedString("APMAboutButtonUnsubscribe"));
            // The fragment is both the click and the touch listener; onClick tells this row apart
            // from other views by comparing ids.
            unsubscribeLayout.setOnClickListener(this);
            unsubscribeLayout.setOnTouchListener(this);
        } else
            unsubscribeLayout.setVisibility(View.GONE);

        // Load
        showPages();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the indicator container's context, so it needs onCreateView to have run first.
        BigBadgeDialogFragment.Broadcasts.sendSizeHigh(indicatorContainer
                .getContext());
    }

    @Override
    public void onClick(View view) {
        // Any other view id goes to the superclass handler.
        if (view.getId() == unsubscribeLayout.getId()) {
            if (listener != null) {
                listener.unsubscribeClicked();
            } else
                FragmentNavigator.showUnsubscribe(this.getContainerFragment(), headerVisible);
        } else
            super.onClick(view);
    }

    /**
     * Shows the pages with their indicator.
     *
     */
    private void showPages() {
        // With null or empty pages nothing happens: the title is not changed, the indicator
        // container keeps its inflated visibility, and the gallery gets no adapter.
        if (pages != null && pages.size() > 0) {
            // Custom title
            updateTitle(pages.get(0).getLabel());

            // Indicator
            if (pages.size() > 1) {
                // Existing dots are removed first so that a rebuild does not add a second row of
                // them.
                indicatorContainer.setVisibility(View.VISIBLE);
                indicatorContainer.removeAllViews();
                APMBadgeManager badgeManager = APMImpl
                        .sharedInstanceBadgeManagerPrivate();
                int size = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SIZE);
                int radius = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_RADIUS);
                int marginH = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_H);
                int marginV = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_V);
                int selectedColor = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SELECTED_COLOR);
                int color = badgeManager
                        .getInt(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_COLOR);
                int nbItem = pages.size();
                // Adds one dot per page. Each dot has a selected-colour image over a normal-colour
                // image, and highlighting shows or hides only the selected one. For example, 3
                // pages give 3 dots, and highlightIndicator(0) leaves only the first one in the
                // selected colour.
                for (int i = 0; i < nbItem; i++) {
                    View roundView = View
                            .inflate(getActivity(), R.layout.apm_l_round, null);
                    CommonUtils.setRoundedBackground(
                            roundView.findViewById(R.id.ImageViewRoundViolet),
                            0, 0, radius, selectedColor);
                    CommonUtils.setRoundedBackground(
                            roundView.findViewById(R.id.ImageViewRoundGrey), 0, 0,
                            radius, color);
                    // The theme size is used for both width and height. marginH goes on the left
                    // and right, and marginV goes on the top and bottom.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            size, size);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(marginH, marginV, marginH, marginV);
                    roundView.setLayoutParams(params);
                    indicatorContainer.addView(roundView);
                }
                // Matches the dots to the gallery's starting item before any selection callback
                // arrives.
                highlightIndicator(0);
            } else
                indicatorContainer.setVisibility(View.GONE);

            // Adapter
            pagesAdapter = new PageAdapter(getActivity().getApplicationContext(),
                    R.layout.apm_c_page, pages);
            // Selection events drive both the dot highlight and the title through onItemSelected.
            gallery.setOnItemSelectedListener(this);
            gallery.setAdapter(pagesAdapter);
        }
    }

    /**
     * Highlight indicator for the selected position.
     *
     * @param position Position selected
     */
    private void highlightIndicator(final int position) {
        // Works whether or not dots exist: with a single page the container has no children, so
        // the loop does nothing.
        if (indicatorContainer != null) {
            int count = indicatorContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup viewGroup = (ViewGroup) indicatorContainer
                        .getChildAt(i);
                // INVISIBLE keeps the image's layout space, so the normal-colour image underneath
                // shows through and the dot row does not shift.
                if (position == i)
                    viewGroup.findViewById(R.id.ImageViewRoundViolet)
                            .setVisibility(View.VISIBLE);
                else
                    viewGroup.findViewById(R.id.ImageViewRoundViolet)
                            .setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        highlightIndicator(position);
        // position indexes pages directly, because the adapter was built from the same list.
        updateTitle(pages.get(position).getLabel());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
