package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * model:节奏模式设置
 * cardModel:选择节奏类型配置，默认是TEMPO
 * rhythmChange:节奏变化配置，自定义模式配置
 * musicConfig：选歌界面ui配置
 */
data class CardPointFunConfig(var cardModel:CardPointType = CardPointType.TEMPO,
                              var model: CardPointModelConfig?,
                              var rhythmChange: RhythmChangeConfig?,
                              var musicConfig:CardPointMusicConfig?,
                              var backgroundConfig:BaseCardPointBgConfig?,
                              )
