/*
 * Drives an OTA-capable device on top of the frame I/O inherited from DevObj. Most send methods
 * build a frame and register a ResReadInfo matcher (addRRI, addRRI_OTA, addRRI_DSP, addRRI_HA)
 * before calling write, so a fast reply is not missed, then block on that matcher until a reply or
 * a timeout. Register and flash reads start a STORAGE read and then pull MORE_FRAME replies until
 * enough bytes have arrived. Flash writes run OTA mode, erase, set load info, LOAD_MORE blocks, a
 * CRC check and then UPDATE. Chip ID, GRS status and the file system table are cached in fields
 * that clearCacheData resets, and two load counters feed LoadedCount for progress.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.cmd_const.GRS_STATUS;
import com.jalbetix.ota.cmd_const.GRS_STATUS2;
import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.cmd_const.OPCODE;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.enum_struct.RSSI;
import com.jalbetix.ota.util.AWException;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;
import com.jalbetix.ota.util.Utils;
import com.jalbetix.ota.util.VersionCheckUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base that layers the command set on inherited members (write, the addRRI family,
 * _transmission, _listFrameTrx, _moreFrameCount, _isCountMoreFrame, _isLogTxRx and the
 * channel-type constants).
 */
public abstract class DevObjOTA extends DevObj {
    public DevObjOTA(){
    }

    /**
     * Last table parsed by send_OTA_CMD_GET_FILESYSTEM_TABLE; clearCacheData sets it back to null.
     */
    protected FileSystemTable _fst;

    /**
     * Stamps a rolling sequence number into byte 3, but only for frames of at least 5 bytes that
     * begin 0x50 0x41; other frames are left untouched. The counter is incremented before use and
     * wraps from 127 to 0, so a counter at 127 becomes 128 and is stored as 0.
     */
    protected void setTransmission(byte[] frame){
        if(frame.length>=5 && frame[0]==0x50 && frame[1]==0x41) {
            _transmission++;
            if(_transmission>=128){
                _transmission=0;
            }
            frame[3] = (byte) _transmission;
        }
    }
    /**
     * Forgets cached device facts so the next getChipID, isPrimary or getGRS_STATUS queries the
     * device again; writeFlashOTA2(ReadImageFile, ...) calls it first, so a flash run never reuses
     * values from an earlier session.
     */
    public void clearCacheData(){
        _fst=null;
        _chip_id =0;
        _grss =GRS_STATUS2.Unknow;
    }

    /**
     * Throws when no OTA acknowledgement arrives within 3000 ms, using the two-argument form of
     * isOTACmdOK.
     */
    public void send_OTA_CMD_SET_LED(byte color_index) throws Exception {
        ResReadInfo rri = addRRI(CT_OTA);

        byte[] frame = new byte[]{ };

        write(frame, "[CMD_SET_LED]");

        if (!rri.isOTACmdOK(3000, true))
            throw new Exception("No response");
    }


    /**
     * Appends total_size, as the bytes BitConverter.GetBytes yields, to the fixed head and returns
     * whether a DSP acknowledgement arrives within 2000 ms.
     */
    public boolean send_DSP_CMD_CONFIG_WRITE_TBL(int total_size) throws Exception {
        ResReadInfo rri = addRRI_DSP();
        List<Byte> listFrame = new ArrayList<Byte>();
        Utils.append(listFrame, new byte[]{ });
        //total_size
        Utils.append(listFrame, BitConverter.GetBytes(total_size));

        byte[] frame = Utils.toArray(listFrame);
        write(frame, "[DSP_CMD_CONFIG_WRITE_TBL]");

        return rri.isDSPCmdOK(2000);
    }

    /**
     * Splits the entries into groups of at most eight and sends each group with the index of its
     * first entry. For example, 19 entries go out as entries 0-7 at address 0, 8-15 at address 8
     * and 16-18 at address 16. An unacknowledged group throws, so the method returns true or
     * throws. An empty list sends nothing.
     */
    public boolean send_DSP_CMD_WRITE_TBL(List<byte[]> iir_eq_vals) throws Exception {
        List<byte[]> listBUF_DSP_CMD_WRITE_TBL = new ArrayList<byte[]>();
        int start_addr = 0;
        for (byte[] bytes : iir_eq_vals) {
            listBUF_DSP_CMD_WRITE_TBL.add(bytes);
            if (listBUF_DSP_CMD_WRITE_TBL.size() == 8) {
                if (!send_DSP_CMD_WRITE_TBL_imp(listBUF_DSP_CMD_WRITE_TBL, start_addr)) {
                    throw new Exception("");
                }
                listBUF_DSP_CMD_WRITE_TBL.clear();
                // The address counts entries, not bytes, so it moves forward by the group size of
                // 8.
                start_addr += 8;
            }
        }
        // Flushes the last partial group; nothing is sent here when the entry count is a multiple
        // of 8.
        if (listBUF_DSP_CMD_WRITE_TBL.size() > 0) {
            if (!send_DSP_CMD_WRITE_TBL_imp(listBUF_DSP_CMD_WRITE_TBL, start_addr)) {
                throw new Exception("");
            }
            listBUF_DSP_CMD_WRITE_TBL.clear();
        }

        return true;
    }
    /**
     * Builds one write-table frame: a count byte, then the start address and the entry count as
     * GetBytes integers, then each entry's bytes in list order. It waits up to 5000 ms for the DSP
     * acknowledgement.
     */
    public boolean send_DSP_CMD_WRITE_TBL_imp(List<byte[]> iir_eq_vals, int start_addr) throws Exception {
        ResReadInfo rri = addRRI_DSP();
        int eq_total = iir_eq_vals.size();

        // The count byte includes the two integer fields ahead of the entries, so a group of 8
        // entries gives 10.
        int numberOfValues = eq_total + 2;
        int startAddress = start_addr;
        int numberOfEq24Values = eq_total;
        List<Byte> vs = new ArrayList<Byte>();
        Utils.append(vs, new byte[]{ });
        vs.add((byte) numberOfValues);
        Utils.append(vs, BitConverter.GetBytes(startAddress));
        Utils.append(vs, BitConverter.GetBytes(numberOfEq24Values));
        for (byte[] bytes : iir_eq_vals) {
            Utils.append(vs, bytes);
        }
        byte[] frame = Utils.toArray(vs);

        // Byte 4 holds the number of bytes after the first five. The byte cast keeps only the low
        // 8 bits of that count.
        frame[4] = (byte) (frame.length - 5);
        write(frame, "[" + "" + "]");

        return rri.isDSPCmdOK(5000);
    }

    /**
     * Writes an empty frame through the DSP matcher and reports whether an acknowledgement arrives
     * within 3000 ms.
     */
    public boolean send_DSP_CMD_UPDATE_IIR_EQ() throws Exception {
        ResReadInfo rri = addRRI_DSP();
        write(new byte[0], "");
        return rri.isDSPCmdOK(3000);
    }

    /**
     * Payload size of each LOAD_MORE block, 236 bytes as written. loadMore and loadMore2 use it to
     * cut the image.
     */
    protected int _block_size = 336 - 100;
    /**
     * When true and _pre_sent_count is positive, loadMore streams blocks without waiting for an
     * acknowledgement after each one.
     */
    protected boolean _is_using_buffer = false;
    /**
     * Number of LOAD_MORE frames that buffered mode lets run ahead of the acknowledgement count.
     */
    protected int _pre_sent_count = 2;

    /**
     * A count of zero or less also turns buffered mode off; a positive count leaves
     * _is_using_buffer as it was.
     */
    public void setPreSendCount(int count){
        _pre_sent_count =count;
        if(count<=0){
            _is_using_buffer=false;
        }
    }

    /**
     * True while readFlash is pulling MORE_FRAME replies; it is reset on both normal and failing
     * exit.
     */
    protected boolean _isMoreFrameRunning=false;
    /**
     * Queries GRS status only while the cache is Unknow. Only GRS_L_Primary and GRS_R_Primary give
     * true, so Unknow after an unanswered query gives false. Exceptions from the query propagate.
     */
    public boolean isPrimary() throws Exception {
        if(_grss==GRS_STATUS2.Unknow){
            send_OTA_CMD_GRS_STATUS2();
        }
        return _grss==GRS_STATUS2.GRS_L_Primary || _grss==GRS_STATUS2.GRS_R_Primary;
    }
    /**
     * Cached GRS status. send_OTA_CMD_GRS_STATUS2 overwrites it only for a recognised reply value,
     * and clearCacheData resets it.
     */
    GRS_STATUS2 _grss=GRS_STATUS2.Unknow;

