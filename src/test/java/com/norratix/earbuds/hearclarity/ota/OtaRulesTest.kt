/*
 * Checks the building blocks the OTA update relies on: the two CRC routines against their check
 * values, ReadImageFile's parsing and refusal of image files, and how DeviceObjBLE matches answers
 * to requests. The device helper wires an ICommander whose write hands scripted frames straight
 * back through onReceive, so the answers are delivered before each request call returns. Where
 * later answers must differ, a test counts the requests and scripts a reply for each.
 */
package com.norratix.earbuds.hearclarity.ota

import com.jalbetix.ota.ReadImageFile
import com.jalbetix.ota.ble.DeviceObjBLE
import com.jalbetix.ota.ble.ICommander
import com.jalbetix.ota.cmd_const.GRS_STATUS2
import com.jalbetix.ota.cmd_const.ImageSignature
import com.jalbetix.ota.enum_struct.FileSystemTable.ImageName
import com.jalbetix.ota.util.Crc16
import com.jalbetix.ota.util.Crc32
import com.norratix.earbuds.host.ConfigServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The rules the update rests on: the CRCs, the image file, which frame answers a request, short answers. */
class OtaRulesTest {

    private fun bytes(name: String) = File(ConfigServer.DEFAULT_ROOT, name).readBytes()

    @Test
    fun crcsGiveTheirCheckValues() {
        // The ASCII digits one to nine are the usual check input, so each expected value is the
        // check value of the named variant.
        val check = "123456789".toByteArray()
        assertEquals(0x0376E6E7, Crc32.crc32_mpeg2(check)) // CRC-32/MPEG-2
        assertEquals(-1, Crc32.crc32_mpeg2(ByteArray(0))) // starts from all ones, no final xor
        assertEquals(0x29B1.toShort(), Crc16.ComputeCRC16(check)) // CRC-16/CCITT-FALSE
    }

    @Test
    fun imageFilesGiveSideVersionAndPartitionsAndBrokenOnesAreRefused() {
        val left = ReadImageFile(bytes("HC-Pro_A1_left.img"))
        val right = ReadImageFile(bytes("HC-Pro_A1_right.img"))
        val file = bytes("HC-Lite_A1_stereo.img")
        val stereo = ReadImageFile(file)
        assertTrue(left.isGRS && left.isLeft && left.isFullImage)
        assertTrue(right.isGRS && !right.isLeft)
        assertFalse(stereo.isGRS)
        assertEquals("1.0.0.4", stereo.getCustomerVersion(ImageName.MCU_CODE))
        assertEquals("", stereo.getCustomerVersion(ImageName.DSP_CODE))
        assertEquals(listOf(ImageName.MCU_CODE), stereo.getListImageInfo(ImageName.values()).map { it.name })
        // The MCU partition's data is the 64 bytes from offset 36 up to 100, which matches the
        // total length of 64 below because MCU code is the only partition listed.
        assertArrayEquals(file.copyOfRange(36, 100), stereo.getImageInfo(ImageName.MCU_CODE).data)
        assertEquals(64, stereo.ImageLength(ImageName.values()))

        // Gives the exception message, or null when the bytes parse, so a truncated body can be
        // told apart from a changed mark or a header that is too short.
        fun refusal(bytes: ByteArray) = runCatching { ReadImageFile(bytes) }.exceptionOrNull()?.message
        assertEquals("image_file_broken", refusal(file.copyOf(file.size - 1)))
        assertEquals("not_image_file", refusal(file.copyOf().also { it[0] = 'X'.code.toByte() }))
        assertEquals("not_image_file", refusal(file.copyOf(10)))
    }

    /** A device whose link answers each frame written with the frames answer gives. */
    private fun device(answer: (ByteArray) -> List<ByteArray>): DeviceObjBLE {
        // lateinit lets the commander's write refer to the device it is handed to, because that
        // device does not exist yet while its constructor runs.
        lateinit var device: DeviceObjBLE
        device = DeviceObjBLE("HC-Pro", "00:11:22:33:44:01", -50, object : ICommander {
            override fun write(frame: ByteArray) = answer(frame).forEach { device.onReceive(it) }
            override fun requestConnectionPriority_HIGH() {}
            override fun requestConnectionPriority_LOW_POWER() {}
        })
        return device
    }

    /** An answer of the category, its data from byte 13. */
    private fun answer(category: Int, vararg data: Int) =
        byteArrayOf(0x50, 0x49, category.toByte(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0) + ByteArray(data.size) { data[it].toByte() }

    @Test
    fun theAnswerIsTheNextFrameOfTheRequestsCategoryAndShortAnswersGiveNothing() {
        // Frames of categories 0x0B and 0x04 arrive first and are passed over; the status comes
        // from the 0x06 frame with data 3.
        assertEquals(GRS_STATUS2.GRS_R_Primary, device { listOf(answer(0x0B, 2), answer(0x04, 2), answer(0x06, 3)) }.send_OTA_CMD_GRS_STATUS2())
        val secondary = device { listOf(answer(0x06, 6)) }
        assertEquals(GRS_STATUS2.GRS_L_Secondary, secondary.send_OTA_CMD_GRS_STATUS2())
        assertFalse(secondary.isPrimary)
        // The two data bytes are read low byte first: 0x0F3C is 3900.
        assertEquals(3900, device { listOf(answer(0x06, 0x3C, 0x0F)) }.send_OTA_CMD_GET_BATTERY())
        assertEquals("1.0.0.3", device { listOf(answer(0x06, 1, 0, 0, 3)) }.readCustomer_Defined_Version(ImageSignature.MCU_Code))

        // Answers with too little data give fallbacks instead of failing: a missing status gives
        // Unknow, a one-byte battery gives -1 and an empty version gives an empty string.
        assertEquals(GRS_STATUS2.Unknow, device { listOf(answer(0x06)) }.send_OTA_CMD_GRS_STATUS2())
        assertEquals(-1, device { listOf(answer(0x06, 0xA0)) }.send_OTA_CMD_GET_BATTERY())
        assertEquals("", device { listOf(answer(0x06)) }.readCustomer_Defined_Version(ImageSignature.MCU_Code))
        var asked = 0
        // A 12-byte frame is shorter than the 13-byte head, so it never counts as an answer, and
        // the request is sent three times before "No response".
        val cut = runCatching { device { asked++; listOf(answer(0x06).copyOf(12)) }.send_OTA_CMD_GET_BATTERY() }
        assertEquals("No response", cut.exceptionOrNull()?.message)
        assertEquals(3, asked)
    }

    @Test
    fun cptIsReadFromTheRegisterOfTheChip() {
        var asked = 0
        val chip281 = device {
            // Each request takes the next scripted answer, so the test depends on the order in
            // which the device makes its reads.
            listOf(when (asked++) {
                0 -> answer(0x06) // the storage read of the chip id
                1 -> answer(0x06, 0x00, 0x10, 0x28, 0x00) // chip id 0x00281000
                else -> answer(0x03, 0, 0x00, 0x80, 0, 0).also { it[5] = 0x0A } // the register, bit 15 set
            })
        }
        assertTrue(chip281.isCPT())
    }
}
