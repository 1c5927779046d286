package com.cytelix.piaoquanvideoplus.common

/**
 * Posted when the signed-in user's avatar, nickname or introduction changed.
 */
class AvatarNickUpdateEvent
