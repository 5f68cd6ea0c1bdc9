package app.widget

import androidx.recyclerview.widget.LinearSnapHelper

/** Lets a horizontal list settle with an item at the centre after a fling. */
class ListSnapHelper : LinearSnapHelper()
