/*
 * Marks row i changed, passing a new empty object as payload.
 */
package app.games.list

private suspend fun notifyItemCoroutine(adapter: GameCategoryAdapter, i: Int) {
    adapter.notifyItemChanged(i, Any())
}
