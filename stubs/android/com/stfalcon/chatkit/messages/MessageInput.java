// Stand-in for ChatKit (not served here): a text field with an attachment button and a send
// button. Send hands the text to the InputListener and clears the field when it returns true.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    private final EditText input;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The attach button always shows here; ChatKit hides it unless the layout asks for it.
        Button attach = new Button(context);
        attach.setText("Attach");
        attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) attachmentsListener.onAddAttachments();
            }
        });
        addView(attach);
        input = new EditText(context);
        input.setHint("Enter a message");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Start fires on text entered at the very beginning and stop only once the field
                // is empty; ChatKit reports stop after a pause in typing instead.
                if (typingListener != null && s.length() > 0 && before == 0 && start == 0) typingListener.onStartTyping();
                if (typingListener != null && s.length() == 0) typingListener.onStopTyping();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && input.getText().length() > 0 && inputListener.onSubmit(input.getText())) {
                    input.setText("");
                }
            }
        });
        addView(send);
    }

    public EditText getInputEditText() {
        return input;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }
}
