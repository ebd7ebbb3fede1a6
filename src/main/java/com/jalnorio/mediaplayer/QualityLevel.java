/*
 * Holds one selectable quality of a media item: its quality code, path, size, timing, label and
 * segment list.
 */
package com.jalnorio.mediaplayer;

class QualityLevel {

    String quality;
    String path;

    int fileSize;
    long duration;
    int startTime;
    String label;


    ServerInfo[] segments;

    /**
     * Maps the codes "0P" and "OP" to one fixed label and "ORI" to another, and returns any other
     * code unchanged; a null quality makes the switch throw NullPointerException.
     */
    String getDisplayName() {
        String res;

        switch (quality)
        {
            case "0P":
            case "OP":
                res = "音频";
                break;
            case "ORI":
                res = "原画";
                break;
            default:
                res = quality;
                break;
        }

        return res;
    }
}
