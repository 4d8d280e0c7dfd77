/*
 * Gives dialog fragments an instance retained across configuration changes, a titleless themed
 * style set in onCreate, an empty click handler for subclasses to override, and a touch handler
 * that plays an alpha show animation on the touched view at finger-down.
 */
package com.evrara.apm.bigbadge;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import com.evrara.apm.R;
import com.evrara.apm.support.AnimationHelper;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    public BaseDialogFragment() {
        super();

        // retain the fragment instance across configuration changes
        setRetainInstance(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.APMThemeDialog);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null view skips the animation, but false is still returned in every case, so the touch
        // never blocks the click.
        if(v!=null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                //anim
                AnimationHelper.showWithAlpha(v);
            }
        }
        return false; // Don't consume the event otherwise the click won't be called
    }

}
