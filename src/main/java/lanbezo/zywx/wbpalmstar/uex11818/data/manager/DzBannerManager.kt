/*
 * Simulates rising jackpot figures for display. setData filters the incoming jackpots, starts each
 * at its minimum with a step of one hundredth of its max-to-min range, and copies them into
 * showData. createTimer launches a loop that waits for setData, then every ten seconds raises each
 * shown jackpot by a random amount and emits the list on notifyFlow. originalData and showData
 * must stay aligned by position, because a jackpot that overshoots its max is restored from the
 * entry at the same index.
 */
package lanbezo.zywx.wbpalmstar.uex11818.data.manager

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.FloatingJackpot
import pn.useFirmType
import yj.DispatcherProvider
import yj.normalize

object DzBannerManager {
    const val TIMES = 40

    const val DURATION = 200                 //数据递减的间隔(MS)为0.2秒
    const val MAX_DURATION = 8000           //最长不能超过8秒

    private const val REFRESH_PERIOD = 10000L          // 显示数据的新旧间隔时间

    private val originalData = ArrayList<FloatingJackpot>()   //原始数据
    val showData = mutableListOf<FloatingJackpot>()   //展示的数据

    var delayJob = mutableListOf<Job>()  //展示数据变化前的展示动画

    private var isInit = false  //是否已经初始化过数据

    var timer: Job? = null

    private val _notifyFlow = MutableSharedFlow<List<FloatingJackpot>>()
    val notifyFlow = _notifyFlow.asSharedFlow()

    /**
     * 累加大厅奖池数据
     */
    private fun FloatingJackpot.addRandomPrize(index:Int) {
        // 检查是否需要重置到原始值
        if (this.addTimesAfterMax >= 3) {
            // Once the value has been above max on three calls, it is restored from originalData
            // and the pre-restore value becomes previousPrize; the random increase below is still
            // added on top of the restored value.
            this.restoreToOriginal(this.currentPrize,index)
        }else{
            // 保存当前奖池值
            this.previousPrize = this.currentPrize
            // 检查是否已达到最大值
            val isMaxReached = this.currentPrize > (this.floatingMax?.toDouble() ?: 0.0)

            // 如果在达到最大值后，增加到达最大值的次数
            if (isMaxReached) {
                // The count rises only if the value was already above max before this call's
                // increase. For example, with max 1000 and current 1005, three such calls trigger
                // the restore on the fourth.
                this.addTimesAfterMax = this.addTimesAfterMax + 1
            }
        }


        // Example: a range of 0 to 10000 gives an average of 100, so each tick adds a random
        // amount from 100 up to, but not including, 500.
        val increase = this.average
        // 随机生成一个介于当前平均值和平均值五倍之间的数，平均值不为正时不增加
        this.addRandomNum = if (increase > 0) Random.nextDouble(increase * 1, increase * 5) else 0.0
        this.currentPrize = (this.currentPrize + this.addRandomNum)


    }

    //恢复到初始状态
    private fun FloatingJackpot.restoreToOriginal(previousPrize: Double,index:Int) {
        // Assumes index is valid in originalData; showData is built from originalData in the same
        // order, so the positions match.
        val originalData = originalData[index]

        this.apply {
            this.gameFirmId = originalData.gameFirmId
            this.cateCode = originalData.cateCode
            this.firmType = originalData.firmType
            this.firmCode = originalData.firmCode
            this.firmName = originalData.firmName
            this.floatingMax = originalData.floatingMax
            this.floatingMin = originalData.floatingMin
            this.addTimesAfterMax = originalData.addTimesAfterMax  // 重置计数器
            this.previousPrize = previousPrize
            this.currentPrize = originalData.currentPrize
            this.average = originalData.average
            this.addRandomNum = originalData.addRandomNum
        }

    }


    fun clearTimer() {
        timer?.cancel()
        timer = null

    }

    fun createTimer(lifecycleScope: () -> CoroutineScope?) {
        clearTimer()

        // If the supplied scope is null, no loop is started and timer stays null.
        timer = lifecycleScope.invoke()?.launch(Dispatchers.Main + DispatcherProvider.get()) {
            // Polls every 100 ms until setData has run, so createTimer may safely be called before
            // data arrives.
            while (!isInit) {
                delay(100)
            }
            // If no entries survived filtering in setData, the loop ends here.
            if (showData.size == 0){
                return@launch
            }


            while (true) {
                showData.forEachIndexed { index, it ->
                    it.addRandomPrize(index)
                }

                // Emits the same mutable list instance each time, so collectors also see later
                // in-place changes to it.
                _notifyFlow.emit(showData)

                delay(REFRESH_PERIOD)
            }
        }
    }

    suspend fun setData(list: List<FloatingJackpot>) {
        isInit = true
        originalData.clear()
        // Keeps only entries whose firm type is null or the text "null" when useFirmType() is
        // true; otherwise keeps entries whose normalized firmCode matches one fixed code.
        originalData.addAll(list.asSequence().filter {
            if (useFirmType()) {
                it.firmType == null || it.firmType == "null"
            } else {
                it.firmCode.normalize() == "jili"
            }

        }.onEach {
            // onEach changes the incoming objects themselves. Example: min 2000 and max 12000 give
            // a start of 2000 and an average of 100.
            val maxValue = it.floatingMax?.toDouble() ?: 0.0
            val minValue = it.floatingMin?.toDouble() ?: 0.0
            it.currentPrize = it.floatingMin?.toDouble() ?: 0.0
            it.average = ((maxValue - minValue) / 100)
        })

        showData.clear()
        showData.addAll(originalData.map {
            // Copies the fields into new objects, so ticking showData leaves originalData
            // unchanged for later restores.
            FloatingJackpot(
                it.gameFirmId,
                it.cateCode,
                it.firmType,
                it.firmCode,
                it.firmName,
                it.floatingMax,
                it.floatingMin,
                it.addTimesAfterMax,
                it.previousPrize,
                it.currentPrize,
                it.average,
                it.addRandomNum,
            )
        })

        // 有数据时通知展示
        if (showData.size != 0) {
            // isInit was already set, so a waiting timer proceeds even when nothing is emitted
            // here.
            _notifyFlow.emit(showData)
        }
    }



}
