package com.jalbetix.ota;

import com.jalbetix.ota.util.Utils;

/**
 * A reply being waited for. A received frame is this reply when, for each i, the frame's byte at
 * match_seq[i] equals match_data[i] (a match_seq entry without its match_data byte never matches).
 * The waiting thread may also wait on this object itself; it is notified when the reply arrives.
 */
public class ResReadInfo {
    public int[] match_seq = new int[0];
    public byte[] match_data = new byte[0];
    public byte[] result = new byte[0];
    public volatile boolean IS_OK = false;

    final long _create_time = System.currentTimeMillis();

    boolean isMatch(byte[] frame) {
        for (int i = 0; i < match_seq.length; i++) {
            if (i >= match_data.length) {
                return false;
            }
            int index = match_seq[i];
            if (index >= frame.length || frame[index] != match_data[i]) {
                return false;
            }
        }
        return true;
    }

    void setResult(byte[] frame) {
        synchronized (this) {
            result = frame;
            IS_OK = true;
            notifyAll();
        }
    }

    /**
     * Waits up to timeout ms for the reply; true once it has arrived.
     */
    public boolean isOK(int timeout) {
        synchronized (this) {
            long end = System.currentTimeMillis() + timeout;
            while (!IS_OK) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return IS_OK;
    }

    /**
     * An OTA reply carries its data from byte 13 on, so a shorter one does not count.
     */
    public boolean isOTACmdOK(int timeout) {
        return isOK(timeout) && result.length >= 13;
    }

    public boolean isOTACmdOK(int timeout, boolean is_log) {
        boolean ok = isOTACmdOK(timeout);
        if (is_log) {
            System.out.println("OTA_reply_ok=" + ok + " " + Utils.toHexString(result, -1));
        }
        return ok;
    }

    public boolean isDSPCmdOK(int timeout) {
        return isOK(timeout);
    }

    public boolean isHA_OK(int timeout) {
        return isOK(timeout);
    }

    /**
     * An HA event carries its values from byte 10 on.
     */
    public boolean isHA_event_OK(int timeout) {
        return isOK(timeout) && result.length >= 10;
    }

    public boolean isMMICmdOK(int timeout) {
        return isOK(timeout);
    }

    /**
     * A debug (category 0x03) reply echoes the debug code at byte 5, where the request has it.
     */
    public boolean isCT03DebugOK(byte debug_code, int timeout) {
        return isOK(timeout) && result.length > 5 && result[5] == debug_code;
    }
}
