package lanbezo.zywx.wbpalmstar.uex11818.model.data.common

/** The look of the login and register screens (buttons, texts, input borders); colours as "#RRGGBB". */
class LoginRegisterUIConfig(
    val submitButton: Button = Button(),
    val customerButton: Button = Button(background = Background(monoColor = "#FFFFFF"), textColor = "#2F6BFF"),
    val botton: Bottom = Bottom(),
    val titleColor: String = "#333333",
    val inputField: InputField = InputField(),
) {
    class Button(
        val cornerRadius: Float = 8f,
        val background: Background = Background(),
        val textColor: String = "#FFFFFF",
    )

    /** A solid colour, or a gradient of [gradientColors] along [gradientDirection] (a GradientDrawable.Orientation name). */
    class Background(
        val isGradient: Boolean = false,
        val monoColor: String = "#2F6BFF",
        val gradientDirection: String = "LEFT_RIGHT",
        val gradientColors: List<String> = emptyList(),
    )

    class Bottom(val register: RegisterBottom = RegisterBottom())

    class RegisterBottom(val goToLoginTextColor: String = "#666666", val goToLoginButtonTextColor: String = "#2F6BFF")

    class InputField(val register: InputBorder = InputBorder())

    class InputBorder(val borderWidth: Int = 2, val selected: Selected = Selected())

    class Selected(val borderColor: String = "#2F6BFF")
}
