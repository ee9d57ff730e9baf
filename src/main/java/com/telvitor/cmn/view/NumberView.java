/*
 * A numeric stepper made of an EditText between an add button and a delete button, with a text
 * watcher that reports each non-empty edit to an optional OnNumberChangeListener. The buttons only
 * rewrite the text. The watcher then parses that text and notifies the listener, so button presses
 * and typing reach the listener by the same path.
 */
package com.telvitor.cmn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telvitor.cmn.R;

@SuppressLint("NewApi")
public class NumberView extends RelativeLayout {

	private EditText et;
	private RelativeLayout btn_add, btn_del;

	/**
	 * The listener may stay null; the watcher checks for null before calling it.
	 */
	public void setOnChangelistener(
			OnNumberChangeListener onNumberlistener) {
		this.onNumberlistener = onNumberlistener;
	}

	private OnNumberChangeListener onNumberlistener;

	private Context context;

	public NumberView(Context c, AttributeSet attr) {
		super(c, attr);
		context = c;
		View v = LayoutInflater.from(c).inflate(R.layout.view_number, this);
		et = (EditText) v.findViewById(R.id.view_num_et);
		btn_add = (RelativeLayout) v.findViewById(R.id.view_num_add);
		btn_del = (RelativeLayout) v.findViewById(R.id.view_num_del);
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String value = et.getText().toString().trim();
					// An empty field counts as 0, so one press gives 1.
					if (value.length() == 0) {
						et.setText("1");
					} else {
						int i = Integer.parseInt(value);
						// Integer.MAX_VALUE stays as it is instead of wrapping round.
						et.setText("" + (i == Integer.MAX_VALUE ? i : ++i));
					}
				} catch (Exception e) {
					// Parsing fails on non-numeric or out-of-range text, so the field is pinned to
					// Integer.MAX_VALUE.
					et.setText("" + Integer.MAX_VALUE);
				}
			}
		});
		btn_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String value = et.getText().toString().trim();
					int i = Integer.parseInt(value);
					// Values at or below 2 are raised to 2 before the decrement, so the result is
					// never below 1: 5 becomes 4, while 2, 0 and -3 all become 1.
					if (i <= 2) {
						i = 2;
					}
					et.setText("" + (--i));
				} catch (Exception e) {
					// Empty or unparseable text becomes 0, which the watcher then reports as 0.
					et.setText("0");
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String v = arg0.toString().trim();
				// The value defaults to 1, but the listener is only called when the trimmed text
				// is non-empty, so clearing the field reports nothing.
				int value = 1;
				if (v.length() != 0) {
					try {
						value = Integer.parseInt(v);
						if (value > Integer.MAX_VALUE) {
							value = Integer.MAX_VALUE;
							et.setText("" + Integer.MAX_VALUE);
						}
					} catch (Exception e) {
						// Writing "1" here runs this method again with "1", and the current call
						// also goes on to report its default of 1.
						et.setText("1");
					}
					if (onNumberlistener != null) {
						onNumberlistener.OnChange(NumberView.this, value);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable et) {

			}
		});
	}

	public interface OnNumberChangeListener {
		public void OnChange(View view, int value);
	}

	/**
	 * Negative values become 1 and zero is kept. The new text reaches the listener through the
	 * watcher.
	 */
	public void setValue(int value) {
		if (value < 0) {
			value = 1;
		}
		et.setText(value + "");
	}
}
