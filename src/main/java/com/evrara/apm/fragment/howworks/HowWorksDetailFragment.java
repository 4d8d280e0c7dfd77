/*
 * Common base of the how-it-works detail pages: it holds the entry shown and the styled text view
 * that subclasses fill in after calling super.onViewCreated. The entry is injected with
 * setHowWorks rather than read from arguments.
 */
package com.evrara.apm.fragment.howworks;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.fragment.base.BaseFragment;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.howworks.APMHowWorks;

public class HowWorksDetailFragment extends BaseFragment {
    protected APMHowWorks howWorks;

    protected TextView contentView;

    public HowWorksDetailFragment() {
    }

    public void setHowWorks(APMHowWorks howWorks) {
        this.howWorks = howWorks;
    }

    /**
     * Returns false, so the back press is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        // Nothing
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView stays null when the layout has no R.id.TextView, and styling is then
        // skipped.
        contentView = getView().findViewById(R.id.TextView);

        if(contentView != null) {
            BadgeManagerImpl.styleHighText(contentView);
        }
    }

}
