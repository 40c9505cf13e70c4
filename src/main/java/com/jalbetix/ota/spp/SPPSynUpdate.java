/*
 * Updates a left/right pair through one connection object that speaks to whichever side is
 * currently primary. For each name found in both images, it writes the image for the current
 * primary side, requests a handover, checks that the primary role moved, writes the other side's
 * image, and then sends the update command. Any failed role check throws an exception and stops
 * the loop, leaving later names unwritten.
 */
package com.jalbetix.ota.spp;

import static com.jalbetix.ota.cmd_const.GRS_STATUS2.*;
import static com.jalbetix.ota.enum_struct.FileSystemTable.ImageName.*;

import com.jalbetix.ota.DevObjOTA;
import com.jalbetix.ota.ReadImageFile;
import com.jalbetix.ota.cmd_const.GRS_STATUS2;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.FileSystemTable.ImageName;
import com.jalbetix.ota.enum_struct.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class SPPSynUpdate {

	private static final String TAG = "JALBETIX";
	FileSystemTable.ImageName[] partitionNames={DSP_PARAM,AUDIO_DATA,ANC_Parameter,HA_Parameter,DSP_CODE,DHA_CODE,AP_Parameter,AP_Code,MCU_CODE,CUST_DEFAULT};
	ReadImageFile _image_left;
	ReadImageFile _image_right;
	DevObjOTA _dev;	

	public SPPSynUpdate(ReadImageFile image_left,ReadImageFile image_right,DevObjOTA dev) throws Exception {
		_image_left = image_left;
		_image_right = image_right;
		_dev = dev;
	}

	public void update(FileSystemTable.ImageName[] partitionNames_in) throws Exception
	{
		if (partitionNames_in!=null&&partitionNames_in.length>0)
			partitionNames=partitionNames_in;
		// The version check runs only against the left image.
		if (ReadImageFile.IS_CPA) {
			_dev.checkImageVersionMatch(_image_left, partitionNames);
		}

		_dev.send_OTA_MODE(true);

		// Full images must be on the right sides: the left file must report isLeft true and the
		// right file false.
		if (_image_left.isFullImage()||_image_right.isFullImage()) {
			System.out.println("image_l=" + _image_left.isLeft());
			System.out.println("image_r=" + (!_image_right.isLeft()));
			if (_image_left.isLeft() == false) throw new Exception("image not left");
			if (_image_right.isLeft() == true) throw new Exception("image not right");
		}

		
		List<ImageName> listName=getUpdateImageList();
		for(ImageName name : listName)
		{
			System.out.println("AWOTAimage="+name.toString());
			ImageInfo imageInfo_l=_image_left.getImageInfo(name);
			ImageInfo imageInfo_r=_image_right.getImageInfo(name);

			// Names present in only one image are skipped here, though getUpdateImageList includes
			// them.
			if(imageInfo_l==null || imageInfo_r==null) continue;
			// write to the current primary, hand over, then write to the new primary
			GRS_STATUS2 grss1=_dev.send_OTA_CMD_GRS_STATUS2();
			System.out.println("AWOTAgrss1="+grss1);
			// Only a primary role counts as connected, because the write goes to whichever side
			// answers as primary.
			boolean connected=(grss1==GRS_L_Primary||grss1==GRS_R_Primary);
			if(connected==false)
			{
				throw new Exception("not_GRS_connected");
			}
			
			if(grss1==GRS_L_Primary) 
			{
				System.out.println("	write_left");
				_dev.writeFlashOTA2_try_crc(imageInfo_l.data);
			}else {
				System.out.println("	write_right");
				_dev.writeFlashOTA2_try_crc(imageInfo_r.data);
			}
			
			_dev.send_OTA_CMD_HANDOVER(3000);
			GRS_STATUS2 grss2=_dev.send_OTA_CMD_GRS_STATUS2();
			System.out.println("AWOTAgrss2="+grss2);
			
			boolean connected2=(grss2==GRS_L_Primary||grss2==GRS_R_Primary);
			if(connected2==false)
			{
				throw new Exception("not_GRS_connected_after_handover");
			}
			
			// Example: grss1 GRS_L_Primary then grss2 GRS_R_Primary gives a change, so the right
			// image is written next; if grss2 is still GRS_L_Primary, the statuses are equal and
			// the handover is treated as failed.
			boolean hand_over_fail=(grss1==grss2);
			if(hand_over_fail)
			{
				throw new Exception("hand_over_fail");
			}
			
			if(grss2==GRS_L_Primary) 
			{
				System.out.println("	write_left");
				_dev.writeFlashOTA2_try_crc(imageInfo_l.data);
			}else {
				System.out.println("	write_right");
				_dev.writeFlashOTA2_try_crc(imageInfo_r.data);
			}
			// Sent once per name, after both sides have received their image.
			_dev.send_OTA_CMD_UPDATE((byte)1);
		}	
	}
	
	/**
	 * Same union as the BLE class: left names in order, then right-only names appended.
	 */
	List<ImageName> getUpdateImageList()
	{
		List<ImageName> listName=new ArrayList<ImageName>();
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
		return listName;
	}
}
