package adapter

import android.content.Context
import android.widget.ArrayAdapter
import com.fuzh.vnsx3.vnsxv3.R

/** The agent pages' period choice; a position is the period sent to the server (0 all, 1 today, 2 this month, 3 last month). */
class DateAdapter(context: Context) : ArrayAdapter<String>(
    context,
    android.R.layout.simple_spinner_item,
    context.resources.getStringArray(R.array.social_date_periods),
) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
