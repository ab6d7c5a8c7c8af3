// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position fix: latitude, longitude, radius (accuracy in metres) and time as text. Parcelable,
 * so lists of it travel in Intent extras. Coordinates are kept as given (no datum conversion).
 */
public class BDLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private float radius;
    private String time;

    public BDLocation() {
    }

    protected BDLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        time = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The fix time as "yyyy-MM-dd HH:mm:ss" (when it came from LocationClient). */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeString(time);
    }

    public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    @Override
    public String toString() {
        return "BDLocation(" + latitude + ", " + longitude + ", r=" + radius + ", " + time + ")";
    }
}
