/*
 * Value object for one guide step that can be written to a Parcel and rebuilt from it.
 * writeToParcel writes the description and then the image id, and CREATOR reads them back in that
 * same order, so the two must always change together. describeContents returns 0 because no file
 * descriptors are carried.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the widget guide: its description and the drawable that illustrates it. Parcelable
 * because PagerWidgetGuideItem keeps it in its argument bundle.
 */
public class GuideStep implements Parcelable {

    public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
        @Override
        public GuideStep createFromParcel(Parcel in) {
            return new GuideStep(in.readString(), in.readInt());
        }

        @Override
        public GuideStep[] newArray(int size) {
            return new GuideStep[size];
        }
    };

    /**
     * Package-private, so classes in this package read both fields directly.
     */
    String description;
    int imageResId;

    public GuideStep(String description, int imageResId) {
        this.description = description;
        this.imageResId = imageResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(imageResId);
    }
}