    /**
     * Unlike isPrimary, this prints query failures and returns the cached value, Unknow in that
     * case, instead of throwing.
     */
    public GRS_STATUS2 getGRS_STATUS(){

        if(_grss==GRS_STATUS2.Unknow){
            try{
                _grss=    send_OTA_CMD_GRS_STATUS2();
            }catch (Exception ex){
                ex.printStackTrace();;
            }
        }
        return _grss;
    }
    /**
     * Uses a matcher on channel type 0x03 and returns whether a debug reply with code 0xFD arrives
     * within timeout.
     */
    public boolean registerMMI(boolean isReg, int timeout) throws Exception {
        byte[] regMMIPayload = new byte[]{ };
        byte[] unregMMIPayload = new byte[]{ };

        byte[] payload = isReg ? regMMIPayload : unregMMIPayload;
        String frame_desc = ((isReg) ? "RegisterMMI" : "UnRegisterMMI");


        ResReadInfo rri = addRRI((byte) 0x03);
        write(payload, frame_desc);
        return rri.isCT03DebugOK((byte) 0xFD, timeout);
    }

    /**
     * Registers no matcher, so nothing is awaited. It appends 0x0B, 0x00, 0x00 and the optional
     * payload to the fixed head, then stores the length of everything after the first five bytes
     * in byte 4.
     */
    public void send_HA_raw_command(String frame_desc,byte[] payload) throws Exception {
        List<Byte> vs = new ArrayList<Byte>();
        Utils.append(vs, new byte[]{ });
        vs.add((byte) 0x0B);
        vs.add((byte) 0x00);
        vs.add((byte) 0x00);
        // A null or empty payload sends only the fixed part.
        if(payload!=null && payload.length>0) {
            Utils.append(vs, payload);
        }

        byte[] frame = Utils.toArray(vs);
        frame[4] = (byte) (frame.length - 5);
        write(frame, "[" + frame_desc + "]");

    }

    /**
     * Builds the HA frame and waits for two replies in order: the HA acknowledgement, then an
     * event frame for this opcode. Each must arrive within 2000 ms, or the exception names
     * frame_desc. The result is the event frame minus its first ten bytes. With return_mode 2,
     * checkHAReturnCode also checks the result.
     */
    public byte[] send_HA_command(String frame_desc,boolean set, byte return_mode, byte opcode, byte... param) throws Exception {
        // The set flag goes into bit 7 and return_mode into the low bits, so set true with
        // return_mode 2 gives 0x82.
        byte ret_set_mode = (byte) ((set ? 1 : 0) << 7 | return_mode);
        // A null param array counts as zero parameters, and the append below is skipped.
        byte param_size = (byte) (param == null ? 0 : param.length);

        List<Byte> vs = new ArrayList<Byte>();
        Utils.append(vs, new byte[]{ });
        vs.add((byte) 0x0B);
        vs.add((byte) 0x00);
        vs.add((byte) 0x00);
        vs.add(ret_set_mode);
        vs.add(opcode);
        vs.add(param_size);
        if(param!=null && param.length>0) {
            Utils.append(vs, param);
        }

        byte[] frame = Utils.toArray(vs);
        frame[4] = (byte) (frame.length - 5);


        ResReadInfo rri = addRRI_HA();
        ResReadInfo rri_val = new ResReadInfo();
        // The match_seq positions pair with the match_data bytes, so the event must carry 0x50,
        // 0x49, CT_HA and this opcode at positions 0, 1, 2 and 11.
        rri_val.match_seq = new int[]{0,1,2,0x0B};
        rri_val.match_data = new byte[]{ 0x50, 0x49,CT_HA,opcode};

        addRRI(rri_val);

        write(frame, "[" + frame_desc + "]");

        // The acknowledgement is awaited before the event, so together the two waits can take
        // about 4000 ms.
        if (!rri.isHA_OK(2000)) {
            throw new Exception("No response : " + frame_desc);
        }


        if (!rri_val.isHA_event_OK(2000)) {
            throw new Exception("No event response (" + frame_desc + ")");
        }

        // Drops a 5-byte head plus 5 more bytes, so a 20-byte event yields 10 data bytes.
        byte[] retData = new byte[rri_val.result.length - 5 - 5];
        System.arraycopy(rri_val.result, 5 + 5, retData, 0, retData.length);

        if (2 == return_mode) {
            return checkHAReturnCode(frame_desc, retData);
        }

        return retData;
    }
    /**
     * Byte 3 is the status. 0x00 returns the data unchanged, 0x01-0x05 and 0xFF throw with their
     * named meaning, and any other value throws as unknown. Null or fewer than 4 bytes throws
     * before the status is read.
     */
    protected byte[] checkHAReturnCode(String frame_desc, byte[] HA_ReturnCode) throws Exception {
        if (HA_ReturnCode == null || HA_ReturnCode.length < 4) {
            throw new Exception("Response Error : Data = " + Utils.toHexString(HA_ReturnCode));
        }

        if (HA_ReturnCode[3] == 0x00) {
            //  Valid
            return HA_ReturnCode;
        }
        else if (HA_ReturnCode[3] == 0x01) {
            //  Not Support
            throw new Exception(frame_desc + " Response : Not Support(0x01)");
        }
        else if (HA_ReturnCode[3] == 0x02) {
            //  Disallow
            throw new Exception(frame_desc + " Response : Disallow(0x02)");
        }
        else if (HA_ReturnCode[3] == 0x03) {
            //  No Resource
            throw new Exception(frame_desc + " Response : No Resource(0x03)");
        }
        else if (HA_ReturnCode[3] == 0x04) {
            //  Format Error
            throw new Exception(frame_desc + " Response : Format Error(0x04)");
        }
        else if (HA_ReturnCode[3] == 0x05) {
            //  Parameter Error
            throw new Exception(frame_desc + " Response : Parameter Error(0x05)");
        }
        else if (HA_ReturnCode[3] == (byte) 0xFF) {
            //  Fail
            throw new Exception(frame_desc + " Response : Fail(0xFF)");
        }
        else{
            throw new Exception(frame_desc+" Response Unknown : 0x"+String.format("",HA_ReturnCode[3]));
        }

    }

    /**
     * Builds the DSP frame: 0x50 0x41, CT_DSP, a zero sequence byte, a length byte patched below,
     * command_id and three zero bytes. The parameter count and each int parameter follow. If
     * GetBytes yields 4 bytes per int, two parameters make an 18-byte frame with byte 4 set to 13.
     * Returns whether a DSP acknowledgement arrives within 2000 ms.
     */
    public boolean send_DSP_Command(String frame_desc, byte command_id, int... command_parameters) throws Exception {
        ResReadInfo rri = addRRI_DSP();

        byte[] command_head = new byte[]{ 0x50, 0x41, CT_DSP, 0x00,0x00, command_id, 0x00, 0x00,0x00  };
        byte number_of_parameter = (byte) (command_parameters == null ? 0 : command_parameters.length);

        List<Byte> vs = new ArrayList<Byte>();
        Utils.append(vs, command_head);
        vs.add(number_of_parameter);
        // A null parameter array sends a count of zero and no parameters.
        if (command_parameters != null) {
            for (int command_parameter : command_parameters) {
                Utils.append(vs, BitConverter.GetBytes(command_parameter));
            }
        }
        byte[] frame = Utils.toArray(vs);
        frame[4] = (byte) (frame.length - 5);

        write(frame, "[" + frame_desc + "]");

        return rri.isDSPCmdOK(2000);
    }

