/*
 * A single input widget built from an inflated layout. It holds an EditText with a clear button, a
 * show-password checkbox, an SMS send button and an arrow button. XML attributes choose the hint,
 * length limit, input type and which extra buttons appear. The clearable flag is read by two text
 * watchers: the built-in one and the wrapper that setTextChanged puts around a caller's watcher.
 * Both show the clear button only for clearable, enabled, non-empty text.
 */
package com.bravavan.farmer100k.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravavan.farmer100k.R;

import common.base.util.Px2Dpi;

public class SmsEditText extends RelativeLayout{

    private EditText mEditText;
    private ImageView mClearBtn;
    private CheckBox mCheckBox;
    private ImageView arrowBtn;
    private SendButton mSendButton;
    /**
     * Both watchers unbox this flag, so it must be set by setAttribute before any text change
     * arrives.
     */
    private Boolean mClear;
    private LinearLayout mRootLayout;

    /**
     * Each call adds one more listener and earlier ones stay attached. The wrapper runs the
     * caller's watcher first, then applies the clear-button rule.
     */
    public void setTextChanged(final TextWatcher textWatcher) {
        TextChanged textChanged = new TextChanged(textWatcher);
        getEditText().addTextChangedListener(textChanged);
    }

    /**
     * The listener is stored on the SendButton, which stays hidden unless the input type is code.
     */
    public void setOnSendClickListener(SendButton.SendClickListener listener) {
        mSendButton.setOnSendClickListener(listener);
    }

    public SmsEditText(Context context) {
        this(context, null);
    }

    public SmsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
        initView();
        // Runs last because it sets padding on mRootLayout and visibility on mCheckBox and
        // mSendButton, which exist only after inflate and initView.
        setAttribute(context, attrs);
    }

    private void inflate() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views as children of this RelativeLayout, so
        // findViewById on this widget finds them.
        layoutInflater.inflate(R.layout.view_sms_edit_text, this, true);
    }

    private void initView() {
        mEditText = findViewById(R.id.editText);
        mClearBtn = findViewById(R.id.clearbtn);
        mRootLayout = findViewById(R.id.root_layout);
        mCheckBox = findViewById(R.id.lookPwd);
        mSendButton = findViewById(R.id.sms_button);
        arrowBtn = findViewById(R.id.arrowBtn);

        // Empties the field and keeps focus in it. The watcher then hides this button because the
        // text is now empty.
        mClearBtn.setOnClickListener(view -> {
            getEditText().setText(null);
            getEditText().requestFocus();

        });

        initWatcher();

        // Changes the background of the whole widget, not of the EditText, to show focus.
        getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                setBackgroundResource(R.drawable.xl_edit_input_shape);
            } else {
                setBackgroundResource(R.drawable.xl_edit_no_input_shape);
            }
        });

        mCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                //显示密码
                getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //隐藏密码
                getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the masking is switched.
            getEditText().setSelection(getEditText().getText().toString().length());

        });

        setBackgroundResource(R.drawable.xl_edit_no_input_shape);
        // Reserves 1 dp of bottom padding, converted to pixels for the screen's density.
        setPadding(0,0,0, (int) Px2Dpi.INSTANCE.convertDpToPixel(getContext(), 1.0F));
    }

    private void setAttribute(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.customEdit);

        // Clearing defaults to on.
        mClear = array.getBoolean(R.styleable.customEdit_editClearable, true);
        //left padding
        int lPadding = (int) array.getDimension(R.styleable.customEdit_editPaddingLeft, 0);
        //right padding
        int rPadding = (int) array.getDimension(R.styleable.customEdit_editPaddingRight, 0);
        // Only left and right padding come from attributes, and top and bottom are set to 0.
        mRootLayout.setPadding(lPadding, 0, rPadding, 0);
        //hint
        String hint = array.getString(R.styleable.customEdit_editHint);
        if (!TextUtils.isEmpty(hint)) {
            getEditText().setHint(hint);
        }
        //input limit
        int filters = array.getInteger(R.styleable.customEdit_editMaxLength, -1);
        // A missing or non-positive max length (default -1) adds no filter. A positive one
        // replaces any filters set earlier; for example, 6 limits the field to 6 characters.
        if (0 < filters) {
            getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(filters)});
        }
        //Enabled
        boolean enabled = array.getBoolean(R.styleable.customEdit_editEnabled, true);
        mEditText.setEnabled(enabled);

        //inputType
        String inputType = array.getString(R.styleable.customEdit_editInputType);
        // An unknown non-empty value matches no branch and leaves the input type unchanged, while
        // an absent value falls back to plain text.
        if (!TextUtils.isEmpty(inputType)) {
            if ("text".equals(inputType)) {
                getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);
            }

            if ("number".equals(inputType)) {
                getEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            }
            //密码
            if ("pwd".equals(inputType)) {
                // The password variation masks the text, and the checkbox made visible here
                // switches the masking off and on.
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mCheckBox.setVisibility(View.VISIBLE);
            }
            //验证码
            if ("code".equals(inputType)) {
                // Verification codes take digits only, and the send button is shown beside the
                // field.
                getEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                mSendButton.setVisibility(View.VISIBLE);
            }
        } else {
            getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);
        }
        //digits is contain
        boolean digits = array.getBoolean(R.styleable.customEdit_editInputDigits, false);
        if (digits) {
            // Limits typing to ASCII letters and digits. setKeyListener replaces the input type
            // chosen above with the listener's own.
            getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        }
        // Returns the TypedArray for reuse, so no attribute may be read after this.
        array.recycle();
    }

    private void initWatcher() {
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the button when clearing is off, the field is disabled, or the text is
                // empty. Typing one character into an enabled, clearable field shows it.
                if (!mClear || !getEditText().isEnabled() || getEditText().getText().length() <= 0) {
                    mClearBtn.setVisibility(GONE);
                } else {
                    mClearBtn.setVisibility(VISIBLE);
                }
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public SendButton getSendButton() {
        return mSendButton;
    }

    /**
     * Pass View.VISIBLE, INVISIBLE or GONE. The listener replaces any earlier one on the arrow
     * button.
     */
    public void setArrowAttribute(int visibility, OnClickListener onClickListener) {
        arrowBtn.setVisibility(visibility);
        arrowBtn.setOnClickListener(onClickListener);

    }


    /**
     * 装饰类
     */
    public abstract class DecoratorTextWatcher implements TextWatcher {
        /**
         * 装饰对象
         */
        TextWatcher watcher;

        /**
         * 构造方法
         */
        public DecoratorTextWatcher(final TextWatcher watcher) {
            // Every callback calls the wrapped watcher without a null check, so a non-null watcher
            // is required.
            this.watcher = watcher;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Arguments are forwarded unchanged, so subclasses add behavior by calling super and
            // then doing their own work.
            watcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            watcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            watcher.afterTextChanged(s);
        }
    }


    /**
     * Forwards text changes to the wrapped watcher and updates the clear button's visibility.
     */
    public class TextChanged extends DecoratorTextWatcher {

        /**
         * As an inner class it reads the enclosing widget's mClear, mEditText and mClearBtn.
         */
        public TextChanged(final TextWatcher watcher) {
            super(watcher);
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            super.afterTextChanged(s);
            // Applies the same rule as the built-in watcher, after the caller's watcher has run.
            if (!mClear || !getEditText().isEnabled() || getEditText().getText().length() <= 0) {
                mClearBtn.setVisibility(GONE);
            } else {
                mClearBtn.setVisibility(VISIBLE);
            }
        }
    }


}
