/*
 * Caches the walkthrough list and the one walkthrough now due for display, both in a private file
 * and in memory. update merges a server list into the cache, keeping each known walkthrough's
 * count and viewedAt by identifiant, and then picks the current one. Each pick adds one to the
 * counter of every online walkthrough the user may view, up to its threshold. dismissCurrent and
 * resetClearable reset counters and stamp viewedAt, so load should run before the first update for
 * earlier progress to carry over.
 */
package com.evrara.apmservices.utils.walkthrough;

import android.content.Context;
import android.util.Log;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.walkthrough.APMWalkthrough;
import com.evrara.apmservices.model.walkthrough.APMWalkthroughs;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.util.Calendar;

import org.json.JSONObject;

public class WalkthroughManager
{
    /**
     * Null when nothing was loaded, after clear, or after the server sent an empty list.
     */
    private APMWalkthroughs walkthroughs = null;
    /**
     * Set by each update call and cleared by dismissCurrent; it always refers to an element of
     * walkthroughs.
     */
    private APMWalkthrough current = null;
    private static WalkthroughManager instance;

    public static WalkthroughManager getInstance()
    {
        if(instance==null)
            instance = new WalkthroughManager();
        return instance;
    }
    public void load(Context context)
    {
        walkthroughs =  (APMWalkthroughs)CommonUtils.readObject(context,"apps_miles_file_walkthroughs_sdk");
    }
    /**
     * A null incoming list changes nothing. The view state must be copied before the field is
     * replaced, because copyViewState reads the old list from it.
     */
    private void mergeAndSave(APMWalkthroughs incomingWalkthroughList)
    {
        if (incomingWalkthroughList != null)
        {
            // once the local walkthrough list is not null, copy the viewedAt from the local walkthrough to the incoming walkthrough by id
            copyViewState(incomingWalkthroughList,walkthroughs);
            walkthroughs = incomingWalkthroughList;
            // Save walkthrough
            if (walkthroughs != null && walkthroughs.size() > 0)
            {
                CommonUtils.writeObject(APMServicesPublic.sharedInstance().getContext(), "apps_miles_file_walkthroughs_sdk", walkthroughs, Context.MODE_PRIVATE);
            }
            else
            {
                // remove all current walkthrough if necessary
                CommonUtils.deleteFile(APMServicesPublic.sharedInstance().getContext(), "apps_miles_file_walkthroughs_sdk");
                // An empty list is kept as null, so the size checks elsewhere treat it as no list.
                walkthroughs = null;
            }
        }
    }
    // from the old walkthroughs list to the new walkthroughs list, copy viewedAt & count
    private void copyViewState(APMWalkthroughs incomingWalkthroughList, APMWalkthroughs localWalkthroughList)
    {
        if (localWalkthroughList != null && localWalkthroughList.size() > 0 )
        {
            if(incomingWalkthroughList != null && incomingWalkthroughList.size() > 0)
                for (APMWalkthrough walkthrough : localWalkthroughList )
                {
                    for (APMWalkthrough newWalkthrough : incomingWalkthroughList)
                    {
                        if (walkthrough.getIdentifiant() == newWalkthrough.getIdentifiant())
                        {
                            newWalkthrough.setViewedAt(walkthrough.getViewedAt());
                            newWalkthrough.setCount(walkthrough.getCount());
                            break;// with the next walkthrough of walkthroughs list
                        }
                    }
                }
        }
    }
    /**
     * For example, with a threshold of 3, a count of 1 becomes 2 and is not picked; on the next
     * call it becomes 3 and is picked if not viewed. With a threshold of 0 nothing is added and it
     * is picked at once. Every eligible walkthrough is counted even after one is picked, and the
     * first in list order wins.
     */
    private APMWalkthrough pickCurrent(APMWalkthroughs walkthroughs,APMUser userOfWalkthroughs)
    {
        APMWalkthrough walkthroughMustNowBeViewed = null;
        if (walkthroughs != null && walkthroughs.size() > 0)
        {
            boolean walkthroughWasChanged = false;
            for (APMWalkthrough walkthrough : walkthroughs)
            {
                if (walkthrough.isOnline()
                        && walkthrough.isViewableForUser(userOfWalkthroughs)
                        )
                {
                    if (walkthrough.getCount()  < walkthrough.getThreshold() )
                    {
                        walkthrough.setCount(walkthrough.getCount() + 1 );

                        walkthroughWasChanged = true;
                    }
                    CommonUtils.log("walkthrough.count : " + walkthrough.getCount() + " && walkthrough.threshold : " + walkthrough.getThreshold() + "");
                    if (walkthroughMustNowBeViewed == null && walkthrough.getCount() >= walkthrough.getThreshold() && !walkthrough.isViewed())
                    {
                        walkthroughMustNowBeViewed = walkthrough;
                    }
                }
            }
            // The file is rewritten only when a count rose, so calls where every counter is
            // already at its threshold do no I/O.
            if (walkthroughWasChanged)
            { // save walkthroughs if it was changed
                CommonUtils.writeObject(APMServicesPublic.sharedInstance().getContext(), "apps_miles_file_walkthroughs_sdk", walkthroughs, Context.MODE_PRIVATE);
            }
        }
        return walkthroughMustNowBeViewed;
    }
    /**
     * Only online, clearable walkthroughs are reset; the current field is not changed here.
     */
    public void resetClearable()
    {
        if(walkthroughs != null && walkthroughs.size() > 0)
        {
            boolean walkthroughWasChanged = false;
            // reset the counter of every online clearable walkthrough and mark it as viewed now
            for (APMWalkthrough walkthrough : walkthroughs )
            {
                if (walkthrough.isOnline()
                        && walkthrough.isClearable() )
                {
                    walkthrough.setCount(0);
                    walkthrough.setViewedAt(Calendar.getInstance().getTime());
                    walkthroughWasChanged = true;
                }
            }
            if (walkthroughWasChanged)
            { // save walkthroughs if it was changed
                CommonUtils.writeObject(APMServicesPublic.sharedInstance().getContext(), "apps_miles_file_walkthroughs_sdk", walkthroughs, Context.MODE_PRIVATE);
            }
        }
    }
    /**
     * current must be non-null, so this needs an update that picked a walkthrough and no dismiss
     * since. Because current is an element of walkthroughs, saving the whole list stores its reset
     * state.
     */
    public void dismissCurrent()
    {
        current.setCount(0);
        current.setViewedAt(Calendar.getInstance().getTime());
        save(walkthroughs);
        current = null;
    }
    /**
     * Overwrites the file with the given list through the SDK's shared context.
     */
    public void save(APMWalkthroughs walkthroughs)
    {
        CommonUtils.writeObject(APMServicesPublic.sharedInstance().getContext(), "apps_miles_file_walkthroughs_sdk", walkthroughs, Context.MODE_PRIVATE);
    }

    public void clear(Context context)
    {
        walkthroughs = null;
        CommonUtils.deleteFile(context, "apps_miles_file_walkthroughs_sdk");
        Log.w("APMServices","walkthroughs removed.");
    }

    /**
     * The pick runs even when the "walkthrough" key is absent or null, so each call advances the
     * counters of the cached list.
     */
    public void update(JSONObject jsonObject)
    {
        if (!jsonObject.isNull("walkthrough"))
        {
            APMWalkthroughs incomingWalkthroughList =  (APMWalkthroughs)JsonOptions.optModels(jsonObject,"walkthrough",null,APMWalkthrough.class);
            mergeAndSave(incomingWalkthroughList);
        }
        current = pickCurrent(walkthroughs,APMServicesPublic.sharedInstance().getUser());
    }
    /**
     * Null when the last update found no walkthrough due, or after dismissCurrent.
     */
    public APMWalkthrough getCurrent()
    {
        return current;
    }

}
