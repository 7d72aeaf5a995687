// Stands in for RichText (com.zzhoujay.richtext.RichText): a small stand-in, not the library.
// Renders the HTML with android.text.Html (images are not loaded).
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class RichText {
	private final String html;

	private RichText(String html) {
		this.html = html;
	}

	public static RichText fromHtml(String html) {
		return new RichText(html);
	}

	public void into(TextView textView) {
		textView.setText(Html.fromHtml(html == null ? "" : html));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
