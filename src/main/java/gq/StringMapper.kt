package gq

/** Turns a value into the string that a list or label shows. */
fun interface StringMapper<T> {
    fun map(value: T): String
}
