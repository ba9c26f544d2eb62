/*
 * Full-screen dialog in which the user types a question; the field starts with the text from the
 * "default" argument. Submit cleans the text, passes it to the FairyDialogManager given through
 * setDialogManager and then dismisses; cancel only dismisses. The keyboard is requested after
 * every resume and hidden on dismiss, and the first onStart stretches the window to the display
 * size with a transparent background.
 */
package com.tortatix.fairy.sdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tortatix.fairy.sdk.util.ResourceUtil;
import com.tortatix.fairy.sdk.locale.LangSwitchableEditText;
import com.tortatix.fairy.sdk.locale.LangSwitchableTextView;
import com.tortatix.fairy.sdk.locale.LocaleSwitcher;

/**
 * 输入询问词对话框
 */
public class InputDialogFragment extends DialogFragment {
    /**
     * 询问词输入
     */
    private LangSwitchableEditText inputText;

    /**
     * 是否第一次开始
     */
    boolean firstStart = true;

    /**
     * 对话框管理器
     */
    private FairyDialogManager dialogManager;

    /**
     * 创建实例
     *
     * @param message 传入参数
     * @return 询问词输入对话框
     */
    public static InputDialogFragment newInstance(String message) {
        // The "default" key is read back in onCreateView to prefill the field.
        Bundle arguments = new Bundle();
        arguments.putString("default", message);
        InputDialogFragment fragment = new InputDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 隐藏键盘
     *
     * @param editText 输入框
     */
    private void hideKeyboard(View editText) {
        // The input method service is reached through the activity, so nothing happens once the
        // fragment is detached.
        if (getActivity() != null) {
            InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service != null)
                service.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param v 输入框
     */
    private void showKeyboard(View v) {
        if (getActivity() != null) {
            InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service != null)
                service.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 显示对话框
     *
     * @param manager fragment管理器
     */
    public void show(FragmentManager manager) {
        // The fixed tag "inputFragment" identifies this dialog in the FragmentManager.
        super.show(manager, "inputFragment");
    }

    /**
     * 设置对话框管理器
     *
     * @param manager 对话框管理器
     */
    public void setDialogManager(FairyDialogManager manager) {
        // Kept only in this field and not in the arguments; the submit handler calls it, so it
        // must be set before submit is tapped.
        dialogManager = manager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "fairy_lib_pop_input");
        View rootView = inflater.inflate(layoutId, container, false);
        int editTextId = ResourceUtil.getViewId(getActivity(), "fairy_lib_keywordInputEditText");
        inputText = (LangSwitchableEditText) rootView.findViewById(editTextId);
        int submitBtnId = ResourceUtil.getViewId(getActivity(), "fairy_lib_submitBtn");
        LangSwitchableTextView submitBtn = (LangSwitchableTextView) rootView.findViewById(submitBtnId);
        int cancelBtnId = ResourceUtil.getViewId(getActivity(), "fairy_lib_cancelBtn");
        LangSwitchableTextView cancelBtn = (LangSwitchableTextView) rootView.findViewById(cancelBtnId);
        Bundle arguments = getArguments();
        // Without arguments the field keeps whatever text the layout gives it.
        if (arguments != null) {
            String msg = arguments.getString("default");
            inputText.setText(msg);
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim runs before replace, so for "  how are\nyou \n" trim gives "how are\nyou"
                // and replace gives "how are you"; a trailing line break is removed, while inner
                // line breaks become spaces.
                dialogManager.sendQuestion(inputText.getText().toString().trim().replace('\n', ' '));
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus goes to the field here so that the keyboard requested in onResume is attached to
        // it.
        inputText.setFocusable(true);
        inputText.requestFocus();
        // The labels and hint are given as string resource ids rather than fixed text.
        submitBtn.setResId(ResourceUtil.getIdentifier(getActivity(), "fairy_sure", "string"));
        cancelBtn.setResId(ResourceUtil.getIdentifier(getActivity(), "fairy_cancel", "string"));
        inputText.setResId(ResourceUtil.getIdentifier(getActivity(), "fairy_input_hint", "string"));
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden first, and then the framework dismissal runs.
        hideKeyboard(inputText);
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // post defers the request to a later pass of the main loop, after onResume has returned,
        // so the field is in a resumed, visible window when showSoftInput runs.
        inputText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(inputText);
            }
        });
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Sizing happens only on the first start of this instance: a 720x1280 display, for
            // example, gives a 720 by 1280 window.
            if (firstStart) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                window.getAttributes().width = size.x;
                window.getAttributes().height = size.y;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                firstStart = false;
            }
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called once the view exists so that LocaleSwitcher can update this fragment's views.
        LocaleSwitcher.getInstance().updateFragment(this);
    }
}
