// Stands in for the jialin chat views (com.jialin.chat.MessageInputToolBox): a small stand-in, not the library.
// An input bar: the send button hands the text to OnOperationListener.send and clears it. No face or
// function panels.
package com.jialin.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class MessageInputToolBox extends RelativeLayout {
	private final EditText editText;
	private OnOperationListener listener;

	public MessageInputToolBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.message_input_tool_box, this);
		editText = (EditText) findViewById(R.id.messageEditText);
		findViewById(R.id.messageSendButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (listener != null) listener.send(text);
				editText.setText("");
			}
		});
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.listener = listener;
	}

	/** Hides the soft keyboard. */
	public void hide() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
