// Stand-in for CheckVersionLib's AllenVersionChecker (com.allenliu.versionchecklib.v2), written from
// this app's calls: starts download missions and cancels them.
package com.allenliu.versionchecklib.v2;

import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

import java.util.ArrayList;
import java.util.List;

public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    /** Missions started and not yet finished, failed or cancelled (main thread only). */
    final List<DownloadBuilder> missions = new ArrayList<>();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    /** A mission that shows the version dialog, then downloads and installs the apk of uiData. */
    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }

    /** Stops every mission: its download and its dialogs. */
    public void cancelAllMission(Context context) {
        for (DownloadBuilder mission : new ArrayList<>(missions)) mission.cancel();
        missions.clear();
    }
}
