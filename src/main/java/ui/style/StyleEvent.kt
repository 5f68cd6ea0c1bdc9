package ui.style

/** A change of how the bet page styles its plays; data maps a content to its new odd. */
class StyleEvent(val data: Any?)
