/*
 * Holds one static, mutable list of strings shared across the process.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import java.util.ArrayList;

public class Devices {
    public static ArrayList<String> devicesList = new ArrayList<>();
}
