// Stands in for the jialin chat views (com.jialin.chat.OnOperationListener): a small stand-in, not the library.
package com.jialin.chat;

public interface OnOperationListener {
	void send(String content);

	void selectedFace(String content);

	void selectedFuncation(int index);
}
