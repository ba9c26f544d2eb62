/*
 * A data holder for one kernel input device entry: the parser fills it through setters, and
 * getters expose the parts used to identify devices (vendor, product, name, id, type, HCI flag,
 * ABS, MSC, LED).
 */
package com.xj.gamesir.sdk.bluetooth;

/**
 * One entry of the kernel's input device list, as InputInfoUtils parses it. Unset fields read as
 * "" (name, type), -1 (id, LED, MSC) or null (ABS), which the parser's checks rely on.
 */
public class DeviceInfo {

    private int num;
    private int bus;
    private int vendor;
    private int product;
    private int version;
    /**
     * Starts as "", so getName returns null only after setName(null).
     */
    private String name = "";
    private String phys;
    private int deviceId = -1;
    private String deviceType = "";
    /**
     * Reads false until setishcidev is called.
     */
    private boolean ishcidev;
    private String uniq;
    private String[] handlers;
    private int prop;
    private String ev;
    private String[] key;
    private int rel;
    /**
     * Stays null until setABS, so callers must test getABS for null before indexing it.
     */
    private String[] abs;
    /**
     * The -1 defaults of msc and led let a reader tell "not listed" from a listed value.
     */
    private int msc = -1;
    private int led = -1;

    public void setNum(int num) {
        this.num = num;
    }

    public void setBus(int bus) {
        this.bus = bus;
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhys(String phys) {
        this.phys = phys;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean getishcidev() {
        return ishcidev;
    }

    public void setishcidev(boolean ishcidev) {
        this.ishcidev = ishcidev;
    }

    public void setUniq(String uniq) {
        this.uniq = uniq;
    }

    /**
     * Stores the caller's array itself, not a copy: later writes to that array show up here.
     */
    public void setHandlers(String[] handlers) {
        this.handlers = handlers;
    }

    public void setPROP(int prop) {
        this.prop = prop;
    }

    public void setEV(String ev) {
        this.ev = ev;
    }

    public void setKEY(String[] key) {
        this.key = key;
    }

    public void setREL(int rel) {
        this.rel = rel;
    }

    /**
     * Returns the stored array itself; a caller writing into it changes this entry.
     */
    public String[] getABS() {
        return abs;
    }

    /**
     * Keeps the reference as given, like setHandlers and setKEY.
     */
    public void setABS(String[] abs) {
        this.abs = abs;
    }

    public int getMSC() {
        return msc;
    }

    public void setMSC(int msc) {
        this.msc = msc;
    }

    public int getLED() {
        return led;
    }

    public void setLED(int led) {
        this.led = led;
    }
}
