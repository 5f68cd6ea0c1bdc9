package dn

/** Told by a paged list's footer that the next page is wanted. */
interface LoadMoreListener {
    fun onLoadMore()
}
