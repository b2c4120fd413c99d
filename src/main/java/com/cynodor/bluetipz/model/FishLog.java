/*
 * Holds one fish-log record: catch details, gear, weather, a photo path, outcome flags, an owning
 * BlueTip and a creation time. The String getters replace a null field with an empty string and
 * store it, so a field read once through its getter stays non-null afterwards. Photos are loaded
 * lazily from the stored file path at reduced resolution. Records sort by creation time through
 * compareTo, and the class is Serializable so a whole record can be passed as one object.
 */
package com.cynodor.bluetipz.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.Serializable;

public class FishLog implements Serializable,Comparable<FishLog>{

    /**
     * Fixed serial version so serialized records still match this class as long as its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8750945906419339843L;

    int id;

    String comments;
    String gearBait;
    String gearRod;


    String gearLure;
    String fishPhoto;
    String fishSpecies;
    String fishLength;
    String fishWeight;

    /**
     * Primitive flags and numbers default to false or 0 when never set, unlike the String fields,
     * which have no null handling.
     */
    boolean seen;

    int temperature;
    String wind;
    String conditions;
    int battery;

    boolean wasCaught;
    boolean wasKept;
    boolean wasFalseAlarm;

    String uuid;

    long createdAt;

    /**
     * Serialized along with the record, so its type must also be serializable for writing a
     * FishLog to succeed.
     */
    BlueTip bluetip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Lazy null-to-empty conversion writes back into the field, so a getter call changes state,
     * and later direct field reads inside this class see "" instead of null.
     */
    public String getComments() {
        if(comments == null) comments = "";
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getGearBait() {
        if(gearBait == null) gearBait = "";
        return gearBait;
    }

    public void setGearBait(String gearBait) {
        this.gearBait = gearBait;
    }

    public String getGearRod() {
        if(gearRod == null) gearRod = "";
        return gearRod;
    }

    public void setGearRod(String gearRod) {
        this.gearRod = gearRod;
    }

    public String getGearLure() {
        if(gearLure == null) gearLure = "";
        return gearLure;
    }

    public void setGearLure(String gearLure) {
        this.gearLure = gearLure;
    }

    public String getFishPhoto() {
        if(fishPhoto == null) fishPhoto = "";
        return fishPhoto;
    }

    public void setFishPhoto(String fishPhoto) {
        this.fishPhoto = fishPhoto;
    }

    public String getFishSpecies() {
        if(fishSpecies == null) fishSpecies = "";
        return fishSpecies;
    }

    public void setFishSpecies(String fishSpecies) {
        this.fishSpecies = fishSpecies;
    }

    public String getFishLength() {
        if(fishLength == null) fishLength = "";
        return fishLength;
    }

    public void setFishLength(String fishLength) {
        this.fishLength = fishLength;
    }

    public String getFishWeight() {
        if(fishWeight == null) fishWeight = "";
        return fishWeight;
    }

    public void setFishWeight(String fishWeight) {
        this.fishWeight = fishWeight;
    }

    public String getUuid() {
        if(uuid == null) uuid = "";
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getWind() {
        if(wind == null) wind = "";
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getConditions() {
        if(conditions == null) conditions = "";
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isWasCaught() {
        return wasCaught;
    }

    public void setWasCaught(boolean wasCaught) {
        this.wasCaught = wasCaught;
    }

    public boolean isWasKept() {
        return wasKept;
    }

    public void setWasKept(boolean wasKept) {
        this.wasKept = wasKept;
    }

    public boolean isWasFalseAlarm() {
        return wasFalseAlarm;
    }

    public void setWasFalseAlarm(boolean wasFalseAlarm) {
        this.wasFalseAlarm = wasFalseAlarm;
    }

    public BlueTip getBluetip() {

        return bluetip;
    }

    public void setBluetip(BlueTip bluetip) {
        this.bluetip = bluetip;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Reads the fishPhoto field directly; TextUtils.isEmpty treats both null and "" as empty, so a
     * record with no photo returns null without touching the file system.
     */
    public Bitmap getFishLogImageBitmap(){


        if(!TextUtils.isEmpty(fishPhoto)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 2 halves each dimension, so a 4000x3000 image decodes as 2000x1500,
            // using a quarter of the memory.
            options.inSampleSize = 2;
            // BitmapFactory.decodeFile returns null if the path is missing or is not a decodable
            // image, so callers must handle null in both branches.
            return BitmapFactory.decodeFile(fishPhoto, options);

        } else {
            return null;
        }

    }


    /**
     * Orders ascending by createdAt, so sorting places the oldest record first; for example, 100
     * against 200 gives -1, and equal times give 0.
     */
    @Override
    public int compareTo(FishLog fishLog) {
        // Explicit comparisons keep the sign correct for any two long values, which subtracting
        // them and casting the result to int would not guarantee.
        if (this.createdAt > fishLog.createdAt) {
            return 1;
        }
        if (this.createdAt < fishLog.createdAt) {
            return -1;
        }
        return 0;
    }
}
