package com.jalbetix.ota.enum_struct;

/**
 * One partition of an image file: its name, the bytes to write, its image version (dotted decimal,
 * as DevObjOTA.readImageVersion shows the device's) and whether it uses the CPT function.
 */
public class ImageInfo {
    public FileSystemTable.ImageName name;
    public byte[] data;
    public String version;
    private final boolean _is_cpt;

    public ImageInfo(FileSystemTable.ImageName name, byte[] data, String version, boolean is_cpt) {
        this.name = name;
        this.data = data;
        this.version = version;
        this._is_cpt = is_cpt;
    }

    public boolean isCPT() {
        return _is_cpt;
    }
}
