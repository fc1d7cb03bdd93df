package com.zentetix.miacore.logger;

import android.util.Log;

/**
 * Writes messages to the Android log, tagged with their channel.
 */
public class Logger {

    public static void onChannel(Channel channel, String message) {
        Log.d("MIA." + channel.name(), String.valueOf(message));
    }
}
