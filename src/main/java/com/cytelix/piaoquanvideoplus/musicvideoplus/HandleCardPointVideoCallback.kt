/*
 * Runs card-point processing once material is ready. An all-picture selection goes to the
 * manager's image path. Otherwise, when rhythm data is present, the code computes the
 * post-card-point MuxerInfo and then builds either tempo points or skip drawer data for the type.
 * The result is posted to completeListener on the main thread.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import kotlin.jvm.internal.Ref

internal class HandleCardPointVideoCallback(
    private val startListener: (() -> Unit)?,
    private val cardPointType: CardPointType,
    private val material: ChooseMaterialModel,
    private val isSelectTempo: Boolean?,
    private val tempoConfig: TempoConfig?,
    private val rtythmMusicData: Ref.ObjectRef<Any?>,
    private val completeListener: ((HandleVideoResult) -> Unit)?
) : (() -> Unit) {
    override fun invoke() {
        // startListener fires first in every case, even when neither branch below runs and
        // completeListener is never called.
        startListener?.invoke()
        // This branch passes the manager's stored listeners, not this callback's completeListener
        // or startListener, so the result reaches those instead.
        if (CardPointFunManager.mMaterialModel?.isAllArePictures() == true) {
            // repeatCount is left at its default value
            CardPointFunManager.handleCardPointImage(
                cardPointType,
                material = material,
                isSelectTempo = isSelectTempo,
                tempoConfig = tempoConfig,
                completeListener = CardPointFunManager.mCompleteListener,
                startListener = CardPointFunManager.mStartListener
            )
        } else if (rtythmMusicData.element is RtythmMusicData) {

            // 卡点后的时长
            val muxterInfo: MuxerInfo =
                CardPointFunManager.getAfterMuxerDuration(cardPointType, CardPointFunManager.mMaterialModel!!, tempoConfig)
            // muxterInfo is computed before the branch so that TEMPO, MUSIC and SKIP share it. It
            // dereferences mMaterialModel with !!, which throws if the model is null. Any other
            // type gets no completion call.
            when (cardPointType) {
                CardPointType.TEMPO, CardPointType.MUSIC -> {
                    val allMaterialTempoJson =
                        CardPointFunManager.allMaterialTempoJson(cardPointType, material, tempoConfig)
                    val totalDuration = CardPointFunManager.getTotalTempoDuration(
                        cardPointType,
                        CardPointFunManager.mMaterialModel!!,
                        tempoConfig
                    )
                    LogUtils.d(
                        CardPointFunManager.TAG,
                        "getTotalTempoDuration totalTempoDuration=${totalDuration}"
                    )
                    // Completion goes through ThreadUtils.runMainThread, so completeListener runs
                    // there rather than on the thread that invoked this callback.
                    ThreadUtils.runMainThread {
                        completeListener?.invoke(
                            HandleVideoResult(
                                cardPointType,
                                allMaterialTempoJson,
                                muxterInfo = muxterInfo
                            )
                        )
                    }
                }

                // Skip results carry drawer data in the skips slot and leave tempos null, the
                // reverse of the tempo branch.
                CardPointType.SKIP -> {
                    val skipPointRet = CardPointFunManager.skipPointHandle(
                        cardPointType,
                        material,
                        tempoConfig
                    )
                    // drawerData is null when skipPointHandle returns null, and the listener is
                    // still called with it.
                    val drawerData = skipPointRet?.outData
                    ThreadUtils.runMainThread {
                        completeListener?.invoke(
                            HandleVideoResult(
                                cardPointType,
                                null,
                                drawerData,
                                muxterInfo = muxterInfo
                            )
                        )
                    }
                }
                else -> {
                }
            }
        }
    }
}
