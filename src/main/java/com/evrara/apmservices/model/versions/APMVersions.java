/*
 * Keeps four version counters (statuses, theme, traductions, pages), read from a JSON object and
 * written back as a JSON string. The constructor starts each counter at 0. getVersionsJsonToStr
 * includes only the counters above zero.
 */
package com.evrara.apmservices.model.versions;

import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <h1>APMVersions</h1>
 */
@SuppressWarnings("serial")
public class APMVersions implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String APM_K_VERSIONS_STATUSES = "statuses";
    private static final String APM_K_VERSIONS_THEME = "theme";
    private static final String APM_K_VERSIONS_TRADUCTIONS = "traductions";
    private static final String APM_K_VERSIONS_PAGES = "pages";

    private int statuses;
    private int theme;
    private int traductions;
    private int pages;

    public APMVersions() {
        statuses = 0;
        theme = 0;
        traductions = 0;
        pages = 0;
    }

    public void initWithJSONObject(JSONObject jsonobject) {
        if (jsonobject != null) {
            // A key that is absent or JSON null leaves its counter unchanged, either 0 from the
            // constructor or the value from an earlier call.
            if (!jsonobject.isNull(APM_K_VERSIONS_STATUSES))
                statuses = JsonOptions.optInt(jsonobject, APM_K_VERSIONS_STATUSES, 0);
            if (!jsonobject.isNull(APM_K_VERSIONS_THEME))
                theme = JsonOptions.optInt(jsonobject, APM_K_VERSIONS_THEME, 0);
            if (!jsonobject.isNull(APM_K_VERSIONS_TRADUCTIONS))
                traductions = JsonOptions.optInt(jsonobject, APM_K_VERSIONS_TRADUCTIONS, 0);
            if (!jsonobject.isNull(APM_K_VERSIONS_PAGES))
                pages = JsonOptions.optInt(jsonobject, APM_K_VERSIONS_PAGES, 0);
        }
    }

    public String getVersionsJsonToStr() {

        // Only positive counters are put in the map: with statuses 3 and the others 0, the map
        // holds just "statuses" → 3. A fresh object gives an empty map.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (statuses > 0)
            map.put(APM_K_VERSIONS_STATUSES, statuses);
        if (theme > 0)
            map.put(APM_K_VERSIONS_THEME, theme);
        if (traductions > 0)
            map.put(APM_K_VERSIONS_TRADUCTIONS, traductions);
        if (pages > 0)
            map.put(APM_K_VERSIONS_PAGES, pages);

        return CommonUtils.mapToJson(map);
    }

    public int getStatuses() {
        return statuses;
    }

    public int getTheme() {
        return theme;
    }

    public int getTraductions() {
        return traductions;
    }

    public int getPages() {
        return pages;
    }

    @Override
    public String toString() {
        return "APMVersions{" +
                "statuses=" + statuses +
                ", theme=" + theme +
                ", traductions=" + traductions +
                ", pages=" + pages +
                '}';
    }
}
