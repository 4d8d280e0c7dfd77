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
				@Override
				public int compare(APMGenerosity lhs, APMGenerosity rhs) {
					String str1 = lhs.getTagID();
					String str2 = rhs.getTagID();
					if (str1 == null || str1.equals("")) {
						if (str2 == null || str2.equals("")) {
							return 0;
						}
						return 1;
					}
					if (str2 == null || str2.equals("")) {
						return -1;
					}
					if (str1.length() < str2.length()) {
						return 1;
					}
					if (str1.length() == str2.length()) {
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
