package com.cytelix.piaoquanvideoplus.videocreate.voice

/**
 * What an Azure synthesis needs; generateSsmlText turns it into the SSML document.
 */
class AzureSpeechSynthesizerModel {
    var voice: String = ""
    var text: String = ""
    var azureStyle: String = "general"
    /** relative percent */
    var azureSpeechRate: String = "0%"
    /** relative percent */
    var azurePitchRate: String = "0%"

    companion object {
        fun generateSsmlText(model: AzureSpeechSynthesizerModel): String {
            return "<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" " +
                "xmlns:mstts=\"https://www.w3.org/2001/mstts\" xml:lang=\"zh-CN\">" +
                "<voice name=\"${model.voice}\"><mstts:express-as style=\"${model.azureStyle}\">" +
                "<prosody rate=\"${model.azureSpeechRate}\" pitch=\"${model.azurePitchRate}\">" +
                Voice.escapeSpecialCharacter(model.text) +
                "</prosody></mstts:express-as></voice></speak>"
        }
    }
}
