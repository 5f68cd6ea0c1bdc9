/*
 * Row holder that takes (parent, view) and passes them to BaseGameViewHolder as (view, parent).
 */
package app.games.list

import android.view.View
import android.view.ViewGroup
import app.home.game.BaseGameViewHolder

class GroupHolder(parent: ViewGroup, view: View) : BaseGameViewHolder(view, parent)
