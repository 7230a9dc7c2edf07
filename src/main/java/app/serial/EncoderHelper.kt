package app.serial

import strings.StringDecoder
import kotlinx.serialization.encoding.Encoder

object EncoderHelper {
    fun getEncodedString(
        ad_settings_lbl_onization: String,
        ad_settings_lbl_workstep: String,
        encoder: Encoder,
        ad_settings_lbl_chunkvar: String,
        stringEncoded: String
    ): String {
        // Decodes the obfuscated string given by the last two arguments
        return StringDecoder.decode(ad_settings_lbl_chunkvar, stringEncoded)
    }

}