    /**
     * Registers the MMI matcher before writing and returns whether an MMI acknowledgement arrives
     * within 2000 ms.
     */
    public boolean send_MMI_command(byte command_id, byte... command_parameters) throws Exception {
        byte[] payload = new byte[0];
        if (command_parameters != null && command_parameters.length > 0) {
            payload = Utils.concat(payload, command_parameters);
            payload[4] = (byte) (payload.length - 5);
        }

        ResReadInfo rri = addRRI_MMI();
        write(payload, " [CMD_SENT][" + Utils.toHex(command_id) + "]");
        return rri.isMMICmdOK(2000);
    }

    /**
     * Does nothing unless ReadImageFile.IS_CPA is set. Otherwise it reads the MCU image version
     * from the device and passes it to ReadImageFile with the image list; any exception
     * propagates.
     */
    public void checkImageVersionMatch(List<ImageInfo> listImage) throws Exception{
        if(!ReadImageFile.IS_CPA ) return ;
        String mcu_version=readImageVersion(ImageSignature.MCU_Code);
        ReadImageFile.checkImageVersionMatch(mcu_version,listImage);
    }
    /**
     * Same gate, but it compares by part number and chip ID. readChipID always asks the device
     * here, while getPartNo goes through the getChipID cache.
     */
    public void checkImageVersionMatch(ReadImageFile cpa,FileSystemTable.ImageName[] image_names) throws Exception{
        if(!ReadImageFile.IS_CPA ) return ;
        int part_no=getPartNo();
        int chip_id=readChipID();
        cpa.checkImageVersionMatch(part_no, chip_id,image_names);
    }
    /**
     * Sends data in BLOCK_SIZE pieces, and each piece must come back byte for byte. For example,
     * 600 bytes with BLOCK_SIZE 256 go out as 256, 256 and 88. Data shorter than one block is sent
     * once and its comparison result returned; longer data throws on the first mismatch and
     * otherwise returns true.
     */
    public boolean send_OTA_CMD_ECHO(byte[] data, int BLOCK_SIZE) throws Exception {

        if (data.length < BLOCK_SIZE) {
            return send_OTA_CMD_ECHOimp(data);
        }

        List<Byte> listBuf = new ArrayList<Byte>();

        for (byte val : data) {
            listBuf.add( val);
            if (listBuf.size() == BLOCK_SIZE) {
                boolean isOK = send_OTA_CMD_ECHOimp(Utils.toArray(listBuf));
                if (!isOK) {
                    throw new Exception("ECHO fail");
                }
                listBuf.clear();
            }
        }
        if (listBuf.size() > 0) {
            boolean isOK = send_OTA_CMD_ECHOimp(Utils.toArray(listBuf));
            if (!isOK) {
                throw new Exception("ECHO fail");
            }
        }

        return true;
    }

    /**
     * Sends one piece and waits up to 3000 ms; no reply throws. Otherwise it compares the reply
     * payload with what was sent and prints both in hex when they differ.
     */
    private boolean send_OTA_CMD_ECHOimp(byte[] data) throws Exception {
        ResReadInfo rri = addRRI_OTA();

        byte[] h = new byte[]{ };
        byte[] postData = new byte[data.length + 7];
        System.arraycopy(h, 0, postData, 0, 7);

        System.arraycopy(data, 0, postData, 7, data.length);

        // The length counts the data plus one byte, written as a short into bytes 4 and 5.
        byte[] size = BitConverter.GetBytes((short)( data.length +1));
        postData[4] = size[0];
        postData[5] = size[1];
        write(postData, "[" + "OTA_CMD_ECHO" + "]");

        if (!rri.isOTACmdOK(3000)) {
            throw new Exception("No response");
        }

        // The reply payload starts after a 5-byte head and 8 more bytes, at index 13.
        byte[] result = new byte[rri.result.length - 5 - 8];
        for (int i = 5 + 8; i < rri.result.length; i++) {
            result[i - (5 + 8)] = rri.result[i];
        }

        boolean isOK = Utils.isSame(data, result);
        System.out.println("ECHO_result_OK=" + isOK);
        if (!isOK) {
            System.out.println("ECHO_send_=" + Utils.toHexString(data, -1));
            System.out.println("ECHO_reply=" + Utils.toHexString(result, -1));
        }

        return isOK;
    }

    //  CMD 49
    public int send_OTA_CMD_GET_BATTERY() throws Exception {
        // Opcode 0x31. send_OTA_CMD already retries up to three times; the matcher is then checked
        // again before parsing. Returns the 16-bit value at bytes 13-14, or -1 when the check
        // fails or the reply has fewer than 15 bytes.
        ResReadInfo rri = send_OTA_CMD((byte) 0x31, "GET_BATTERY");
        if (!rri.isOTACmdOK(3000) || rri.result.length < 15) {
            return -1;
        }
        int batteryLevel = BitConverter.ToInt16(rri.result, 13);
        return batteryLevel;
    }

    //  CMD 50
    public RSSI send_OTA_CMD_GET_RSSI() throws Exception {
        // A missing reply or one under 17 bytes returns an RSSI with its default fields. Otherwise
        // bytes 13-16 fill left AP, right AP, left PTP and right PTP as signed bytes.
        ResReadInfo rri = send_OTA_CMD((byte) 0x32, "GET_RSSI");
        RSSI ret_rssi = new RSSI();

        if (!rri.isOTACmdOK(3000) || rri.result.length < 17) {
            return ret_rssi;
        }

        ret_rssi.Left_AP_RSSI = rri.result[13];
        ret_rssi.Right_AP_RSSI = rri.result[14];
        ret_rssi.Left_PTP_RSSI = rri.result[15];
        ret_rssi.Right_PTP_RSSI = rri.result[16];

        return ret_rssi;
    }

    //  READ_REGISTER
    public int common_read_register(  int address, int timeout) throws Exception {
        // Chips that VersionCheckUtil reports as 279 or 281 read through the debug command
        // send_ReadReg. Other chips read 4 bytes through the OTA storage path, which throws if
        // fewer than 4 bytes arrive.
        int chip_id =getChipID();
        if(VersionCheckUtil.is279(chip_id) || VersionCheckUtil.is281(chip_id)){

            return  send_ReadReg(address,timeout);
        }
        List<Byte> ret_vs = readRegister(address, 4, timeout);
        if (ret_vs.size() < 4) {
            throw new Exception("Read fail");
        }
        return BitConverter.ToInt32(Utils.toArray(ret_vs), 0);
    }
    /**
     * On 279 chips this tests bit 15 (0x8000) of register 0x4001CEF0, and on 281 chips the same
     * bit of 0x4001CEF8; other chips give false. For example, a register value of 0x00018000 gives
     * true.
     */
    public boolean isCPT() throws Exception {
        if(  VersionCheckUtil.is279( getChipID())) {
            int val=   common_read_register(  0x4001CEF0,2000);
            return (val &0x00008000 )>0;
        }
        else if(  VersionCheckUtil.is281( getChipID())) {
            int val=   common_read_register(  0x4001CEF8,2000);
            return (val &0x00008000 )>0;
        }
        return false;
    }

    /**
     * Chip ID cache, where 0 means not read yet. A device that actually reports 0 is therefore
     * read again on every getChipID call.
     */
    private int _chip_id =0;
    public int getChipID() throws Exception {
        if(_chip_id ==0){
            _chip_id =readChipID();
        }
        return _chip_id;
    }

