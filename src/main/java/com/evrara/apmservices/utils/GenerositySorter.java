/*
 * Reorders a generosity list in place by tag ID length, longest first, and returns the same list;
 * null is returned unchanged. When the sandbox state is active, the tag IDs are logged before and
 * after the sort.
 */
package com.evrara.apmservices.utils;

import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;

import java.util.Collections;
import java.util.Comparator;

public class GenerositySorter {
	
	public static APMGenerosities sortByTagIdLength(APMGenerosities listGenerosities) {
		if (listGenerosities != null) {
			if(SandboxState.getInstance().isActive()) {
				CommonUtils.log("BEFORE SORT");
				for (int i = 0; i < listGenerosities.size(); i++) {
					APMGenerosity apmGenerosity = listGenerosities.get(i);
					CommonUtils.log(i + " generosity : " + apmGenerosity.getTagID());
				}
			}
			// Longest tag IDs first, empty tag IDs last
			Collections.sort(listGenerosities, new Comparator<APMGenerosity>()
			{
				// Null and empty tags count as equal and sort last. Equal lengths return 0, and
				// Collections.sort is stable, so such items keep their input order. Example: tags
				// A, ABC, empty, null end up as ABC, A, empty, null.
				@Override
				public int compare(APMGenerosity lhs, APMGenerosity rhs) {
					String lhsTagId = lhs.getTagID();
					String rhsTagId = rhs.getTagID();
					if (lhsTagId == null || lhsTagId.equals("")) {
						if (rhsTagId == null || rhsTagId.equals("")) {
							return 0;
						}
						return 1;
					}
					if (rhsTagId == null || rhsTagId.equals("")) {
						return -1;
					}
					if (lhsTagId.length() < rhsTagId.length()) {
						return 1;
					}
					if (lhsTagId.length() == rhsTagId.length()) {
						return 0;
					}
					return -1;
				}
			});
			if (SandboxState.getInstance().isActive()) {
				CommonUtils.log("AFTER SORT");
				for (int i = 0; i < listGenerosities.size(); i++) {
					APMGenerosity apmGenerosity = listGenerosities.get(i);
					CommonUtils.log(i + " generosity : " + apmGenerosity.getTagID());
				}
			}
		}
		return listGenerosities;
	}
	
}
