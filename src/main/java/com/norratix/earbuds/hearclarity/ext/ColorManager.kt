/*
 * Holds the app's fixed palette as color ints. Each value is parsed once, on first read, and then
 * reused. SYNCHRONIZED lazies let any thread trigger that first parse.
 */
package com.norratix.earbuds.hearclarity.ext

/**
 * Entries without an alpha argument are fully opaque (alpha FF). mainColor10 and mainColor30 are
 * the same blue as mainColor, at alpha 0x19 and 0x4C.
 */
object ColorManager {
    //main_color
    val mainColor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#0067FF") }

    //main_10_color
    val mainColor10 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#0067FF", 10) }

    //main_30_color
    val mainColor30 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#0067FF", 30) }

    //202A37_color
    val color202A37 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#202A37") }

    //6C798C_color
    val color6C798C by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#6C798C") }

    //FFFFFF_color
    val colorWhite by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#FFFFFF") }

    //F5F9FF_color
    val colorF5F9FF by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#F5F9FF") }

    //FD5816_color
    val colorFD5816 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#FD5816") }

    //F0F3F8_color
    val colorF0F3F8 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#F0F3F8") }

    // B7C1D1
    val colorB7C1D1 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parseColorNull("#B7C1D1") }
}
