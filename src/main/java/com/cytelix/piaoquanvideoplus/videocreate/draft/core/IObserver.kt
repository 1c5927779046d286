package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage

/**
 * Receiver side of IObservable. arg is null when notifyObservers() is called without a message.
 */
interface IObserver<T : DispatchDraftHandleMessage> {
    /**
     * This method is called whenever the observed object is changed. An
     * application calls an `Observable` object's
     * `notifyObservers` method to have all the object's
     * observers notified of the change.
     *
     * @param   o     the observable object.
     * @param   arg   an argument passed to the `notifyObservers`
     * method.
     */
    fun update(o: IObservable<T>, arg: T?)
}
