package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.edittext;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A form field of the register and verify screens: a title, an icon, the input and an optional end
 * button (e.g. "send code", which then counts down before it can be pressed again), with the
 * message of the first rule the text breaks shown below.
 */
public class CustomRegisterEditText extends LinearLayout {

    /** What the screen is told about the field. */
    public interface Listener {
        void onError(String errorMessage);

        void onEditTextClick(EditText edittext);

        void onIconClick();

        void onEndButtonClick(CustomRegisterEditText editView);
    }

    private static final int ERROR_COLOR = Color.parseColor("#F12F22");
    private static final int BUTTON_ENABLED_COLOR = Color.parseColor("#2F6BFF");
    private static final int BUTTON_DISABLED_COLOR = Color.parseColor("#A9B0BF");

    private final TextView titleView;
    private final ImageView iconView;
    private final EditText editText;
    private final TextView endButton;
    private final TextView errorView;
    /** Rules: a predicate that is true when the text breaks the rule, and the rule's message. */
    private final List<Function1<String, Boolean>> rules = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Function0<Unit> textWatcherEvent;
    private String endButtonText = "";
    private boolean counting = false;
    private int remainSeconds = 0;

    public CustomRegisterEditText(Context context) {
        this(context, null);
    }

    public CustomRegisterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float dp = getResources().getDisplayMetrics().density;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        editText = new EditText(context);
        editText.setSingleLine(true);
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        endButton = new TextView(context);
        endButton.setGravity(Gravity.CENTER);
        endButton.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
        endButton.setVisibility(GONE);
        row.addView(endButton, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (36 * dp)));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorView.setVisibility(GONE);
        addView(errorView);

        iconView.setOnClickListener(v -> {
            if (listener != null) listener.onIconClick();
        });
        editText.setOnClickListener(v -> {
            if (listener != null) listener.onEditTextClick(editText);
        });
        endButton.setOnClickListener(v -> {
            if (listener != null) listener.onEndButtonClick(this);
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcherEvent != null) textWatcherEvent.invoke();
            }
        });
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLenght(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setMListener(Listener listener) {
        this.listener = listener;
    }

    /** Runs after every change of the text. */
    public void setTextWatcherEvent(Function0<Unit> event) {
        this.textWatcherEvent = event;
    }

    /** Adds a rule: [isError] is true for text that breaks it, which then shows [message]. */
    public void addValidator(Function1<String, Boolean> isError, String message) {
        rules.add(isError);
        messages.add(message);
    }

    public String getContent() {
        return editText.getText().toString();
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    private String firstError() {
        String text = getContent();
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).invoke(text)) return messages.get(i);
        }
        return null;
    }

    /** Checks the rules, shows the first broken rule's message (or hides it) and tells whether one was broken. */
    public boolean checkError() {
        String error = firstError();
        errorView.setText(error);
        errorView.setVisibility(error == null ? GONE : VISIBLE);
        if (error != null && listener != null) listener.onError(error);
        return error != null;
    }

    /** Whether the text keeps every rule. */
    public boolean isValid() {
        return firstError() == null;
    }

    public String getErrorText() {
        return errorView.getVisibility() == VISIBLE ? errorView.getText().toString() : "";
    }

    public void setEndButtonText(String text) {
        endButtonText = text;
        endButton.setText(text);
        endButton.setVisibility(VISIBLE);
    }

    public void setEndButtonEnableColor(boolean enabled) {
        endButton.setTextColor(enabled ? BUTTON_ENABLED_COLOR : BUTTON_DISABLED_COLOR);
    }

    public void setEndButtonEnable(boolean enabled) {
        endButton.setEnabled(enabled);
    }

    /**
     * Whether the send-code button is in play: shown and not counting down after a send, so the
     * screen may enable it as the phone number becomes valid.
     */
    public boolean isOtpSent() {
        return endButton.getVisibility() == VISIBLE && !counting;
    }

    /** The end button shows the seconds left until a new code may be sent and stays disabled until then. */
    public void startCountdown() {
        stopCountdown();
        counting = true;
        remainSeconds = resendLockSeconds();
        tick.run();
    }

    public void stopCountdown() {
        handler.removeCallbacks(tick);
        counting = false;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remainSeconds <= 0) {
                counting = false;
                endButton.setText(endButtonText);
                setEndButtonEnable(true);
                setEndButtonEnableColor(true);
                return;
            }
            endButton.setText(String.valueOf(remainSeconds));
            setEndButtonEnable(false);
            setEndButtonEnableColor(false);
            remainSeconds--;
            handler.postDelayed(this, 1000);
        }
    };

    // The configured lock time; a missing or negative value gives 60 seconds.
    private static int resendLockSeconds() {
        String value = AppConfigManager.INSTANCE.getAppConfig().getSmsResendButtonLockTime();
        try {
            int seconds = Integer.parseInt(value);
            return seconds < 0 ? 60 : seconds;
        } catch (NumberFormatException e) {
            return 60;
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        editText.clearFocus();
    }
}
