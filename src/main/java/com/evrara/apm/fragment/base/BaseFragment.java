/*
 * Base for the SDK's fragments: each subclass must answer back presses, gets a touch handler that
 * fades in a pressed view, and can reach the enclosing APMContainerFragment. goBackInContainer
 * looks only at the direct parent, while getContainerFragment climbs through nested BaseFragment
 * parents until it meets the container.
 */
package com.evrara.apm.fragment.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.evrara.apm.fragment.APMContainerFragment;
import com.evrara.apm.support.AnimationHelper;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public BaseFragment() {
    }

    @Deprecated
    @Override
    public Context getContext() {
        return super.getContext();
    }

    public abstract boolean onBackPressed();

    public void onClick(View v) {}

    /**
     * Acts only on ACTION_DOWN, and returning false leaves the event unconsumed, so the view's own
     * click handling still fires.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if(v != null && event.getAction() == MotionEvent.ACTION_DOWN)
            AnimationHelper.showWithAlpha(v);

        return false;
    }

    protected boolean isAttached() {
        return getActivity() != null;
    }

    /**
     * Back in Container Fragment
     */
    protected void goBackInContainer() {
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof APMContainerFragment) {
            ((APMContainerFragment) parent).onBackPressed();
        }
    }

    /**
     * @return Parent APMContainerFragment
     */
    @Nullable
    public APMContainerFragment getContainerFragment() {
        // Recurses upward: a BaseFragment inside another BaseFragment inside the container
        // resolves in two steps, while any other parent type, or no parent, ends in null.
        Fragment parent = getParentFragment();

        if(parent != null) {
            if(parent instanceof APMContainerFragment){
                return (APMContainerFragment) parent;
            }
            else if(parent instanceof BaseFragment){
                return ((BaseFragment)parent).getContainerFragment();
            }
        }
        return null;
    }

}
