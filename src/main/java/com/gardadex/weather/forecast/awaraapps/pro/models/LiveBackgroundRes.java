/*
 * Pairs a color background resource id with a video background resource id. Both are set in the
 * constructor and can be replaced through the setters.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

public class LiveBackgroundRes {

    /**
     * Both ids are plain ints with no check, so any value, 0 included, is kept as given.
     */
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public void setColorBackgroundRes(int colorBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }

    public void setVideoBackgroundRes(int videoBackgroundRes) {
        this.videoBackgroundRes = videoBackgroundRes;
    }
}
