/*
 * Gives draft-message types a default observer list where each observer is added at most once, can
 * be removed singly or all at once, and is notified with an optional message. The default
 * getObserverVector returns a new empty Vector on each call, so observers are kept only when an
 * implementation returns a vector it holds.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import java.util.Vector

interface IObservable<T : DispatchDraftHandleMessage> {
    fun getObserverVector(): Vector<IObserver<T>?>? {
        return Vector()
    }

    fun addObserver(o: IObserver<T>?) {
        if (o == null) throw NullPointerException()
        if (!getObserverVector()!!.contains(o)) getObserverVector()!!.addElement(
            o
        )
    }

    fun deleteObserver(o: IObserver<T>?) {
        getObserverVector()!!.removeElement(o)
    }

    fun deleteObservers() {
        getObserverVector()!!.removeAllElements()
    }

    fun countObservers(): Int {
        return getObserverVector()!!.size
    }

    fun notifyObservers() {
        notifyObservers(null)
    }

    fun notifyObservers(arg: T?) {
        // 加锁拷贝观察者快照，锁外倒序通知
        val arrLocal: Array<Any?>

        synchronized(this) {

            arrLocal = getObserverVector()!!.toTypedArray()
        }
        var i = arrLocal.size
        // Walks the snapshot from the last-added observer back to the first, so changes to the
        // list during notification do not affect this pass.
        while (i-- > 0) (arrLocal[i] as IObserver<T>).update(this, arg)
    }
}
