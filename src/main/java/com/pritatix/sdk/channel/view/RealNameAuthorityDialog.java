/*
 * Shows a dialog that cannot be dismissed by back press or outside tap and that collects a real
 * name and an ID card number. onCreateView inflates the layout by resource name and hands it to
 * the CustomDialog base; onViewCreated then finds the two inputs and two buttons and routes their
 * clicks to onClick. Submit validates the input and passes only values that pass every check to
 * the optional listener, while cancel dismisses and notifies it. Set the listener through
 * setEventListener before showing.
 */
package com.pritatix.sdk.channel.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomDialog;

public final class RealNameAuthorityDialog extends CustomDialog implements View.OnClickListener {

    /**
     * Builds the dialog through the base factory; attach a listener to the returned instance
     * before showing it.
     */
    public static RealNameAuthorityDialog getInstance() {
        return newInstance(0, RealNameAuthorityDialog.class);
    }

    private EditText realNameEditView;
    private EditText idCardNumberEditView;
    private Button cancelButton;
    private Button submitButton;

    private OnEventListener eventListener;

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is registered with setContentView before super.onCreateView runs, and the
        // view returned is whatever the base builds around it.
        View contentView = inflater.inflate(ResUtil.getResId(getActivity(), "layout", "lt_layout_real_name_authority"), container, false);
        setContentView(contentView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // IDs are resolved by name at runtime, so the layout must contain all four or the listener
        // setup below fails on a null view.
        realNameEditView = view.findViewById(ResUtil.getResId(getActivity(), "id", "real_name_input_view"));
        idCardNumberEditView = view.findViewById(ResUtil.getResId(getActivity(), "id", "id_card_number_input_view"));
        cancelButton = view.findViewById(ResUtil.getResId(view.getContext(), "id", "real_name_authority_cancel_button"));
        submitButton = view.findViewById(ResUtil.getResId(getActivity(), "id", "real_name_authority_submit_button"));

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // With cancel disabled, the two buttons are the only way out of the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Dismisses first, then notifies; with no listener set the dialog simply closes.
            dismissAllowingStateLoss();
            if (null != eventListener) {
                eventListener.onCancel();
            }
        } else if (v == submitButton) {
            // Text is not trimmed, so a name of only spaces passes the emptiness check and is left
            // to PreCheck.
            final String realName = realNameEditView.getText().toString();
            final String idCardNumber = idCardNumberEditView.getText().toString();
            // Checks run in order: empty name, empty ID, name format, ID format. The first failure
            // shows a toast and returns, so a blank name plus a bad ID shows only the missing-name
            // message.
            if (TextUtils.isEmpty(realName)) {
                Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PreCheck.isRealName(realName)) {
                Toast.makeText(getActivity(), "请输入正确的姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PreCheck.isIdCard(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            // Submitting does not dismiss the dialog; closing it after a valid submit is left to
            // the listener.
            if (null != eventListener) {
                eventListener.onSubmit(realName, idCardNumber);
            }
        }
    }

    @Override
    protected int adjustWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Receives either the validated name and ID number or a cancel signal.
     */
    public interface OnEventListener {
        public void onSubmit(String realName, String idCardNumber);

        public void onCancel();
    }

}
