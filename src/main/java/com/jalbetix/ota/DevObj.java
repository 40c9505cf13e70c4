package com.jalbetix.ota;

import com.jalbetix.ota.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A link to one device: writes frames through the subclass's link (SPP or BLE) and hands each
 * received frame to the replies being waited for (ResReadInfo). Byte 2 of a frame is its category.
 */
public abstract class DevObj {
    static final byte CT_DSP = 0x04;
    static final byte CT_OTA = 0x06;
    static final byte CT_HA = 0x0B;

    // replies nobody collected are dropped after this long
    private static final long RRI_MAX_AGE = 60000;

    protected int _transmission = 0;
    protected boolean _isLogTxRx = false;

    // while _isCountMoreFrame: frames written and not yet answered, and the number of OTA replies
    protected volatile boolean _isCountMoreFrame = false;
    protected volatile int _moreFrameCount = 0;
    protected final List<byte[]> _listFrameTrx = Collections.synchronizedList(new ArrayList<byte[]>());

    private final List<ResReadInfo> _listRRI = new ArrayList<ResReadInfo>();

    /**
     * Sends one frame over the link.
     */
    protected abstract void writeFrame(byte[] frame) throws Exception;

    /**
     * Called with every frame before it is written.
     */
    protected void setTransmission(byte[] frame) {
    }

    public void write(byte[] frame, String frame_desc) throws Exception {
        setTransmission(frame);
        if (_isLogTxRx) {
            System.out.println("TX" + frame_desc + "=" + Utils.toHexString(frame, -1));
        }
        if (_isCountMoreFrame) {
            _listFrameTrx.add(frame);
        }
        writeFrame(frame);
    }

    /**
     * The link calls this with each frame the device sends.
     */
    public void onReceive(byte[] frame) {
        if (_isLogTxRx) {
            System.out.println("RX=" + Utils.toHexString(frame, -1));
        }
        if (_isCountMoreFrame && frame.length > 2 && frame[2] == CT_OTA) {
            _moreFrameCount++;
            synchronized (_listFrameTrx) {
                if (!_listFrameTrx.isEmpty()) {
                    _listFrameTrx.remove(0);
                }
            }
        }
        List<ResReadInfo> listMatched = new ArrayList<ResReadInfo>();
        synchronized (_listRRI) {
            Iterator<ResReadInfo> it = _listRRI.iterator();
            while (it.hasNext()) {
                ResReadInfo rri = it.next();
                if (rri.isMatch(frame)) {
                    listMatched.add(rri);
                    it.remove();
                }
            }
        }
        for (ResReadInfo rri : listMatched) {
            rri.setResult(frame);
        }
    }

    public ResReadInfo addRRI(ResReadInfo rri) {
        synchronized (_listRRI) {
            long now = System.currentTimeMillis();
            Iterator<ResReadInfo> it = _listRRI.iterator();
            while (it.hasNext()) {
                if (now - it.next()._create_time > RRI_MAX_AGE) {
                    it.remove();
                }
            }
            _listRRI.add(rri);
        }
        return rri;
    }

    /**
     * Waits for the next frame of the given category.
     */
    public ResReadInfo addRRI(byte category) {
        ResReadInfo rri = new ResReadInfo();
        rri.match_seq = new int[]{2};
        rri.match_data = new byte[]{category};
        return addRRI(rri);
    }

    public ResReadInfo addRRI_OTA() {
        return addRRI(CT_OTA);
    }

    public ResReadInfo addRRI_DSP() {
        return addRRI(CT_DSP);
    }

    public ResReadInfo addRRI_HA() {
        return addRRI(CT_HA);
    }

    /**
     * Waits for the next frame of any kind.
     */
    public ResReadInfo addRRI_MMI() {
        return addRRI(new ResReadInfo());
    }
}
