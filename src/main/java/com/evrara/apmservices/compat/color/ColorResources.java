/*
 * Resolves a color resource ID to a packed ARGB int through Context.getColor, which applies the
 * context's current theme.
 */
package com.evrara.apmservices.compat.color;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M) //API 23 required
public class ColorResources{

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
