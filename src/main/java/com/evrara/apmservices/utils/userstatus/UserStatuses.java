/*
 * Two linear lookups over an ordered list of user statuses, both matching on getIdentifiant: one
 * finds a status by id, the other finds the status that comes next after a given one.
 */
package com.evrara.apmservices.utils.userstatus;

import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;

public class UserStatuses {

	
	/**
	 * Returns the first status whose identifiant equals peId, or null when none matches or the
	 * list is empty.
	 */
	public static APMUserStatus findById(int peId, APMUserStatuses poList )
    {
    	APMUserStatus oPs = null;
    	for ( APMUserStatus oPsItem : poList )
    	{
    		if ( oPsItem.getIdentifiant() == peId )
    		{
    			oPs = oPsItem;
    			break;
    		}
    		
    	}
    	return oPs;
    }
	
	/**
	 * With identifiants [1, 2, 3], passing status 2 gives status 3, while status 3 or an absent id
	 * gives null. poUserStatus must not be null.
	 */
	public static APMUserStatus findNext(APMUserStatus poUserStatus,APMUserStatuses poList )
    {
		APMUserStatus oRes = null;
		int nIdx = 0;
		while ( nIdx < poList.size() ) {
			if ( poList.get(nIdx).getIdentifiant() == poUserStatus.getIdentifiant() )
			{
				if ( nIdx+1 < poList.size() )
					oRes = poList.get(nIdx+1);
				break; // leave the while
			}
			nIdx++;
		}
    	return oRes;
    }
	
}
