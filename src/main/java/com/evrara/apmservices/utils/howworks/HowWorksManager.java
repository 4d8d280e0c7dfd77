/*
 * Keeps one shared, in-memory list of "how works" items, backed by a private file, and answers
 * whether any item applies to the current user. load fills the cache from the file, or writes an
 * empty list there when nothing could be read; updateFromJson replaces the cache from a server
 * reply and saves it; clear drops both the cache and the file. getHowWorksForTarget filters the
 * cache by each item's target, and hasHowWorks combines that filter with the user's connection
 * state and a preference flag.
 */
package com.evrara.apmservices.utils.howworks;

import android.content.Context;
import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.howworks.APMHowWorks;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;
import com.evrara.apmservices.utils.SdkPreferences;

import org.json.JSONObject;

public class HowWorksManager
{

    private APMListHowWorks howWorks;
    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static HowWorksManager instance;

    public static HowWorksManager getInstance()
    {
        if(instance==null)
            instance = new HowWorksManager();
        return instance;
    }

    public void load(Context context)
    {
        // A null result means no list could be read from the file, which the next check handles.
        howWorks = (APMListHowWorks) CommonUtils.readObject(context,"apps_miles_file_how_works_sdk");
        if (howWorks == null)
        {
            howWorks = new APMListHowWorks();
            // Saving the new empty list means later loads read a list instead of getting null
            // again.
            CommonUtils.writeObject(context,"apps_miles_file_how_works_sdk", howWorks, Context.MODE_PRIVATE);
        }
    }

    /**
     * Always returns a new list, possibly empty, so callers may add to it without touching the
     * cache.
     */
    public APMListHowWorks getHowWorksForTarget(boolean isCreation)
    {
        APMListHowWorks listHowWorks = new APMListHowWorks();
        // Before load() or after clear() there is no cached list, so nothing matches.
        if(howWorks == null)
            return listHowWorks;
        // target 1 matches creation, 0 matches the other case, 2 matches both
        for(APMHowWorks howWork : howWorks) {
            // The three conditions are joined with ||, so an item is added at most once even if
            // its target matched twice.
            if((isCreation&&howWork.getTarget() == APMServicesConfig.APM_HOWWORKS_TARGET_ONLY_CONNECTED)||(!isCreation&&howWork.getTarget() == APMServicesConfig.APM_HOWWORKS_TARGET_ONLY_NOT_CONNECTED)||(howWork.getTarget() == APMServicesConfig.APM_HOWWORKS_TARGET_BOTH))
                listHowWorks.add(howWork);
        }
        return listHowWorks;
    }

    /**
     * In creation mode this is true only for a connected user whose isHowWorks preference is false
     * and when at least one item matches. Otherwise it is true only for a null or disconnected
     * user with at least one match.
     */
    public boolean hasHowWorks(boolean isCreation)
    {
        APMUser user = APMServicesPublic.sharedInstance().getUser();
        if (isCreation)
        {
            if (user != null && user.isConnected())
            {
                // The preference flag is checked only in the creation branch; the other branch
                // ignores it.
                if (!SdkPreferences.getInstance().isHowWorks())
                {
                    APMListHowWorks listHowWorks = getHowWorksForTarget(isCreation);
                    if (listHowWorks != null && listHowWorks.size() > 0)
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            if (user == null || !user.isConnected())
            {
                APMListHowWorks listHowWorks = getHowWorksForTarget(isCreation);
                if (listHowWorks != null && listHowWorks.size() > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After this, getHowWorksForTarget returns an empty list until load or updateFromJson runs
     * again.
     */
    public void clear(Context context)
    {
        howWorks = null;
        CommonUtils.deleteFile(context, "apps_miles_file_how_works_sdk");
        Log.w("APMServices","howWorks removed.");
    }
    /**
     * jsonObject must not be null. A missing or JSON-null "howworks" key leaves both the cache and
     * the file unchanged.
     */
    public void updateFromJson(JSONObject jsonObject)
    {
        if (!jsonObject.isNull("howworks"))
        {
            howWorks = (APMListHowWorks) JsonOptions.optModels(jsonObject,"howworks",null,APMHowWorks.class);
            // Uses the SDK's shared context, so that context must be set before a server reply is
            // applied.
            CommonUtils.writeObject(APMServicesPublic.sharedInstance().getContext(),"apps_miles_file_how_works_sdk", howWorks, Context.MODE_PRIVATE);
        }
    }

}
