/*
 * On error, prints the stack trace and emits a fallback File instead of letting the failure end
 * the stream.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import java.io.File

class FileFallbackOnError {
    suspend operator fun invoke(collector: FlowCollector<File>, error: Throwable) {
        error.printStackTrace()
        // 发射一个空文件作为兜底。
        collector.emit(File(""))
    }
}
