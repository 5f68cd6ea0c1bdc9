/*
 * Shows the user's withdrawal accounts and, while the limits allow it, one more tile for adding an
 * account. setBankList and setUwTypeCounts both redraw everything, because either can change
 * whether the add tile exists. Each bind chooses the card layout or the add layout by whether the
 * position holds an account. Taps go to the add, delete or edit listener.
 */
package mm

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBankCardBinding
import dn.OnItemSelectListener
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.BankManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput

/**
 * The user's withdrawal accounts, two to a row: bank or wallet name, account number, a delete
 * button; a tap edits the account. While some withdrawal type still allows another account (the
 * counts from setUwTypeCounts), an "add" tile closes the list.
 */
class BankListAdapter : RecyclerView.Adapter<BankListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemBankCardBinding) : RecyclerView.ViewHolder(binding.root)

    private val cards = mutableListOf<UserUwListOutput.BankList>()
    /**
     * Maps a withdrawal type to the most accounts of that type allowed. It stays empty until
     * setUwTypeCounts is called, and an empty map hides the add tile.
     */
    private var uwTypeCounts: Map<String, Int> = emptyMap()
    private var onAddClick: OnItemSelectListener<UserUwListOutput.BankList>? = null
    private var onDeleteClick: OnItemSelectListener<UserUwListOutput.BankList>? = null
    private var onEditClick: OnItemSelectListener<UserUwListOutput.BankList>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setBankList(list: List<UserUwListOutput.BankList>) {
        cards.clear()
        cards.addAll(list)
        notifyDataSetChanged()
    }

    /** How many accounts each withdrawal type allows. */
    @SuppressLint("NotifyDataSetChanged")
    fun setUwTypeCounts(map: Map<String, Int>) {
        uwTypeCounts = map
        notifyDataSetChanged()
    }

    fun setOnAddClickListener(listener: OnItemSelectListener<UserUwListOutput.BankList>) {
        onAddClick = listener
    }

    fun setOnDeleteClickListener(listener: OnItemSelectListener<UserUwListOutput.BankList>) {
        onDeleteClick = listener
    }

    fun setOnEditClickListener(listener: OnItemSelectListener<UserUwListOutput.BankList>) {
        onEditClick = listener
    }

    /**
     * True when at least one type has fewer accounts than its limit. For example, limits {A: 3, B:
     * 1} with two A accounts and one B give 2 < 3 for A, so adding is allowed. Types missing from
     * the map never allow it.
     */
    private fun canAdd(): Boolean = uwTypeCounts.any { (type, limit) -> cards.count { it.uwType == type } < limit }

    /**
     * When present, the add tile is the last position, at index cards.size.
     */
    override fun getItemCount(): Int = cards.size + if (canAdd()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBankCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        // Only the position after the last account has no card, so null here means the add tile.
        val card = cards.getOrNull(position)
        if (card == null) {
            // Holders are reused, so each branch sets the visibility of both layouts.
            binding.layoutCard.visibility = View.GONE
            binding.layoutAdd.visibility = View.VISIBLE
            // The add listener receives a new, empty BankList, since there is no account yet.
            binding.root.setOnClickListener { onAddClick?.onItemSelected(UserUwListOutput.BankList()) }
            return
        }
        binding.layoutCard.visibility = View.VISIBLE
        binding.layoutAdd.visibility = View.GONE
        // Crypto accounts use the currency icon. Other types look up an icon by bank name, using
        // an empty name when none is set.
        binding.ivBankIcon.setImageResource(
            if (card.uwType == BankManager.TYPE_CRYPTO) MoneyManager.getVcIcon() else MoneyManager.getBankIcon(card.bankName ?: "")
        )
        binding.tvBankName.text = card.bankName
        binding.tvAccountNo.text = card.accountNo
        // Any type not matched here, null included, is labelled as a bank card.
        binding.tvUwType.setText(
            when (card.uwType) {
                BankManager.TYPE_CRYPTO -> R.string.uw_type_crypto
                BankManager.TYPE_EWALLET -> R.string.uw_type_ewallet
                BankManager.TYPE_C2CWALLET -> R.string.uw_type_c2c_wallet
                else -> R.string.uw_type_bank_card
            }
        )
        binding.ivDelete.setOnClickListener { onDeleteClick?.onItemSelected(card) }
        binding.root.setOnClickListener { onEditClick?.onItemSelected(card) }
    }
}