    /**
     * Always queries the device: it reads 4 bytes of register 0x4001E688 over the storage path and
     * decodes an int from the first four bytes collected.
     */
    public int readChipID() throws Exception {
        List<Byte> ret_vs = readRegister(0x4001E688, 4, 3000);
        if (ret_vs.size() < 4) {
            throw new Exception("Read fail");
        }
        return BitConverter.ToInt32(Utils.toArray(ret_vs), 0);
    }
    //  READ_IMAGE_VERSION
    //  CMD 52
    public String readCustomer_Defined_Version(byte[] image_flag) throws Exception {
        // Null or empty flags return an empty string without contacting the device.
        if (image_flag == null || image_flag.length == 0) {
            return "";
        }

        ResReadInfo rri = send_OTA_CMD_GET_IMAGE_VERSION(OPCODE.Customer_Defined_Version, image_flag);

        if (!rri.IS_OK) {
            throw new Exception("read_image_version_fail");
        }

        // Every byte from index 13 to the end of the reply is part of the version text that
        // Utils.toVersionText formats.
        List<Byte> listVersion = new ArrayList<Byte>();
        for (int i = 13; i < rri.result.length; i++) {
            listVersion.add(rri.result[i]);
        }
        return Utils.toVersionText(Utils.toArray(listVersion));
    }
    /**
     * Null or empty flags return an empty string. Otherwise each reply byte from index 13 on
     * becomes one decimal component, joined with dots, so three version bytes give three
     * dot-separated numbers.
     */
    public String readImageVersion(byte[] image_flag) throws Exception {
        if (image_flag == null || image_flag.length == 0) {
            return "";
        }

        ResReadInfo rri = send_OTA_CMD_GET_IMAGE_VERSION(OPCODE.Image_version, image_flag);

        if (!rri.IS_OK) {
            throw new Exception("read_image_version_fail");
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 13; i < rri.result.length; i++) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            // Each byte is decoded as a 16-bit value, with the byte first and a zero byte after
            // it.
            byte[] tmp = new byte[2];

            tmp[0] =   rri.result[i];
            tmp[1]= 0x00;
            sb.append(BitConverter.ToInt16(tmp, 0));
        }
        return sb.toString();
    }

    /**
     * Length 0x04 counts the four bytes from index 6: opcode 0x34, the OPCODE value and the first
     * two flag bytes, so image_flag needs at least two bytes. One matcher registered before the
     * loop serves up to three writes with 5000 ms waits, and the method throws after the third
     * miss.
     */
    private ResReadInfo send_OTA_CMD_GET_IMAGE_VERSION(OPCODE opcode, byte[] image_flag) throws Exception {

        if(_isLogTxRx)
            System.out.println(TAG+" send_OTA_CMD_GET_IMAGE_VERSION="+new String(image_flag));
        byte image_name_0 = image_flag[0];
        byte image_name_1 = image_flag[1];
        byte[] postData = new byte[] { 0x50, 0x41, CT_OTA, 0x00,0x04, 0x00, 0x34, (byte)opcode.getValue(), image_name_0 ,image_name_1};

        int retry_count = 0;
        ResReadInfo rri = addRRI_OTA();
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[OTA_CMD_GET_IMAGE_VERSION] Retry: " + (retry_count - 1));
            }
            write(postData, "[OTA_CMD_GET_IMAGE_VERSION]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }
        return rri;
    }

    //  READ_PART_NUMBER
    public int getPartNo() throws Exception {
        // 281 chips take the part number from register 0x4001CEEC; all others use 0x4001CEE0.
        if (VersionCheckUtil.is281(getChipID())) {
            return getPartNo_281();
        }

        return getPartNo_279_267();
    }
    /**
     * Keeps only bits 0-7 of the register value, placed in the first byte of a zeroed 4-byte array
     * that is then decoded again.
     */
    private int getPartNo_281() throws Exception {
        int val = common_read_register(0x4001CEEC);
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (val & 0x000000ff);
        return BitConverter.ToInt32(bytes, 0);
    }
    /**
     * Private overload with a fixed 3000 ms timeout. It always uses the storage path and skips the
     * 4-byte length check of the public overload.
     */
    private int common_read_register(  int address) throws Exception {
        List<Byte> listRev = readRegister(address, 4, 3000);
        return BitConverter.ToInt32(Utils.toArray(listRev), 0);
    }

    /**
     * The part number sits in bits 5-12, so 0x00001FE0 shifted right by 5 and masked gives 0xFF.
     */
    private int getPartNo_279_267() throws Exception {
        int val = common_read_register(  0x4001CEE0);
        return (val >> 5) & 0x000000ff;
    }

    //  READ_REGISTER
    public int send_ReadReg(int read_reg_address, int read_reg_timeout) throws Exception {
        // Debug-channel register read: sub-command 0x0A followed by the address, waiting for the
        // 0x0A debug reply within the given timeout. The reply must be exactly 18 bytes, and the
        // value is the int starting at index 14.
        List<Byte> vs = new ArrayList<Byte>();
        Utils.append(vs, new byte[]{ });
        vs.add((byte) 0x03);
        vs.add((byte) 0x00);
        vs.add((byte) 0x00);
        vs.add((byte) 0x0A);
        Utils.append(vs, BitConverter.GetBytes(read_reg_address));
        byte[] frame = Utils.toArray(vs);
        frame[4] = (byte) (frame.length - 5);
        ResReadInfo rri = addRRI((byte) 0x03);
        write(frame, "[" + "DEBUG_0A_Read" + "][" + Utils.toHex(read_reg_address) + "]");
        if (!rri.isCT03DebugOK((byte) 0x0A, read_reg_timeout)) {
            throw new Exception("no_response");
        }
        if (rri.result.length != 18) {
            throw new Exception("response_length_not_enough\r\b" + BitConverter.ToString(rri.result));
        }
        return BitConverter.ToInt32(rri.result, 14);
    }

    //  READ_REGISTER
    public List<Byte> readRegister(int address, int size, long timeout) throws Exception {
        // Starts a storage read without the alignment flag, then appends every byte of each
        // MORE_FRAME reply until at least size bytes are collected. Whole replies are kept, so the
        // list can hold more than size bytes.
        boolean isOK = send_OTA_CMD_STORAGE(address, size, false, false);
        if (!isOK) {
            throw new Exception("OTA_CMD_STORAGE_READ fail");
        }

        List<Byte> listResult = new ArrayList<Byte>();
        byte[] result;
        long tick = System.currentTimeMillis();
        while (true) {
            result = send_OTA_CMD_MORE_FRAME();
            for (int i = 0; i < result.length; i++) {
                listResult.add(result[i]);
            }
            if (listResult.size() >= size)
                break;
            // The timeout is checked only after each pull returns, so one slow pull can overrun
            // it; empty replies keep looping until the timeout.
            if (System.currentTimeMillis() - tick > timeout) {
                throw new Exception("read register timeout");
            }
        }
        return listResult;
    }
    /**
     * Writes the pull request up to three times with 5000 ms waits on one matcher and throws after
     * the third miss.
     */
    protected byte[] send_OTA_CMD_MORE_FRAME() throws Exception {
        ResReadInfo rri = addRRI_OTA();

        byte[] postData = new byte[] { };
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_MORE_FRAME][READ]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_MORE_FRAME][READ]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }

        // The payload from index 13 on is returned; it is empty when the reply has exactly 13
        // bytes.
        byte[] resultData = new byte[rri.result.length - 5 - 8];
        for (int i = 5 + 8; i < rri.result.length; i++) {
            resultData[i - (5 + 8)] = rri.result[i];
        }
        return resultData;
    }
    //  CMD 34/35 OTA_CMD_STORAGE_WRITE/OTA_CMD_STORAGE_READ
    protected boolean send_OTA_CMD_STORAGE_READ(int address, int size) throws Exception {
        // Flash reads set the alignment flag, unlike readRegister.
        return send_OTA_CMD_STORAGE(address, size, false, true);
    }
    private boolean send_OTA_CMD_STORAGE_WRITE(int address, int size) throws Exception {
        return send_OTA_CMD_STORAGE(address, size, true, true);
    }

    /**
     * Length 0x0A in bytes 4-5 counts the ten bytes from index 6: opcode, flag, a 4-byte address
     * and a 4-byte size. Opcode 0x22 writes and 0x23 reads.
     */
    protected boolean send_OTA_CMD_STORAGE(int address, int size, boolean isWrite, boolean array_alignment) throws Exception {
        //  OpCode:
        //      34 -> OTA_CMD_STORAGE_WRITE
        //      35 -> OTA_CMD_STORAGE_READ
        byte frame_opcode = (byte) (isWrite ? 0x22 : 0x23);
        String frame_desc = (isWrite ? "OTA_CMD_STORAGE_WRITE" : "OTA_CMD_STORAGE_READ") + ",len=" + size;
        // A misaligned address throws before anything is sent.
        if (address % 4 != 0) {
            throw new Exception("address must be multiple of 4");
        }
        // the requested size is always rounded up to a multiple of 4
        int size_alignment = size;
        // For example, size 5 becomes 8 and size 8 stays 8.
        if (size % 4 != 0) {
            size_alignment = size + (4 - size % 4);
        }
        // array_alignment is sent as the user data flag
        byte UserData = (byte) (array_alignment ? 0x01 : 0x00);

        ResReadInfo rri = addRRI_OTA();
        byte[] head = new byte[] { 0x50, 0x41, CT_OTA, 0x00,0x0A,0x00,   frame_opcode, UserData };
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[" + frame_desc + "]" + " Retry: " + (retry_count - 1));
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(head);
            bos.write(BitConverter.GetBytes(address));

            bos.write(BitConverter.GetBytes(size_alignment));

            byte[] frame = bos.toByteArray();

            write(frame, "[" + frame_desc + "]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }
        // Returns true or throws; three unanswered 5000 ms waits end in the exception above.
        return true;
    }

    //  Power Off
    public void POWER_OFF() throws Exception {
        // 279 and 281 chips get MMI command 0x02 and other chips 0x01. Any failure, including the
        // chip ID read, is printed and swallowed.
        try {
            if (VersionCheckUtil.is279(getChipID()) || VersionCheckUtil.is281(getChipID())) {
                send_MMI_command((byte) 0x02);
            }
            else{
                send_MMI_command((byte) 0x01);
            }
        } catch (Exception ex) {
            ex.printStackTrace();;
        }
    }
    /**
     * Single attempt; returns whether an OTA acknowledgement arrives within 3000 ms.
     */
    public boolean  send_OTA_CMD_REBOOT( byte reboot_mode) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        write(new byte[]{ }, "[OTA_CMD_REBOOT]");
        return rri.isOTACmdOK(3000);
    }
    /**
     * Same write and matcher as send_OTA_CMD_REBOOT, with a 5000 ms wait.
     */
    public boolean  send_OTA_CMD_REBOOT_AND_POWERON( byte reboot_mode) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        write(new byte[]{ }, "[OTA_CMD_REBOOT]");
        return rri.isOTACmdOK(5000);
    }
    /**
     * Success is a matched 12-byte reply whose status byte at index 11 (5 + 6) is 0. A matched
     * reply with any other status gets exactly one more attempt; no reply at all returns false
     * without retrying.
     */
    public boolean send_OTA_CMD_HANDOVER(int timeout) throws Exception {
        ResReadInfo rri = send_OTA_CMD_HANDOVER_imp(timeout);
        if (rri.IS_OK && rri.result.length == 12 && rri.result[5 + 6] == 00) {    //  Success,
            return true;
        }
        if (rri.IS_OK && rri.result.length == 12 && rri.result[5 + 6] != 00) {
            System.out.println(TAG+"retry_handover");
            rri = send_OTA_CMD_HANDOVER_imp(timeout);
            if (rri.IS_OK && rri.result.length == 12 && rri.result[5 + 6] == 00) {    //  Success,
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on bytes 0, 1, 2 and 10 instead of using the OTA acknowledgement matcher, and
     * returns the matcher whether or not it matched.
     */
    private ResReadInfo send_OTA_CMD_HANDOVER_imp(int timeout) throws Exception {
        ResReadInfo rri = new ResReadInfo();
        rri.match_seq = new int[]{ 0, 1, 2, 0x0A };
        rri.match_data = new byte[]{ };
        addRRI(rri);

        write(new byte[]{ }, "[OTA_CMD_HANDOVER]");
        // A reply that arrived during write is taken at once. Otherwise wait(timeout) ends early
        // only if rri is notified on its monitor.
        if (rri.IS_OK) {
            return rri;
        }
        synchronized (rri) {
            try {
                rri.wait(timeout);
            } catch (Exception ex) {
                ex.printStackTrace();;
            }
        }
        return rri;
    }

    /**
     * Clears both progress counters and the retry log before a new flash session.
     */
    public void resetCount(){
        this._loadMoreCount=0;
        this._loadedCount=0;
        this._sbRetryException= new StringBuilder();
    }

    /**
     * _loadMoreCount holds bytes sent of the image in progress and _loadedCount bytes of finished
     * images; LoadedCount adds them for progress.
     */
    private int _loadMoreCount=0;
    private int _loadedCount=0;
    public int LoadedCount(){
        return _loadMoreCount+ _loadedCount;
    }
    /**
     * Gets one line per image that needed a retry in writeFlashOTA2(List), separated by CRLF.
     */
    private StringBuilder _sbRetryException=new StringBuilder();
    public String getRetryException(){
        return _sbRetryException.toString();
    }

    /**
     * Resets caches and checks versions. On 279 chips it refuses to flash when any selected image
     * reports isCPT while the device lacks the CPT bit. It then flashes the selected images
     * through the list overload.
     */
    public void writeFlashOTA2( ReadImageFile cpa, FileSystemTable.ImageName[] image_names) throws Exception{
        clearCacheData();
        checkImageVersionMatch(cpa, image_names);
        if(  VersionCheckUtil.is279( getChipID())) {
            System.out.println("check_CPT");
            boolean is_CPT = isCPT();
            System.out.println(""+is_CPT);
            List<ImageInfo> listData =cpa.getListImageInfo(image_names);
            for (ImageInfo curr : listData) {
                System.out.println("check_CPT, name="+ curr.name+""+ curr.isCPT());
                if (curr.isCPT() && !is_CPT) {
                    throw new Exception("DUT not support CPT function");
                }
            }
        }
        // The list is fetched again here, also on 279 chips where it was already read for the CPT
        // check.
        List<ImageInfo> listData =cpa.getListImageInfo(image_names);
        writeFlashOTA2(listData);

    }
    /**
     * Flashes each image in list order. After any failure it logs the error and flashes that image
     * once more; a second failure propagates and stops the remaining images. An AWException from
     * the version check is printed and ignored.
     */
    public void writeFlashOTA2(List<ImageInfo> listImage) throws Exception{
        _loadedCount=0;
        _loadMoreCount=0;
        ReadImageFile cpa=new ReadImageFile();
        String mcu_version=readImageVersion(ImageSignature.MCU_Code);
        try{
            cpa.checkImageVersionMatch(0,mcu_version,listImage);
        }
        catch (AWException ex){
            ex.printStackTrace();
        }

        for(ImageInfo curr : listImage){
            try{
                System.out.println(TAG+"[writeFlashOTA2]"+curr.name.toString()+"="+curr.data.length);
                writeFlashOTA2( curr.data);
            }catch (Exception ex){
                ex.printStackTrace();
                // Entries are separated by CRLF only after the first, so the log has no leading
                // blank line.
                if(_sbRetryException.length()>0){
                    _sbRetryException.append("\r\n");
                }
                _sbRetryException.append("Retry_"+curr.name+"="+ex.getMessage());
                System.out.println(TAG+"[writeFlashOTA2_retry]"+curr.name.toString()+"="+curr.data.length);
                writeFlashOTA2( curr.data);
            }
            // After each finished image, its length moves into _loadedCount and the per-image
            // counter restarts at 0.
            _loadMoreCount=0;
            _loadedCount+=curr.data.length;
        }

    }
    /**
     * Full cycle for one image: enter OTA mode, load and verify through writeFlashOTA2_imp, then
     * OTA_CMD_UPDATE with destination 0. A false UPDATE result throws.
     */
    private void writeFlashOTA2( byte[] arrFlashData) throws Exception {

        this._loadMoreCount=0;
        send_OTA_MODE(true);
        writeFlashOTA2_imp( arrFlashData);
        boolean isReboot = send_OTA_CMD_UPDATE((byte) 0x00);
        if (!isReboot) {
            throw new Exception("OTA_CMD_UPDATE fail");
        }
    }

    /**
     * Exception that triggered the unbuffered retry in writeFlashOTA2_try_crc; nothing in this
     * class clears it.
     */
    Exception _exception;
    public Exception getSpecialException(){
        return this._exception;
    }
    /**
     * Loads once with the current buffer setting and rethrows an exception whose message is null.
     * For a matching message it records the exception, reloads once with buffering off and then
     * sets _is_using_buffer to true. If that reload throws, the flag stays false. Other messages
     * are rethrown.
     */
    public void writeFlashOTA2_try_crc(byte[] arrFlashData)throws Exception{
        try {
            writeFlashOTA2_imp(arrFlashData);
            _loadMoreCount=0;
            _loadedCount+=arrFlashData.length;

        } catch (Exception ex) {
            if(ex.getMessage()==null) throw ex;
            if (ex.getMessage().startsWith("") || ex.getMessage().startsWith("more_frame_ack_not_enough") ) {
                {
                    this._exception=ex;
                    System.out.println(TAG+" retry_when_1########################################################################################################################");

                    System.out.println(TAG+" retry_when_2########################################################################################################################");

                    System.out.println(TAG+" retry_when_3########################################################################################################################");

                    System.out.println(TAG+" retry_when_4########################################################################################################################");

                    System.out.println(TAG+" retry_when_5########################################################################################################################");

                    System.out.println(TAG+" retry_when_6########################################################################################################################");
                    System.out.println(TAG+" retry_when_"+ex.getMessage());

                    // retry once without the pre-send buffer
                    _is_using_buffer=false;
                    writeFlashOTA2_imp(arrFlashData);
                    _loadMoreCount=0;
                    _loadedCount+=arrFlashData.length;

                    _is_using_buffer=true;
                }
            }
            else{
                throw ex;
            }
        }
    }
    /**
     * Loads one image into the load region without calling UPDATE. It erases, announces the size
     * with image id 0, streams the blocks, then compares a local checksum with the device's. 279
     * and 281 chips use Crc32.crc32_mpeg2 over the whole image; other chips use
     * Crc16.ComputeCRC16. A failed erase or a checksum mismatch throws.
     */
    public void writeFlashOTA2_imp(byte[] arrFlashData) throws Exception {
        _loadMoreCount =0;
        boolean isOK = send_OTA_CMD_ERASE_LOAD_REGION();
        if (!isOK) {
            throw new Exception("Erase load region fail");
        }
        int dataSize = arrFlashData.length;
        {
            isOK = send_OTA_CMD_SET_LOAD_INFO((byte) 0x00 , dataSize);
            if (!isOK) {
                throw new Exception("CMD_SET_LOAD_INFO fail");
            }
        }

        loadMore(arrFlashData);

        int chip_id = getChipID();

        if (VersionCheckUtil.is279(chip_id) || VersionCheckUtil.is281(chip_id)) {
            int crc32_send = Crc32.crc32_mpeg2(arrFlashData);
            int crc32_reply = send_OTA_CMD_CALC_LOAD_REGION_CRC32(dataSize);
            System.out.println( BitConverter.ToString(crc32_send));
            System.out.println(BitConverter.ToString(crc32_reply));
            if (crc32_reply != crc32_send) {
                throw new Exception("CRC32 Error");
            }
        } else {
            short crc16_send = Crc16.ComputeCRC16(arrFlashData);
            short crc16_reply = send_OTA_CMD_CALC_LOAD_REGION_CRC(dataSize);
            System.out.println(TAG+""+ BitConverter.ToString(BitConverter.GetBytes( crc16_send)));
            System.out.println(TAG+""+ BitConverter.ToString(BitConverter.GetBytes(crc16_reply)));
            if (crc16_reply != crc16_send) {
                throw new Exception("CRC Error");
            }
        }
    }
    /**
     * Sends the data length, retries up to three times with 5000 ms waits, and reads the device's
     * 16-bit CRC at bytes 13-14. A reply under 15 bytes throws.
     */
    private short send_OTA_CMD_CALC_LOAD_REGION_CRC(int data_length) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(new byte[] { });
        buf.write(BitConverter.GetBytes(data_length));
        byte[] postData = buf.toByteArray();
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_CALC_LOAD_REGION_CRC]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_CALC_LOAD_REGION_CRC]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No CRC response");
            }
        }
        if (rri.result.length < 15) {
            throw new Exception("CRC response empty");
        }
        byte[] result = new byte[2];
        System.arraycopy(rri.result, 13, result, 0, 2);
        return BitConverter.ToInt16(result, 0);
    }
    /**
     * 32-bit counterpart: the CRC is the int at bytes 13-16, so the reply must have at least 17
     * bytes.
     */
    private int send_OTA_CMD_CALC_LOAD_REGION_CRC32(int data_length) throws Exception {
        ResReadInfo rri = addRRI_OTA();

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(new byte[] { });
        buf.write(BitConverter.GetBytes(data_length));
        byte[] postData = buf.toByteArray();
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_CALC_LOAD_REGION_CRC32]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_CALC_LOAD_REGION_CRC32]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No CRC response");
            }
        }
        if (rri.result.length < 17) {
            throw new Exception("No CRC response");
        }
        int crc_reply = BitConverter.ToInt32(rri.result, 13);
        return crc_reply;
    }

    /**
     * Matches on bytes 0, 1, 2, 10 and 11 and waits up to 20000 ms, then returns whether the
     * matcher matched.
     */
    public boolean send_OTA_CMD_UPDATE( byte destination_select) throws Exception {
        ResReadInfo rri = new ResReadInfo();
        rri.match_seq = new int[]{ 0, 1, 2, 0x0A, 0x0B };
        rri.match_data = new byte[]{ };
        addRRI(rri);

        write(new byte[]{ }, "[OTA_CMD_UPDATE]");
        // IS_OK is checked first, so a reply that came during write needs no wait.
        if (!rri.IS_OK) {
            synchronized (rri) {
                rri.wait(20000);
            }
        }
        return rri.IS_OK;
    }

    /**
     * Cuts the image into _block_size batches with Utils.formBatch and sends them as LOAD_MORE
     * frames. Without buffering, each frame waits for its acknowledgement. With buffering, frames
     * are paced by _moreFrameCount, which this method resets and reads while _isCountMoreFrame is
     * set.
     */
    private void loadMore( byte[] arrFlashData) throws Exception {
        _loadMoreCount =0;

        // Cleared so the entries printed on a shortfall belong to this load only.
        _listFrameTrx.clear();
        System.out.println(TAG + " block_size=" + this._block_size);
        System.out.println("_pre_sent_count=" + _pre_sent_count + ",_is_using_buffer=" + _is_using_buffer);
        try {

            List<byte[]> listBatch = Utils.formBatch(arrFlashData, this._block_size, true);
            if( _is_using_buffer && _pre_sent_count >0 ) {
                _moreFrameCount =0;
                this._isCountMoreFrame=true;
                boolean isAck;
                int more_frame_delay=20;
                for(int i=0;i<listBatch.size();i++){
                    // The first _pre_sent_count frames never wait for a reply.
                    isAck = (i >= this._pre_sent_count);
                    int deltaCount = i - this._moreFrameCount;
                    if(this._isLogTxRx)
                        System.out.println(TAG +" deltaCount="+deltaCount);
                    long startTime=System.currentTimeMillis();
                    // wait until no more than _pre_sent_count frames are unacknowledged
                    while( (deltaCount-this._pre_sent_count)>0 ){
                        if(this._isLogTxRx)
                            System.out.println(TAG+"" +
                                    " wait_moreFrameCount...###############################################");
                        Thread.sleep(100);
                        deltaCount = i -  this._moreFrameCount;
                        long duration=System.currentTimeMillis()-startTime;
                        if(duration>3000){
                            throw new Exception("OTA_CMD_LOAD_MORE timeout");
                        }
                    }
                    // Trace with _pre_sent_count 2 at i=3: with two acknowledgements counted,
                    // deltaCount is 1 and the frame is sent without waiting; with one counted,
                    // deltaCount is 2 and the frame waits for its reply.
                    if (deltaCount < this._pre_sent_count) {
                        isAck = false;
                    }
                    byte[] curr= listBatch.get(i);
                    if(this._isLogTxRx) {
                        System.out.println(TAG + " TX_count=" + (i + 1) + "" + isAck);
                    }
                    this.send_OTA_CMD_LOAD_MORE(curr,isAck);
                    _loadMoreCount += curr.length;
                }
                // Progress is set to the full image length once all frames are written.
                _loadMoreCount = arrFlashData.length;
                //wait for reply
                for (int i = 0; i < 200; i++) {
                    // Polls up to 200 times, 20 ms apart (about 4 s), until every batch is
                    // acknowledged, then returns at once.
                    if (this._moreFrameCount >= listBatch.size()) {
                        if(this._isLogTxRx) {
                            System.out.println(TAG + "OK._moreFrameCount=" + this._moreFrameCount + " ,listBatch=" + listBatch.size() + "" + i);
                        }
                        return;
                    }
                    Thread.sleep(more_frame_delay);
                }
                try {
                    this._isCountMoreFrame=false;
                    // not every frame was acknowledged: verify the loaded region by CRC32
                    int crc32_send = Crc32.crc32_mpeg2(arrFlashData);
                    int crc32_reply = send_OTA_CMD_CALC_LOAD_REGION_CRC32(arrFlashData.length);
                    System.out.println("load_more_crc32_send=0x" + BitConverter.ToString(crc32_send));
                    System.out.println("load_more_crc32_resp=0x" + BitConverter.ToString(crc32_reply));
                    for(int i=0;i<this._listFrameTrx.size();i++){
                        System.out.println("_listFrameTrx_remain="+ BitConverter.ToString( this._listFrameTrx.get(i)));
                    }
                    if (crc32_send != crc32_reply) {
                        throw new Exception("more_frame_ack_not_enough, _moreFrameCount=" + this._moreFrameCount + " ,listBatch.Count=" + listBatch.size());
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();;
                    throw new Exception("more_frame_ack_not_enough, _moreFrameCount=" + this._moreFrameCount + " ,listBatch.Count=" + listBatch.size());
                }

            }
            else {
                // Unbuffered path: every batch waits for its acknowledgement, with up to three
                // attempts each.
                for (byte[] curr : listBatch) {
                    this.send_OTA_CMD_LOAD_MORE(curr, true);
                    _loadMoreCount += curr.length;

                }
                _loadMoreCount = arrFlashData.length;

            }

        }
        finally {
            // Counting is switched off on every exit, including exceptions.
            this._isCountMoreFrame=false;
        }
    }
    /**
     * Slices the image by hand and pads the last block with 0xFF up to _block_size. For example,
     * 500 bytes with blocks of 236 go out as 236, 236, then 28 data bytes plus 208 padding bytes.
     * Progress counts only the real data bytes.
     */
    private void loadMore2(byte[] arrFlashData) throws Exception {
        this._loadMoreCount =0;
        System.out.println(TAG+"block_size="+this._block_size);
        List<Byte> vs = new ArrayList<Byte>();
        for (byte val : arrFlashData) {
            vs.add( val);
            if (vs.size() == this._block_size) {
                send_OTA_CMD_LOAD_MORE(Utils.toArray(vs), true);
                _loadMoreCount += vs.size();
                vs.clear();
            }
        }

        if (vs.size() > 0) {
            _loadMoreCount += vs.size();
            if (vs.size() < this._block_size) {
                int addTail = this._block_size - vs.size();
                for (int i = 0; i < addTail; i++)
                    vs.add( (byte) 0xFF);
            }
            send_OTA_CMD_LOAD_MORE(vs);
        }
    }
    /**
     * Converts the boxed list and sends it, waiting for a reply.
     */
    private void  send_OTA_CMD_LOAD_MORE(List<Byte> listData) throws Exception {
        send_OTA_CMD_LOAD_MORE(Utils.toArray(listData), true);
    }
    /**
     * Byte 3 takes the current _transmission value directly. Bytes 4-5 are replaced with the
     * payload length plus 1 for opcode 0x37, so a 236-byte block gives 237. With is_wait_reply
     * false the frame is written once; otherwise it retries up to three times with 5000 ms waits
     * and throws after the third miss.
     */
    private void send_OTA_CMD_LOAD_MORE(byte[] curr_opcode_payload, boolean is_wait_reply) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] head = new byte[] { 0x50, 0x41, CT_OTA, (byte)_transmission, 0x01, 0x00, 0x37 };
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(head);
        bo.write(curr_opcode_payload);
        byte[] opcode_payload = bo.toByteArray();
        byte[] size = BitConverter.GetBytes((short) (curr_opcode_payload.length + 1));
        opcode_payload[4] = size[0];
        opcode_payload[5] = size[1];
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_LOAD_MORE]" + " Retry: " + (retry_count - 1));
            }
            write(opcode_payload, "[CMD_LOAD_MORE]");

            if (!is_wait_reply) {
                break;
            }
            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("OTA_CMD_LOAD_MORE fail");
            }
        }

    }

    /**
     * Shared helper for opcode-only OTA commands; length 1 in bytes 4-5 covers just the opcode. It
     * returns the matcher after an acknowledgement and throws after three 5000 ms misses; callers
     * read any payload from rri.result at index 13.
     */
    private ResReadInfo send_OTA_CMD(byte opcode, String frame_desc) throws Exception {
        byte[] postData = new byte[] { 0x50, 0x41, CT_OTA, 0x00, 0x01, 0x00, opcode };

        ResReadInfo rri = addRRI_OTA();
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[" + frame_desc + "]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[" + frame_desc + "]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }
        return rri;
    }
    /**
     * Opcode 0x35. After send_OTA_CMD succeeds, isOTACmdOK is asked again with a 10000 ms limit,
     * and that answer is returned.
     */
    private boolean send_OTA_CMD_ERASE_LOAD_REGION() throws Exception {
        ResReadInfo rri = send_OTA_CMD((byte) 0x35, "ERASE_LOAD_REGION");
        return rri.isOTACmdOK(10000);
    }

    /**
     * Payload is the fixed head, the image id byte and dataSize as GetBytes output. It returns
     * true or throws after three unanswered 5000 ms waits.
     */
    private boolean send_OTA_CMD_SET_LOAD_INFO(byte image_id, int dataSize) throws Exception {

        ResReadInfo rri = addRRI_OTA();
        byte[] h = new byte[] {   };
        byte[] dataSizeGet = BitConverter.GetBytes(dataSize);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(h);
        bo.write(image_id);
        bo.write(dataSizeGet);
        byte[] postData = bo.toByteArray();

        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_SET_LOAD_INFO][len=" + dataSize + "]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_SET_LOAD_INFO][len=" + dataSize + "]");

            if (rri.isOTACmdOK(5000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }

        return true;
    }
    /**
     * Opcode 0x30 with mode 1 to enter and 0 to leave; length 2 covers opcode and mode. The
     * acknowledgement gets three tries at 1000 ms each.
     */
    public boolean send_OTA_MODE( boolean is_ota_mode) throws Exception {

        byte mode = (byte) (is_ota_mode ? 0x01 : 0x00);
        byte[] postData = new byte[] { 0x50, 0x41, CT_OTA, 0x00, 0x02, 0x00, 0x30, mode };
        ResReadInfo rri = addRRI_OTA();

        ResReadInfo rri_val = new ResReadInfo();
        rri_val.match_seq = new int[]{ 0, 1, 2, 0x0A };
        rri_val.match_data = new byte[]{ };
        addRRI(rri_val);

        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[OTA_MODE]" + " Retry: " + (retry_count - 1));
            }
            write(postData, is_ota_mode + "");
            if (rri.isOTACmdOK(1000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }
        // The event on bytes 0, 1, 2 and 10 is awaited for up to 1000 ms but only printed, so the
        // method returns true whenever the acknowledgement came.
        boolean isEventOK = rri_val.isOK(1000);
        System.out.println(isEventOK + "");
        return true;
    }

    String TAG="";
    /**
     * Storage read with the alignment flag, followed by MORE_FRAME pulls until at least size bytes
     * arrive. It throws on timeout, on IsAbortReadFlash, or after three empty replies in a row.
     * _isMoreFrameRunning is true for the whole pull loop.
     */
    public List<Byte> readFlash(  int address, int size
            , int timeout
    ) throws Exception {
        boolean isOK = send_OTA_CMD_STORAGE_READ(address, size);
        if (!isOK) {
            throw new Exception("OTA_CMD_STORAGE_READ fail");
        }

        List<Byte> listResult = new ArrayList<Byte>();
        byte[] result;
        long tick = System.currentTimeMillis();
        // Reset at the start, so an abort set before this call does not cancel it.
        IsAbortReadFlash=false;
        _isMoreFrameRunning=true;
        try {
            // counts consecutive empty replies
            int empty_count=0;
            while (true) {
                result = send_OTA_CMD_MORE_FRAME();
                listResult.addAll(Utils.toList(result));
                if (listResult.size() >= size) {
                    break;
                }

                if (System.currentTimeMillis() - tick > timeout) {
                    throw new Exception("read flash timeout");
                }
                if(IsAbortReadFlash){
                    throw new Exception("User Abort");
                }
                // A reply with data resets the counter, so only consecutive empty replies count.
                // Empty, data, empty, empty keeps going; a third empty in a row throws.
                if (result.length != 0) {
                    empty_count=0;
                    continue;
                }
                if (++empty_count >= 3) {
                    throw new Exception("read data length not enough, " + listResult.size() + "" + size);
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable lets the flag be cleared before any error propagates.
            _isMoreFrameRunning=false;
            throw ex;
        }
        _isMoreFrameRunning=false;
        return listResult;
    }

    /**
     * Abort switch that readFlash polls after each MORE_FRAME reply.
     */
    public boolean IsAbortReadFlash=false;

    /**
     * Unlike most commands, three unanswered 2000 ms attempts return Unknow instead of throwing.
     * The low two bits of byte 13 pick the status, so 0x06 & 0x03 = 2 gives GRS_L.
     */
    public GRS_STATUS send_OTA_CMD_GET_GRS_STATUS() throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] postData = new byte[] { };

        int retry_count = 0;
        boolean isOK;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_GET_GRS_STATUS]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_GET_GRS_STATUS]");

            isOK = rri.isOTACmdOK(2000);
            if (isOK)
                break;
            if (retry_count >= 3) {
                break;
            }
        }
        // A reply must reach index 13, so fewer than 14 bytes gives Unknow.
        if (!isOK || rri.result.length < 14) {
            return GRS_STATUS.Unknow;
        }
        byte val = (byte) (rri.result[13] & 0x03);
        if (val == 0) {
            return GRS_STATUS.Standalone_L;
        }
        else if (val == 1) {
            return GRS_STATUS.Standalone_R;
        }
        else if (val == 2) {
            return GRS_STATUS.GRS_L;
        }
        else if (val == 3) {
            return GRS_STATUS.GRS_R;
        }

        return GRS_STATUS.Unknow;
    }
    /**
     * Reads byte 13 without masking. Values 0, 1, 2, 6, 3 and 7 update the _grss cache; any other
     * value or a missing reply leaves the cache as it was and returns it. In this mapping bit 2
     * separates Secondary from Primary, so 6 is L Secondary and 2 is L Primary.
     */
    public GRS_STATUS2 send_OTA_CMD_GRS_STATUS2() throws Exception {
        ResReadInfo rri = send_OTA_CMD((byte) 0x33, "CMD_GRS_STATUS");

        if (rri.isOTACmdOK(2000) && rri.result.length >= 14) {

            byte val = rri.result[13];
            if(val==0){
                 _grss=GRS_STATUS2.Standalone_L;
            }
            else if(val==1){
                 _grss=GRS_STATUS2.Standalone_R;;
            }
            else if(val==2){
                 _grss=GRS_STATUS2.GRS_L_Primary;
            }
            else if(val==6){
                 _grss=GRS_STATUS2.GRS_L_Secondary;
            }
            else if(val==3){
                 _grss=GRS_STATUS2.GRS_R_Primary;
            }
            else if(val==7){
                 _grss=GRS_STATUS2.GRS_R_Secondary;
            }
        }
        return _grss;
    }

    /**
     * Bytes 4-5 hold the data length plus 2. There is a single 3000-5000 ms style wait with no
     * retry.
     */
    public void send_OTA_CMD_WRITE_MP_DATA(byte dataID, byte[] dataBytes) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] h = new byte[] {   };
        ArrayList<Byte> listPayload = new ArrayList<Byte>();
        Utils.append(listPayload, h);
        Utils.append(listPayload, dataBytes);
        byte[] postData = Utils.toArray(listPayload);
        byte[] size = BitConverter.GetBytes((short)( dataBytes.length+2));
        postData[4] = size[0];
        postData[5] = size[1];
        write(postData, "[CMD_WRITE_MP_DATA_BY_ID]");

        if (rri.isOTACmdOK(5000))
            return;

        // IS_OK set after a failed isOTACmdOK means a frame was matched but not accepted
        // ("Response fail"); otherwise nothing came back.
        if (rri.IS_OK) {
            throw new Exception("Response fail");
        } else {
            throw new Exception("Write MP data fail");
        }
    }
    /**
     * Single attempt with a 3000 ms wait. Returns the reply bytes from index 13 on, with the same
     * two failure cases as the write.
     */
    public byte[]  send_OTA_CMD_READ_MP_DATA(byte dataID) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] h = new byte[] {   };
        ArrayList<Byte> listPayload = new ArrayList<Byte>();
        Utils.append(listPayload, h);
        byte[] postData = Utils.toArray(listPayload);
        write(postData, "[CMD_READ_MP_DATA_BY_ID]");

        if (rri.isOTACmdOK(3000)) {
            int data_size = rri.result.length - 13;
            byte[] ret = new byte[data_size];
            System.arraycopy(rri.result, 13, ret, 0, data_size);
            return ret;
        }
        else if (rri.IS_OK) {
            throw new Exception("Response fail");
        }
        else {
            throw new Exception("No response");
        }
    }
    /**
     * Reads customer info item 0x0F. Bit 0 clear means Stereo; otherwise bit 1 clear means Left
     * and set means Right. So 0x03 gives Right and 0x01 gives Left.
     */
    public String getGRSEar() throws Exception {
        byte[] val = send_OTA_CMD_READ_CUST_INFO((byte) 0x0F);
        if ((val[0] & 0x01) == 0) {
            return "Stereo";
        }

        if ((val[0] & 0x02) == 0) {
            return "Left";
        }
        return "Right";
    }
    /**
     * Returns false for an empty reply instead of reading val[0].
     */
    public boolean get_IS_Stereo() throws Exception {
        byte[] val = send_OTA_CMD_READ_CUST_INFO((byte) 0x0F);
        return val.length > 0 && (val[0] & 0x01) == 0;

    }

    /**
     * Uses the two-argument isOTACmdOK with up to three attempts of 3000 ms, and returns
     * everything from index 13 on.
     */
    public byte[]  send_OTA_CMD_READ_CUST_INFO(byte dataID) throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] h = new byte[] {   };
        ArrayList<Byte> listPayload = new ArrayList<Byte>();
        Utils.append(listPayload, h);
        byte[] postData = Utils.toArray(listPayload);
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[CMD_READ_CUST_INFO]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[CMD_READ_CUST_INFO]");

            if (rri.isOTACmdOK(3000, true))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }
        int data_size = rri.result.length - 13;
        byte[] ret_data = new byte[data_size];
        System.arraycopy(rri.result, 13, ret_data, 0, data_size);
        return ret_data;
    }
    /**
     * Parses the whole reply into a FileSystemTable, caches it in _fst and returns it. Three
     * unanswered attempts throw and leave _fst unchanged.
     */
    public FileSystemTable send_OTA_CMD_GET_FILESYSTEM_TABLE() throws Exception {
        ResReadInfo rri = addRRI_OTA();
        byte[] h = new byte[] {   };
        byte[] postData = h;
        int retry_count = 0;
        while (true) {
            retry_count++;
            if (retry_count > 1) {
                System.out.println("[OTA_CMD_GET_FILESYSTEM_TABLE]" + " Retry: " + (retry_count - 1));
            }
            write(postData, "[OTA_CMD_GET_FILESYSTEM_TABLE]");

            if (rri.isOTACmdOK(3000))
                break;
            if (retry_count >= 3) {
                throw new Exception("No response");
            }
        }

        _fst = new FileSystemTable(rri.result);
        return _fst;
    }

}
