/*
 * Runs a firmware update over BLE, either to one stereo device or to a left/right pair, depending
 * on which constructor built the object. update picks the partition list, optionally checks image
 * versions, puts a device into OTA mode, then hands off to update_stereo or update_grs. Both paths
 * take the image names from getUpdateImageList, write each image's data to the matching device and
 * send an update command once per name. Byte counters collect the sizes of finished images so
 * getProgressBytes can add them to the devices' own loaded counts.
 */
package com.jalbetix.ota.ble;

import static com.jalbetix.ota.enum_struct.FileSystemTable.ImageName.*;

import com.jalbetix.ota.ReadImageFile;
import com.jalbetix.ota.cmd_const.GRS_STATUS;
import com.jalbetix.ota.cmd_const.GRS_STATUS2;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.FileSystemTable.ImageName;
import com.jalbetix.ota.enum_struct.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class BLESynUpdate {

	private static final String TAG = "AW_OTA";
	/**
	 * Set only by the stereo constructor; it decides which image and device fields update,
	 * getProgressBytes and getUpdateImageList use, and the fields of the other mode stay null.
	 */
	private boolean _is_stereo_only = false;
	/**
	 * Default partitions, used unless update receives a non-null, non-empty array, which then
	 * replaces this field for later calls too.
	 */
	FileSystemTable.ImageName[] partitionNames={DSP_PARAM,AUDIO_DATA,ANC_Parameter,HA_Parameter,DSP_CODE,DHA_CODE,AP_Parameter,AP_Code,MCU_CODE,CUST_DEFAULT};

	/**
	 * Running totals of bytes from images already written; they are never reset, so calling update
	 * again on the same object keeps adding to them.
	 */
	int _left_byte_count=0;
	int _right_byte_count=0;
	int _stereo_byte_count=0;
	
	ReadImageFile _image_left;
	ReadImageFile _image_right;
	DeviceObjBLE _dev_left;
	DeviceObjBLE _dev_right;
	
	ReadImageFile _image_stereo;
	DeviceObjBLE _dev_stereo;
	
	
	public BLESynUpdate(ReadImageFile image_left,ReadImageFile image_right,DeviceObjBLE dev_left,DeviceObjBLE dev_right) throws Exception {
		_image_left=image_left;
		_image_right=image_right;
		_dev_left=dev_left;
		_dev_right=dev_right;
	}
	
	public BLESynUpdate(ReadImageFile image_stereo, DeviceObjBLE dev_stereo) throws Exception {
		_image_stereo = image_stereo;
		_dev_stereo = dev_stereo;
		_is_stereo_only = true;
	}

	/**
	 * pre_send_count is passed to each device's setPreSendCount; hight_priority makes the update
	 * paths request high connection priority.
	 */
	public void update(FileSystemTable.ImageName[] partitionNames_in,boolean hight_priority,int pre_send_count) throws Exception
	{
		if (partitionNames_in!=null&&partitionNames_in.length>0) partitionNames=partitionNames_in;
		if (_is_stereo_only == true){
			if(ReadImageFile.IS_CPA) _dev_stereo.checkImageVersionMatch(_image_stereo, partitionNames);
			_dev_stereo.send_OTA_MODE(true);
			update_stereo(hight_priority,pre_send_count);

		}else {
			if (ReadImageFile.IS_CPA) {
				_dev_left.checkImageVersionMatch(_image_left, partitionNames);
				_dev_right.checkImageVersionMatch(_image_right, partitionNames);
			}

			// OTA mode is sent only to the side that reports itself primary, not to both.
			if (_dev_left.isPrimary()) {
				_dev_left.send_OTA_MODE(true);
			} else {
				_dev_right.send_OTA_MODE(true);
			}
			update_grs(hight_priority, pre_send_count);
		}
	}
	
	private void update_stereo(boolean hight_priority,int pre_send_count) throws Exception
	{
		List<ImageName> listName=getUpdateImageList();
		System.out.println("AW_OTA listName.size()="+listName.size());

		_dev_stereo.setPreSendCount(pre_send_count);		
		//check grs
		_dev_stereo.resetCount();
		GRS_STATUS grss=_dev_stereo.send_OTA_CMD_GET_GRS_STATUS();
		// A device that reports a left or right GRS role is rejected, because this path expects a
		// lone stereo device.
		if(grss==GRS_STATUS.GRS_L||grss==GRS_STATUS.GRS_R){
			throw new Exception("not_stereo_device");
		}
				
		//update
		if(hight_priority) {
			_dev_stereo.getICommander().requestConnectionPriority_HIGH();
		}
		
		for(ImageName name : listName)
		{
			System.out.println("AW_OTA syn_update="+name.toString());
			ImageInfo imageInfo=_image_stereo.getImageInfo(name);
			if(imageInfo!=null) 
			{
				_dev_stereo.writeFlashOTA2_try_crc(imageInfo.data);	
				// The image length is added to the total before resetCount, and getProgressBytes
				// adds this total to LoadedCount.
				_stereo_byte_count+=imageInfo.data.length;

				_dev_stereo.resetCount();
			}
						
			// Sent for every listed name, even when this image has no entry for it; the stereo
			// path passes 0 where the pair path passes 1.
			_dev_stereo.send_OTA_CMD_UPDATE((byte)0);
		}
		
	}

	/**
	 * Runs test with standalone statuses, which test rejects at the left check, so "test_ok" is
	 * not reached with these values.
	 */
	public static void main(String[] args) throws Exception {

		GRS_STATUS2 status_left=GRS_STATUS2.Standalone_L;
		GRS_STATUS2 status_right=GRS_STATUS2.Standalone_R;

		test(status_left,status_right);


		System.out.println("test_ok");
	}

	/**
	 * Same role check as update_grs: left must be GRS_L_Primary or GRS_L_Secondary, right must be
	 * GRS_R_Primary or GRS_R_Secondary.
	 */
	static void test(GRS_STATUS2 status_left,GRS_STATUS2 status_right) throws Exception {
		if (status_left != GRS_STATUS2.GRS_L_Primary && status_left != GRS_STATUS2.GRS_L_Secondary)
			throw new Exception("device left not grs_left");
		if (status_right != GRS_STATUS2.GRS_R_Primary && status_right != GRS_STATUS2.GRS_R_Secondary)
			throw new Exception("device right not grs_right");
	}
	
	private void update_grs(boolean hight_priority, int pre_send_count) throws Exception {

		List<ImageName> listName=getUpdateImageList();
		System.out.println("AW_OTA listName.size()="+listName.size());

		_dev_left.setPreSendCount(pre_send_count);		
		_dev_right.setPreSendCount(pre_send_count);	
		
		//check grs
		_dev_left.resetCount();
		_dev_right.resetCount();
		GRS_STATUS2 status_left=_dev_left.send_OTA_CMD_GRS_STATUS2();
		GRS_STATUS2 status_right=_dev_right.send_OTA_CMD_GRS_STATUS2();

		System.out.println("======================================================");
		System.out.println("grs_l=" + status_left);
		System.out.println("grs_r=" + status_right);

		if (status_left != GRS_STATUS2.GRS_L_Primary && status_left != GRS_STATUS2.GRS_L_Secondary)
			throw new Exception("device left not grs_left");
		if (status_right != GRS_STATUS2.GRS_R_Primary && status_right != GRS_STATUS2.GRS_R_Secondary)
			throw new Exception("device right not grs_right");


		// Image sides are checked only when either image is a full image; the left file must
		// report isLeft true and the right file false.
		if (_image_left.isFullImage()||_image_right.isFullImage()) {
			System.out.println("image_l=" + _image_left.isLeft());
			System.out.println("image_r=" + (!_image_right.isLeft()));
			if (_image_left.isLeft() == false) throw new Exception("image not left");
			if (_image_right.isLeft() == true) throw new Exception("image not right");
		}
				
		//update
		for(ImageName name : listName)
		{
			System.out.println("AW_OTA syn_update="+name.toString());
			ImageInfo imageInfo_l=_image_left.getImageInfo(name);
			ImageInfo imageInfo_r=_image_right.getImageInfo(name);

			if(imageInfo_l!=null) 
			{
				// The side being written gets high priority and the other side low power; the
				// roles swap before the right write below.
				if(hight_priority) {
					_dev_left.getICommander().requestConnectionPriority_HIGH();
					_dev_right.getICommander().requestConnectionPriority_LOW_POWER();
				}
				
				_dev_left.writeFlashOTA2_try_crc(imageInfo_l.data);	
				_left_byte_count+=imageInfo_l.data.length;

				_dev_left.resetCount();
			}
			if(imageInfo_r!=null) 
			{
				if(hight_priority) {
					_dev_right.getICommander().requestConnectionPriority_HIGH();
					_dev_left.getICommander().requestConnectionPriority_LOW_POWER();
				}
				
				_dev_right.writeFlashOTA2_try_crc(imageInfo_r.data);
				_right_byte_count+=imageInfo_r.data.length;
				_dev_right.resetCount();
			}
						
			// After both sides are written for this name, one update command goes to whichever
			// device is primary.
			if(_dev_left.isPrimary()){
				_dev_left.send_OTA_CMD_UPDATE((byte)1);
			}else{
				_dev_right.send_OTA_CMD_UPDATE((byte)1);		
			}
		}

	}
	
	public int getProgressBytes() {
		// Adds the totals of finished images to the bytes the devices report as loaded for the
		// image in progress.
		if (_is_stereo_only) return _stereo_byte_count+_dev_stereo.LoadedCount();
		else return _left_byte_count+_right_byte_count+_dev_left.LoadedCount()+_dev_right.LoadedCount();
	}
	
	/**
	 * Builds the union of names: left names first, then right names not already present, for
	 * example left [DSP_CODE, MCU_CODE] and right [MCU_CODE, AP_Code] give [DSP_CODE, MCU_CODE,
	 * AP_Code].
	 */
	List<ImageName> getUpdateImageList()
	{
		List<ImageName> listName=new ArrayList<ImageName>();
		if(_is_stereo_only)
		{
			List<ImageInfo> listInfo=_image_stereo.getListImageInfo(partitionNames);
			for(ImageInfo info:listInfo) 
			{
				listName.add(info.name);
			}
		}else{
			List<ImageInfo> listInfoLeft=_image_left.getListImageInfo(partitionNames);
			List<ImageInfo> listInfoRight=_image_right.getListImageInfo(partitionNames);
			
			for(ImageInfo info:listInfoLeft) 
			{
				listName.add(info.name);
			}
			for(ImageInfo info:listInfoRight) 
			{
				if(listName.contains(info.name)==false) listName.add(info.name);
			}
		}
		return listName;
	}
}
