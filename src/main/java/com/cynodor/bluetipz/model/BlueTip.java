/*
 * Serializable holder for one tip-up: an id, its identity and owner strings, its notification tone
 * and device type, int readings (lastSeen, temperature, battery), a fish count, a flag for whether
 * it belongs to the user, and an optional list of its fish logs. Instances are passed between
 * screens as intent extras and are stored, updated and read back through the query helper's
 * addBluetip, updateBluetip and fetchMine. Every accessor is a plain get or set except getTone,
 * which turns a null tone into "default" and keeps that value.
 */
package com.cynodor.bluetipz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A BlueTipz tip-up device, as stored in the bluetips table, with its fish logs when loaded.
 */
public class BlueTip implements Serializable {

    /**
     * Changing this value makes previously serialized tips (and fish logs holding them) fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3581476208593140112L;

    /**
     * Database row id; it is 0 on a tip built with new until something sets it.
     */
    int id;

    String email;
    String name;
    String owner;
    String phone;
    /**
     * fetchMine looks a tip up by this value, so it identifies the device apart from its editable
     * name.
     */
    String uuid;
    /**
     * Null until set; reads through getTone report null as "default".
     */
    String tone;
    String deviceType;

    /**
     * These readings are ints and are 0 on a tip that has never had them set.
     */
    int lastSeen;
    int temperature;
    int battery;
    int fishCount;

    /**
     * The devices screen lists only tips with this flag set. A tip saved with it false stays in
     * the table but is left off that list.
     */
    boolean mine;

    /**
     * Null unless something sets it, so code reading a tip must not assume its logs are loaded.
     */
    ArrayList<FishLog> fishLogs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTone() {
        // "default" stands for no tone of its own; the getter stores it, like FishLog's getters.
        if(tone == null) tone = "default";
        return tone;
    }

    /**
     * Null is accepted and later reads as "default". The settings screen stores a built-in value
     * such as "beep_low" or a custom tone's name here.
     */
    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(int lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getFishCount() {
        return fishCount;
    }

    public void setFishCount(int fishCount) {
        this.fishCount = fishCount;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    /**
     * Returns the held list itself, so changes made through it change this tip.
     */
    public ArrayList<FishLog> getFishLogs() {
        return fishLogs;
    }

    /**
     * Keeps the given list as is; later changes by the caller show through this tip.
     */
    public void setFishLogs(ArrayList<FishLog> fishLogs) {
        this.fishLogs = fishLogs;
    }
}
