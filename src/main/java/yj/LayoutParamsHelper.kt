package yj

/** The view layout helper under the name that these screens use. */
typealias LayoutParamsHelper = fx.ViewUtils
