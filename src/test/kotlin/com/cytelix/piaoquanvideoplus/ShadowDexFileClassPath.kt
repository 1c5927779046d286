/*
 * Answers DexFile's class-name listing with every class found on the test JVM's class path.
 * Directories and jars are scanned once, on first use, and the same array is returned for every
 * DexFile and cookie.
 */
package com.cytelix.piaoquanvideoplus

import dalvik.system.DexFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.zip.ZipFile

/**
 * On a device a DexFile lists the classes of the app's code; Robolectric's lists none. This lists the classes on the
 * test class path as the app's, so that ARouter.init finds the route tables (com.alibaba.android.arouter.routes) by
 * their package as it does on a device. Registered for all tests in robolectric.properties.
 */
@Implements(DexFile::class)
class ShadowDexFileClassPath {
    companion object {
        private val classNames: Array<String> by lazy {
            // surefire.test.class.path is read first; java.class.path is the fallback outside a
            // surefire run.
            val path = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
            path.split(File.pathSeparator).map(::File).flatMap { f ->
                when {
                    // Directory entries are made relative and '/'-separated, so they turn into
                    // class names the same way jar entries do: com/x/A$B.class becomes com.x.A$B.
                    // Non-class files and directories are dropped by the filter.
                    f.isDirectory -> f.walk().map { it.relativeTo(f).invariantSeparatorsPath }.toList()
                    f.name.endsWith(".jar") && f.isFile -> ZipFile(f).use { z -> z.entries().toList().map { it.name } }
                    else -> emptyList()
                }
            }.filter { it.endsWith(".class") }.map { it.removeSuffix(".class").replace('/', '.') }.toTypedArray()
        }

        @JvmStatic
        @Implementation
        protected fun getClassNameList(cookie: Any?): Array<String> = classNames
    }
}
