/*
 * Defines the task categories as parcelable singleton objects, each with a title string resource
 * and a sort rank. A lazily built, name-keyed map is filled from them by reflection. valueOf and
 * values both read that map, so values() lists categories in sort order from BASIC to
 * LIMITED_TIME.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.isSubclassOf
import res.R

sealed class TaskType(val titleRes: Int, val sort: Int) : Parcelable {
    /**
     * These mutable flags live on shared singleton objects, so a change is seen by every holder of
     * that category.
     */
    var hasAvailableRewards = false
    val name by lazy { javaClass.simpleName }

    @Parcelize
    data object BASIC : TaskType(R.string.task_type_basic, 1)

    @Parcelize
    data object DAILY : TaskType(R.string.task_type_daily, 2)

    @Parcelize
    data object WEEKLY : TaskType(R.string.task_type_weekly, 3)
    @Parcelize
    data object MONTHLY : TaskType(R.string.task_type_monthly, 4)
    @Parcelize
    data object LIMITED_TIME : TaskType(R.string.task_type_limited_time, 5)

    var isSelected = false

    companion object {
        // Nested subtypes of TaskType, ordered by sort and keyed by simple class name
        @JvmStatic
        private val map: Map<String, TaskType> by lazy {
            TaskType::class.nestedClasses
                .filter { it.isSubclassOf(TaskType::class) }
                .map {
                    // Falls back to objectInstance when createInstance fails.
                    runCatching { it.createInstance() as TaskType }
                        .getOrElse { _ -> it.objectInstance as TaskType }
                }
                .sortedBy { it.sort }
                .associateBy { it.name }
        }

        @JvmStatic
        fun valueOf(value: String?): TaskType? {
            // A null argument becomes the string "null", which matches no key, so the result is
            // null.
            return map[value.toString()]
        }

        @JvmStatic
        fun values(): Array<TaskType> {
            return map.values.toTypedArray()
        }
    }
}
