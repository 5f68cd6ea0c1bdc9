/*
 * An EntityListener whose onEntity ignores every entity it receives.
 */
package app.cards

class EmptyEntityListener : ClaimListFragment.ClaimAdapter.EntityListener {
    override fun onEntity(entity: ClaimListFragment.ClaimAdapter.Entity) {
    }
}
