// Stand-in for anko's AnkoLogger (org.jetbrains.anko): the app's classes only implement it, for its tag.
package org.jetbrains.anko

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}
