package input

import android.content.Context
import android.text.InputType
import android.util.Patterns
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The rules (and input kinds) of the login and register dialogs' fields. Each adds to the field
 * the checks its screen runs before sending; messages come from the account strings.
 */
object InputFieldHelper {

    private fun CustomEditText.required(context: Context) =
        addErrorRule({ it.isEmpty() }, context.getString(R.string.input_required))

    /** Login account: must be filled in. */
    fun applyAccountStyle(field: CustomEditText, context: Context) {
        field.required(context)
    }

    /** Login password: hidden text that must be filled in. */
    fun applyPasswordStyle(field: CustomEditText, context: Context) {
        field.required(context)
    }

    /** Picture code: four digits. */
    fun applyVerificationStyle(field: CustomEditText, context: Context) {
        field.required(context)
        field.addErrorRule({ it.length != 4 }, context.getString(R.string.verification_code_length))
    }

    /**
     * New account: 6-16 letters or digits, and not the name the server said exists
     * ([existing] gives it at check time).
     */
    fun applyAccountRules(field: CustomEditText, context: Context, existing: () -> String) {
        field.required(context)
        field.addErrorRule({ !it.matches(Regex("^[a-zA-Z0-9]+$")) }, context.getString(R.string.account_rule_chars))
        field.addErrorRule({ it.length !in 6..16 }, context.getString(R.string.account_rule_length))
        field.addErrorRule({ it == existing() }, context.getString(R.string.account_exists))
    }

    /** New password: 6-20 characters, other than the account ([account] gives it at check time). */
    fun applyPasswordRules(field: CustomEditText, context: Context, account: () -> String) {
        field.required(context)
        field.addErrorRule({ it.length !in 6..20 }, context.getString(R.string.password_rule_length))
        field.addErrorRule({ it == account() }, context.getString(R.string.password_same_as_account))
    }

    /** The password typed again: must equal [password]. */
    fun setupPasswordField(field: CustomEditText, context: Context, password: () -> String) {
        field.required(context)
        field.addErrorRule({ it != password() }, context.getString(R.string.password_mismatch))
    }

    /** Digits only (invite code, codes sent by SMS). */
    fun applyNumericRules(field: CustomEditText, context: Context) {
        field.setInputType(InputType.TYPE_CLASS_NUMBER)
        field.required(context)
        field.addErrorRule({ !it.all(Char::isDigit) }, context.getString(R.string.digits_only))
    }

    /** Real name: at least two characters and no digits. */
    fun applyRealNameRules(field: CustomEditText, context: Context) {
        field.required(context)
        field.addErrorRule({ it.any(Char::isDigit) }, context.getString(R.string.real_name_rule_digits))
        field.addErrorRule({ it.trim().length < 2 }, context.getString(R.string.real_name_rule_length))
    }

    /** A contact field that must be filled in. */
    fun setupTextField(field: CustomEditText, context: Context) {
        field.required(context)
    }

    /** E-mail: must look like an address ([email] gives the text at check time). */
    fun setupEmailField(field: CustomEditText, context: Context, email: () -> String) {
        field.required(context)
        field.addErrorRule({ !Patterns.EMAIL_ADDRESS.matcher(email()).matches() }, context.getString(R.string.email_format_error))
    }

    /** Phone: the country's format (app.common.InputFilters). */
    fun setupPhoneField(field: CustomEditText, context: Context) {
        field.setInputType(InputType.TYPE_CLASS_NUMBER)
        field.required(context)
        field.addErrorRule({ app.common.InputFilters.validatePhone(it) != null }, context.getString(R.string.phone_format_invalid))
    }
}
