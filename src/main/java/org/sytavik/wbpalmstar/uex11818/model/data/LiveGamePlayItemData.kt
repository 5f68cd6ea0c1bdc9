/*
 * Adds a per-combination duplicate count to a play item and parses free-form number input into its
 * selection. equals and hashCode extend the parent's, so two items that differ only in
 * duplicateCountInCombination are unequal. normalizeToBetFormat splits input on spaces and commas,
 * keeps numbers in 1..contents.size and zero-pads single digits. It then drops repeats, replaces
 * selectedContentSet with at most maxCount of them, and reports whether any token was out of
 * range.
 */
package org.sytavik.wbpalmstar.uex11818.model.data

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData

@JsonClass(generateAdapter = true)
data class LiveGamePlayItemData(
    val duplicateCountInCombination: Int = 1,
) : GamePlayItemData() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveGamePlayItemData) return false
        if (!super.equals(other)) return false
        return duplicateCountInCombination == other.duplicateCountInCombination
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Folds the extra field into the parent hash, so items that are equal also hash alike.
        result = 31 * result + duplicateCountInCombination
        return result
    }

    //region Process callback content
    /**
     * 以空格分割符区分不同投注，将输入的自定义投注内容拆分成选项自增1值归纳重复项输入框呈现多个选项组合，在区分不同选项组合里的号码以逗号分割符分割归纳重复的号码
     * @param input 输入内容 "01,01,02 02,02,03"
     * @return 内容超出索引范围 true ：false
     */
    suspend fun normalizeToBetFormat(input: String?): Boolean {
        var isLimit = false
        input?.let {
            if (input.isNotBlank()) {
                val inputList = mutableListOf<String>()
                //通过空格分割符区分不同投注
                var normalizeList = input.split(" ")
                //通过逗号分割符区分单个投注选项是由多个选项号码拼接而成
                normalizeList.forEach {
                    inputList.addAll(it.split(","))
                }
                val contentSet = mutableListOf<String>()
                inputList.forEach {
                    val result = it.toIntOrNull()
                    // A non-numeric token gives null, which is outside the range and also sets the
                    // flag. With 10 contents, "11" and "ab" set it while "3" is kept.
                    if (result !in 1..contents.size) {
                        isLimit = true
                    }
                    if (result in 1..contents.size) {
                        contentSet.add(it)
                    }
                }
                //以2长度补0处理
                val modifyInput = contentSet.map {
                    // "3" becomes "03" while "03" and "12" stay, so "3" and "03" merge into one
                    // entry later.
                    if (it.toInt() < 10 && it.length == 1) {
                        "0$it"
                    } else {
                        it
                    }
                }
                //去除重复号码后按最大可选数量分组
                val removedRepeatData =
                    modifyInput.toSet().chunked(maxCount)
                // Only the first chunk is used: with maxCount 2, "01,02,03" keeps 01 and 02. If
                // every token was rejected, the old selection stays.
                if (removedRepeatData.isNotEmpty()) {
                    selectedContentSet.clear()
                    selectedContentSet.addAll(removedRepeatData[0])
                }
            }
        }
        // Null or blank input returns false and leaves the selection as it was.
        return isLimit
    }
    //endregion

}
