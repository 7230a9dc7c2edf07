/*
 * Show kinds with their type names; REWARD_VIDEO borrows AdType.REWARD's name.
 */
package ad.show

import strings.StringDecoder

enum class AdShowType(val typeName: String) {
    REWARD_VIDEO(AdType.REWARD.typeName),
    SILENT_REWARD_VIDEO(StringDecoder.decode("", ""))
}
