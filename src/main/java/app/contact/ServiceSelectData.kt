/*
 * Holds one selectable service entry: a display name and its URL.
 */
package app.contact

data class ServiceSelectData(
    val name: String,
    val serviceUrl: String
)
