package com.draranor.mamabunz.Utils;

import android.content.Context;

/**
 * The same check as InternetDetect under the name some screens use.
 */
public class ConnectionDetector extends InternetDetect {

    public ConnectionDetector(Context context) {
        super(context);
    }
}
