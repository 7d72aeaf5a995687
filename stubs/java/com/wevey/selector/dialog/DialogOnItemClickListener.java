// Stands in for the wevey selector dialogs (com.wevey.selector.dialog): a small stand-in, not the library.
package com.wevey.selector.dialog;

import android.widget.Button;

public interface DialogOnItemClickListener {
	void onItemClick(Button button, int position);
}
