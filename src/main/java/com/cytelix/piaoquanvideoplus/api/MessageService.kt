/*
 * Wraps the message endpoints in one shared object whose methods each return an RxJava Observable
 * for a single request. Each call packs its arguments into a map or takes a prepared
 * MessageNormalBody, and wraps that with RequestBody.build. It then gets a MessageApi proxy from
 * HttpService.createApi for the message host and chains schedulersAndHandleResult onto the
 * resulting Observable. reportStation is the exception: it goes through createLongVideoApi to a
 * second host and passes plain arguments rather than a body. The methods keep no state between
 * calls, so they can be called in any order.
 */
package com.cytelix.piaoquanvideoplus.api

import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.RequestBody
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.message.MessageNormalBody
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMessage
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMsgCountInfo
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceUnreadInfo
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

import rx.Observable

/**
 * The private constructor leaves the lazily built companion instance as the only way to obtain
 * this class.
 */
class MessageService private constructor() {


    /**
     * The property instance already compiles to a getInstance() getter on the companion, so the
     * function of the same name is renamed on the JVM to instanceOf to avoid two methods with one
     * signature.
     */
    companion object {
        /**
         * SYNCHRONIZED means the first access from any thread builds the object under a lock, and
         * every later access returns that same object.
         */
        val instance:MessageService by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            MessageService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): MessageService = instance
    }


    /**
     * Every public method asks for a fresh proxy through this helper rather than keeping one in a
     * field; the true flag is passed through to HttpService unchanged.
     */
    private fun <T> createMessageApi(clazz: Class<T>):T {
        return HttpService.createApi(clazz,"https://messageapi.app.example/",true)
    }

    //查询分享空间消息列表
    fun shareSpaceList(msgType:Int, pageNo:Int, pageSize:Int):Observable<ResponseDataWrapper<List<ShareSpaceMessage>>>{
        // The parameter pageNo is sent under the key pageNum, so with msgType 1, pageNo 2 and
        // pageSize 20 the body map is msgType=1, pageNum=2, pageSize=20.
        val map = mutableMapOf<String, Any>("msgType" to msgType ,"pageNum" to pageNo ,"pageSize"  to pageSize)
        return createMessageApi(MessageApi::class.java).shareSpaceList(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //全部已读
    fun shareSpaceReadAll():Observable<ResponseDataWrapper<Int>>{
        // An empty map is built rather than passing null, so the request still carries a body
        // object with no fields.
        return createMessageApi(MessageApi::class.java).shareSpaceReadAll(RequestBody.build(mutableMapOf<String, Any>())).schedulersAndHandleResult()
    }

    //删除某条消息
    fun shareSpaceDeleteRecord(shareId:String):Observable<ResponseDataWrapper<String>>{
        val map = mutableMapOf<String, Any>("shareId" to shareId)
        return createMessageApi(MessageApi::class.java).shareSpaceDeleteRecord(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //查询分区未读消息
    fun shareSpaceUnReadInfo(shareId: String):Observable<ResponseDataWrapper<ShareSpaceUnreadInfo>>{
        val map = mutableMapOf<String, Any>("shareId" to shareId)
        return createMessageApi(MessageApi::class.java).shareSpaceUnReadInfo(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //查询每个分区子消息的未读数
    fun getSubCountInfo(shareId: String):Observable<ResponseDataWrapper<ShareSpaceSubMsgCountInfo>>{
        val map = mutableMapOf<String, Any>("shareId" to shareId )
        return createMessageApi(MessageApi::class.java).getSubCountInfo(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //根据子分类展示对应的消息列表
    fun getShareSpaceSubList(shareId:String,msgSubType:Int,pageNum:Int,pageSize:Int ):Observable<ResponseDataWrapper<List<ShareSpaceSubMessage>>>{
        // Pages through the messages of one sub-type within a share space, with the same pageNum
        // and pageSize keys as shareSpaceList.
        val map = mutableMapOf<String, Any>("shareId" to shareId,"msgSubType" to msgSubType,"pageNum" to pageNum,"pageSize" to pageSize)
        return createMessageApi(MessageApi::class.java).getShareSpaceSubList(RequestBody.build(map)).schedulersAndHandleResult()
    }


    //根据子分类全部已读
    fun readAllBySubMsgType(shareId: String,subMsgType:Int ):Observable<ResponseDataWrapper<String>>{
        val map = mutableMapOf<String, Any>("shareId" to shareId,"subMsgType" to subMsgType )
        return createMessageApi(MessageApi::class.java).readAllBySubMsgType(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //根据分区全部已读
    fun readAllByShareId(shareId: String):Observable<ResponseDataWrapper<String>>{
        val map = mutableMapOf<String, Any>("shareId" to shareId )
        return createMessageApi(MessageApi::class.java).readAllByShareId(RequestBody.build(map)).schedulersAndHandleResult()
    }

    //查询普通消息
    fun normalList(normalMessageBody: MessageNormalBody): Observable<ResponseDataWrapper<ArrayList<NormalMessage>>> {
        // The prepared MessageNormalBody is wrapped as it is, so the caller decides which fields
        // the server receives.
        return createMessageApi(MessageApi::class.java).normalList(RequestBody.build(normalMessageBody)).schedulersAndHandleResult()

    }

    //获取未读消息数
    fun getUnReadInfo(): Observable<ResponseDataWrapper<UnReadInfo>> {
        // Passes null to RequestBody.build instead of a map, unlike shareSpaceReadAll, which sends
        // an empty map.
        return createMessageApi(MessageApi::class.java).getUnReadInfo(RequestBody.build(null)).schedulersAndHandleResult()
    }

    //设置消息全部已读
    fun setAllMessageReadStatus(normalMessageBody: MessageNormalBody): Observable<ResponseDataWrapper<ArrayList<NormalMessage>>> {
        return createMessageApi(MessageApi::class.java).readAllByMsgType(RequestBody.build(normalMessageBody)).schedulersAndHandleResult()

    }

    //设置一条消息已读
    fun setMessageItemReadStatus(normalMessageBody: MessageNormalBody): Observable<ResponseDataWrapper<ArrayList<NormalMessage>>> {
        return createMessageApi(MessageApi::class.java).setMessageItemReadStatus(RequestBody.build(normalMessageBody)).schedulersAndHandleResult()

    }

    //删除一条消息
    fun deleteMessage(normalMessageBody: MessageNormalBody): Observable<ResponseDataWrapper<ArrayList<NormalMessage>>> {
        return createMessageApi(MessageApi::class.java).deleteMessage(RequestBody.build(normalMessageBody)).schedulersAndHandleResult()

    }

    /**
     * 消息已读上报
     */
    fun reportStation(messageType:Int,messageIds:String,readStatus:Int,messageSubType:Int=0
                      ,actionType:String="click",eventData:String="",extParams:String=""):Observable<ResponseDataWrapper<String>>{
        // Arguments are positional and reordered here to actionType, messageSubType, messageIds,
        // eventData, extParams, readStatus after messageType, so they must follow the order of the
        // reportStation call. When left out, messageSubType is 0, actionType is "click" and
        // eventData and extParams are empty.
        return createLongVideoApi(MessageApi::class.java).reportStation(messageType,actionType, messageSubType,messageIds,eventData,extParams,readStatus).schedulersAndHandleResult()
    }

    /**
     * Public, unlike createMessageApi, and it points at a different host. Only reportStation in
     * this class uses it.
     */
    fun <T> createLongVideoApi(clazz: Class<T>):T {
        return HttpService.createApi(clazz,"https://speed.app.example/longvideoapi/",true)
    }
}
