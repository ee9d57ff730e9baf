/*
 * Chat input bar that puts a text box, a send button, an emoji panel, an image picker and a voice
 * picker from one inflated layout together. Each handler that opens one of the three panels first
 * closes the other two. Touching the text box closes all three. The send button either opens the
 * voice panel or hands the trimmed text to the send listener. setVoiceable stores voice and
 * btnText, and the text watcher reads them to switch the button label between "语音" and btnText as
 * the box empties or fills. Only the two-argument constructor, the one used when inflating from
 * XML, inflates children and wires listeners.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.utils.CommonUtil;

public class InputView extends RelativeLayout {
	/**
	 * Label for the button when text is present in voice mode; it stays empty until setVoiceable
	 * sets it.
	 */
	private String				btnText		= "";
	/**
	 * When true, every text change relabels the button; when false the watcher leaves the label
	 * alone.
	 */
	private boolean				voice		= false;
	private ImageView			iv_face;
	private ImageView			iv_img;
	private FaceView			faceView;
	private VoicePicker			voicePicker;
	private Button				btn_send;
	private EditText			et_content;
	private ImagePicker			imagePicker;
	/**
	 * Optional; every call site checks it for null.
	 */
	private OnExpandListener	onExpandListener;
	private OnSendListener		onSendListener;
	private Activity			act;

	public InputView(Context context) {
		super(context);
	}

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity or this cast throws; act is passed to
		// CommonUtil.setKeyGone.
		act = (Activity) context;
		LayoutInflater.from(act).inflate(R.layout.view_input, this);
		iv_face = (ImageView) findViewById(R.id.view_input_iconface);
		iv_img = (ImageView) findViewById(R.id.view_input_iconimg);
		btn_send = (Button) findViewById(R.id.view_input_send);
		faceView = (FaceView) findViewById(R.id.view_input_face);
		imagePicker = (ImagePicker) findViewById(R.id.view_input_imgpicker);
		voicePicker = (VoicePicker) findViewById(R.id.view_input_voicepicker);
		et_content = (EditText) findViewById(R.id.view_input_content);
		faceView.init(et_content);
		setListener();
	}

	public InputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static interface OnExpandListener {
		public void onExpand(int keyHeight);
	}

	public void setOnExpandListener(OnExpandListener onExpandListener) {
		this.onExpandListener = onExpandListener;
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
		// Forwards the same listener to the voice picker, so recorded clips reach the receiver
		// that gets typed text.
		voicePicker.setOnSendListener(onSendListener);
	}

	/**
	 * 设置发送文字按钮
	 * 
	 * @param voice
	 *            true 显示语音 false 隐藏语音
	 * @param btnText
	 *            新文字
	 */
	public void setVoiceable(boolean voice, String btnText) {
		// The label depends on what is already in the box: for example, setVoiceable(true, "Send")
		// shows "语音" on an empty box and "Send" once it holds text.
		String text = et_content.getText().toString();
		this.btnText = btnText;
		this.voice = voice;
		if (voice && text.length() == 0)
			btn_send.setText("语音");
		else
			btn_send.setText(btnText);
	}

	public void setImageable(boolean image) {
		if (image == false)
			iv_img.setVisibility(GONE);
		else
			iv_img.setVisibility(VISIBLE);
	}

	/**
	 * 设置点击事件
	 */
	private void setListener() {
		iv_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.setKeyGone(act, et_content);
				imagePicker.setVisibility(View.GONE);
				int visibility = faceView.getVisibility();
				if (visibility == View.VISIBLE)
					faceView.setVisibility(View.GONE);
				else
					faceView.setVisibility(View.VISIBLE);
				voicePicker.setVisibility(View.GONE);
				// Panel toggles report 10, while touching the text box reports 500.
				if (onExpandListener != null)
					onExpandListener.onExpand(10);
			}
		});
		iv_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.setKeyGone(act, et_content);
				faceView.setVisibility(View.GONE);
				voicePicker.setVisibility(View.GONE);
				int visibility = imagePicker.getVisibility();
				if (visibility == View.VISIBLE)
					imagePicker.setVisibility(View.GONE);
				else
					imagePicker.setVisibility(View.VISIBLE);
				if (onExpandListener != null)
					onExpandListener.onExpand(10);
			}
		});
		et_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceView.setVisibility(View.GONE);
				imagePicker.setVisibility(View.GONE);
				voicePicker.setVisibility(View.GONE);
				// Returning false leaves the event unconsumed, so the EditText still handles the
				// touch itself.
				if (onExpandListener != null)
					onExpandListener.onExpand(500);
				return false;
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// The label decides the button's role: "语音" only appears in voice mode with a
				// blank box, so the click opens the voice panel instead of sending.
				if (tv.getText().toString().equals("语音")) {
					voicePicker.setVisibility(View.VISIBLE);
					CommonUtil.setKeyGone(act, et_content);
					imagePicker.setVisibility(View.GONE);
					faceView.setVisibility(View.GONE);
					if (onExpandListener != null)
						onExpandListener.onExpand(10);
					return;
				}
				String content = et_content.getText().toString().trim();
				// The box is cleared before the emptiness check, so whitespace-only input is
				// discarded without reaching the listener.
				et_content.setText("");
				if (content.trim().length() == 0)
					return;
				// A send listener must already be set for any non-blank send.
				onSendListener.sendText(content);
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed length decides, so spaces alone keep "语音". Real text also hides the
				// voice panel because the button now sends text.
				if (voice) {
					if (s.toString().trim().length() > 0) {
						btn_send.setText(btnText);
						voicePicker.setVisibility(View.GONE);
					} else {
						btn_send.setText("语音");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 添加文字 */
	public void setText(String text) {
		// Replaces rather than adds to the contents; the text watcher still fires and may relabel
		// the button.
		et_content.setText("");
		et_content.append(text);
	}

	/** 隐藏全部选项,包括键盘 */
	public void goneAll() {
		faceView.setVisibility(View.GONE);
		imagePicker.setVisibility(View.GONE);
		voicePicker.setVisibility(View.GONE);
		CommonUtil.setKeyGone(act, et_content);
	}

	/** 获取是否展开 */
	public boolean checkExpand() {
		// Closes only the first open panel, in the order image, face, voice, and returns true. It
		// returns false when none was open, so the caller can tell whether anything was collapsed.
		if (imagePicker.getVisibility() == View.VISIBLE) {
			imagePicker.setVisibility(View.GONE);
		} else if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
		} else if (voicePicker.getVisibility() == View.VISIBLE) {
			voicePicker.setVisibility(View.GONE);
		} else
			return false;
		return true;
	}
}
