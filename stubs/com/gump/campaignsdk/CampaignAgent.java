/*
 * Opens the arguments as query parameters of a web page with ACTION_VIEW; enableDev picks the
 * second base address.
 */
package com.gump.campaignsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the campaign SDK: opens the campaign page for its arguments in the browser.
 */
public class CampaignAgent {
    private static boolean dev;

    public static void enableDev(boolean enable) {
        dev = enable;
    }

    public static void kickingOff(Activity activity, String appId, String appKey, String userId, String serverId,
                                  String serverName, String roleId, String roleName, int savedBalance, String index) {
        Uri page = Uri.parse(dev ? "https://campaign-dev.example/" : "https://campaign.example/").buildUpon()
                .appendQueryParameter("appId", appId).appendQueryParameter("userId", userId)
                .appendQueryParameter("serverId", serverId).appendQueryParameter("serverName", serverName)
                .appendQueryParameter("roleId", roleId).appendQueryParameter("roleName", roleName)
                .appendQueryParameter("balance", String.valueOf(savedBalance))
                .appendQueryParameter("index", index).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
