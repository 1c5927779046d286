/*
 * Groups base Model and View interfaces that feature contracts can extend.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

interface IBaseContract {
    interface Model: IModel
    interface View: IView
}
