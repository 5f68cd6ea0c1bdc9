package hx

/**
 * How a view binding is made: INFLATE inflates its layout through the binding's static inflate method.
 */
enum class BindingMode {
    INFLATE
}

/** The same mode under the names that some callers use. */
typealias CreateMethod = BindingMode
typealias BindingMethod = BindingMode
