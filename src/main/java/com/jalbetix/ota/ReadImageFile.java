package com.jalbetix.ota;

import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.util.AWException;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A firmware image file: its partitions by ImageName, which side it is for and the versions it
 * carries. Layout (numbers little-endian):
 * <pre>
 * 4  'O' 'T' 'A' 'I'
 * 1  flags: bit 0 GRS image (0 = stereo), bit 1 right side (0 = left), bit 2 full image
 * 4  chip id the image is for (0 = any)
 * 4  part number the image is for (0 = any)
 * 1  number of partitions, then for each partition:
 *    1  name length, name in ASCII (an ImageName, e.g. "MCU_CODE"; unknown names are skipped)
 *    1  flags: bit 0 uses the CPT function
 *    1  customer version length, customer version bytes
 *    1  image version length, image version bytes
 *    4  data length, data
 * </pre>
 */
public class ReadImageFile {
    /**
     * When set, an update first checks that the images match the device (chip, part number, MCU
     * version).
     */
    public static boolean IS_CPA = false;

    private static final byte[] MAGIC = new byte[]{'O', 'T', 'A', 'I'};

    private boolean _is_grs = false;
    private boolean _is_right = false;
    private boolean _is_full_image = false;
    private int _chip_id = 0;
    private int _part_no = 0;
    private final List<ImageInfo> _listImage = new ArrayList<ImageInfo>();
    private final List<byte[]> _listCustomerVersion = new ArrayList<byte[]>();

    public ReadImageFile() {
    }

    public ReadImageFile(byte[] buf) throws Exception {
        if (buf == null || buf.length < 14) {
            throw new Exception("not_image_file");
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (buf[i] != MAGIC[i]) {
                throw new Exception("not_image_file");
            }
        }
        try {
            int pos = 4;
            byte flags = buf[pos++];
            _is_grs = (flags & 0x01) != 0;
            _is_right = (flags & 0x02) != 0;
            _is_full_image = (flags & 0x04) != 0;
            _chip_id = BitConverter.ToInt32(buf, pos);
            pos += 4;
            _part_no = BitConverter.ToInt32(buf, pos);
            pos += 4;
            int count = buf[pos++] & 0xff;
            for (int i = 0; i < count; i++) {
                int len = buf[pos++] & 0xff;
                String name = new String(buf, pos, len, "US-ASCII");
                pos += len;
                boolean is_cpt = (buf[pos++] & 0x01) != 0;
                len = buf[pos++] & 0xff;
                byte[] customer_version = copy(buf, pos, len);
                pos += len;
                len = buf[pos++] & 0xff;
                byte[] image_version = copy(buf, pos, len);
                pos += len;
                len = BitConverter.ToInt32(buf, pos);
                pos += 4;
                byte[] data = copy(buf, pos, len);
                pos += len;

                FileSystemTable.ImageName image_name = toImageName(name);
                if (image_name == null || getImageInfo(image_name) != null) {
                    continue;
                }
                _listImage.add(new ImageInfo(image_name, data, Utils.toVersionText(image_version), is_cpt));
                _listCustomerVersion.add(customer_version);
            }
        } catch (IndexOutOfBoundsException | NegativeArraySizeException ex) {
            throw new Exception("image_file_broken");
        }
    }

    private static byte[] copy(byte[] buf, int pos, int len) {
        if (len < 0 || pos + len > buf.length) {
            throw new IndexOutOfBoundsException();
        }
        byte[] ret = new byte[len];
        System.arraycopy(buf, pos, ret, 0, len);
        return ret;
    }

    private static FileSystemTable.ImageName toImageName(String name) {
        for (FileSystemTable.ImageName image_name : FileSystemTable.ImageName.values()) {
            if (image_name.name().equals(name)) {
                return image_name;
            }
        }
        return null;
    }

    public boolean isGRS() {
        return _is_grs;
    }

    public boolean isLeft() {
        return !_is_right;
    }

    public boolean isFullImage() {
        return _is_full_image;
    }

    public ImageInfo getImageInfo(FileSystemTable.ImageName name) {
        for (ImageInfo info : _listImage) {
            if (info.name == name) {
                return info;
            }
        }
        return null;
    }

    /**
     * The partitions this file carries, in the order of image_names.
     */
    public List<ImageInfo> getListImageInfo(FileSystemTable.ImageName[] image_names) {
        List<ImageInfo> ret = new ArrayList<ImageInfo>();
        for (FileSystemTable.ImageName name : image_names) {
            ImageInfo info = getImageInfo(name);
            if (info != null) {
                ret.add(info);
            }
        }
        return ret;
    }

    public int ImageLength(FileSystemTable.ImageName[] image_names) {
        int total = 0;
        for (ImageInfo info : getListImageInfo(image_names)) {
            total += info.data.length;
        }
        return total;
    }

    /**
     * The partition's customer version as the device shows its own, or "" without that partition.
     */
    public String getCustomerVersion(FileSystemTable.ImageName name) {
        for (int i = 0; i < _listImage.size(); i++) {
            if (_listImage.get(i).name == name) {
                return Utils.toVersionText(_listCustomerVersion.get(i));
            }
        }
        return "";
    }

    /**
     * The file's chip id and part number, where set, must be the device's.
     */
    public void checkImageVersionMatch(int part_no, int chip_id, FileSystemTable.ImageName[] image_names) throws AWException {
        if (getListImageInfo(image_names).isEmpty()) {
            return;
        }
        if (_chip_id != 0 && _chip_id != chip_id) {
            throw new AWException("image_chip_id_not_match, image=" + Utils.toHex(_chip_id) + ", device=" + Utils.toHex(chip_id));
        }
        if (_part_no != 0 && _part_no != part_no) {
            throw new AWException("image_part_no_not_match, image=" + _part_no + ", device=" + part_no);
        }
    }

    /**
     * Images sent without the MCU code must have been built for the device's MCU version.
     */
    public void checkImageVersionMatch(int part_no, String mcu_version, List<ImageInfo> listImage) throws AWException {
        if (mcu_version.isEmpty()) {
            return;
        }
        for (ImageInfo info : listImage) {
            if (info.name == FileSystemTable.ImageName.MCU_CODE) {
                return;
            }
        }
        for (ImageInfo info : listImage) {
            if (!info.version.isEmpty() && !info.version.equals(mcu_version)) {
                throw new AWException("image_version_not_match, " + info.name + "=" + info.version + ", device=" + mcu_version);
            }
        }
    }

    public static void checkImageVersionMatch(String mcu_version, List<ImageInfo> listImage) throws AWException {
        new ReadImageFile().checkImageVersionMatch(0, mcu_version, listImage);
    }
}
