package com.norratix.network.retrofit.model;

/**
 * One hearing-aid mode: its index on the device and its display name.
 */
public class MixModelInfo {
    public int id;
    public String name;
}
