/*
 * Orders TaskLabel values ascending by their sort field, using compareValues.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskLabel

class TaskLabelComparator : Comparator<TaskLabel> {
    override fun compare(left: TaskLabel, right: TaskLabel): Int {
        return compareValues(left.sort, right.sort)
    }
}
