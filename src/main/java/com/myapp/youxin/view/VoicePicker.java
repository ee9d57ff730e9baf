/*
 * Push-to-talk voice panel. Pressing the start area records through VoiceUtil, releasing stops it,
 * and a take over one second shows its length and reveals the send and cancel buttons. The field
 * second holds the state: 0 means nothing is held, so touches record, while above 0 a press plays
 * the held clip. Cancel and send both release the clip and return second to 0. Send also passes
 * voice.encode() and the length to the OnSendListener. Only the two-argument constructor inflates
 * and wires the view.
 */
package com.myapp.youxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.utils.VoiceUtil;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.utils.ToastUtil;

public class VoicePicker extends RelativeLayout {
	private RelativeLayout			lay_cancel, lay_send, lay_start;
	private LinearLayout			lay_parent;
	private float					startX;
	private long					start;
	private ImageView				iv;
	private TextView				tv;
	private int					second	= 0;
	private VoiceUtil				voice	= new VoiceUtil();
	private Context				context;
	private OnSendListener			onSendListener;

	public VoicePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VoicePicker(Context context) {
		super(context);
	}

	public VoicePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_voice_picker, this);
		initView();
		lay_start.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent evt) {
				int action = evt.getAction();
				// With a clip held, only ACTION_DOWN acts: the player is released first, then
				// playback restarts from the beginning.
				if (second > 0) {
					if (evt.getAction() == MotionEvent.ACTION_DOWN) {
						voice.relase();
						voice.play(context);
					}
				} else {
					// When FileCache.getSDPath() returns an empty string, no recording starts and
					// a toast is shown instead.
					if (FileCache.getSDPath().equals("")) {
						Toast.makeText(context, "请插入SD卡!", Toast.LENGTH_SHORT).show();
					} else {
						if (action == MotionEvent.ACTION_DOWN) {
							// The press position is kept so the release can detect a right slide.
							startX = evt.getX();
							tv.setText("正在录音");
							start = System.currentTimeMillis();
							voice.start();
						} else if (action == MotionEvent.ACTION_UP) {
							try {
								voice.stop();
							} catch (Exception e) {
								// A recording that fails to stop is broken, so nothing is offered to send.
								tv.setText("按住讲话  右滑取消");
								return false;
							}
							// A slide of more than 10 pixels to the right between press and
							// release discards the take and leaves second at 0.
							if ((evt.getX() - startX) > 10) {
								tv.setText("按住讲话  右滑取消");
							} else {
								long time = System.currentTimeMillis() - start;
								if (time > 1000) {
									// Whole seconds, truncated: 2700 ms gives 2. A take of 1000 ms
									// or less sets nothing, so no send row appears.
									second = (int) time / 1000;
									tv.setText(second + "''");
									lay_parent.setVisibility(View.VISIBLE);
									iv.setImageResource(R.drawable.mic_play);
								}
							}
						}
					}
				}
				return false;
			}
		});
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.voicePicker_icon);
		tv = (TextView) findViewById(R.id.voicePicker_state);
		lay_parent = (LinearLayout) findViewById(R.id.voicePicker_send_parent);
		lay_send = (RelativeLayout) findViewById(R.id.voicePicker_send);
		lay_cancel = (RelativeLayout) findViewById(R.id.voicePicker_cancel);
		lay_start = (RelativeLayout) findViewById(R.id.voicePicker_start);
		lay_parent.setVisibility(View.GONE);
		// 绑定取消按钮
		lay_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns the panel to its idle state, so the next press records again.
				voice.relase();
				lay_parent.setVisibility(View.GONE);
				tv.setText("按住讲话  右滑取消");
				iv.setImageResource(R.drawable.ic_mic);
				second = 0;
			}
		});
		// 绑定发送按钮
		lay_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				voice.relase();
				tv.setText("按住讲话  右滑取消");
				iv.setImageResource(R.drawable.ic_mic);
				lay_parent.setVisibility(View.GONE);
				if (second <= 0)
					ToastUtil.show(context, "录音时间不足!");
				else {
					// Needs a listener set beforehand, normally forwarded by
					// InputView.setOnSendListener; the length goes as a string of whole seconds.
					onSendListener.sendVoice(voice.encode(), second + "");
					second = 0;
				}
			}
		});
	}
}
