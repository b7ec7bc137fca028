/*
 * Builds the incoming-call screen by inflating a named layout resource and looking up each child
 * view by resource name, then turns button taps into InCallUICallBack calls. The mute and speaker
 * buttons keep their on/off state in their layout's view tag, and each click flips the icon and
 * the tag before notifying the callback. Callers drive the rest through setters. setRingMode,
 * initLayout and changeAnswerLayout decide which buttons show. The single status line is shared by
 * the timer, tip and message setters, so the last one called decides its text. setCallBack has to
 * run before the first tap.
 */
package com.yx.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.ResourceUtils;

@SuppressLint("NewApi")
public class InCallView extends RelativeLayout {
    /**
     * Log tag shared with the call client, so errors from this view appear under the same tag.
     */
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Context given to initInCallView; every later drawable and string lookup by name goes through
     * it.
     */
    private Context context;

    /**
     * Builds the whole view tree at once, so the setters can be called right after construction.
     */
    public InCallView(Context context) {
        super(context);
        initInCallView(context);
    }

    // 呼叫状态布局的
    private TextView callHeadTips ;
    private CircleImageView iv_incall_head = null;
    private LinearLayout layout_incall_mute = null;
    private LinearLayout layout_incall_hangup = null;
    /**
     * Label under the hang-up button; it starts with the refuse text until setHangupTextViewInfo
     * replaces it.
     */
    private TextView handupTextView = null;
    private LinearLayout layout_incall_answer = null;
    private LinearLayout layout_incall_speaker = null;
    private ImageView iv_incall_mute = null;
    private ImageView iv_incall_speaker = null;
    private TextView tv_incall_name = null;
    /**
     * One status line shared by setInCallTime, setHangUpTip, setAnswerState, setCallMessage and
     * setVisibleNetState; whichever runs last decides its text.
     */
    private TextView tv_incall_time_state = null;
    /**
     * Network-error banner; it is shown only when setNetErrorLayout receives 0.
     */
    private View layout_net_error = null;
    /**
     * Read by every button listener at click time without a null check, so it must be set through
     * setCallBack before the user taps.
     */
    private InCallUICallBack callBack;

    // 是否开启无网络显示
    private boolean visibleNetState;
    /**
     * Values stored as view tags on the toggle buttons: 1 means off with the normal icon, and 0
     * means on with the selected icon.
     */
    private static int TAG_PRESSED = 0;
    private static int TAG_NORMAL = 1;
    /**
     * Root of the inflated layout; callers obtain it through getContentView.
     */
    private View contentView = null;
    //CRM
    private View crm;
    /**
     * Text inside the CRM panel; it is found within crm rather than contentView.
     */
    private TextView tvCrmData;

    /**
     * Every lookup below searches contentView, so inflation has to come first; calling this again
     * builds a fresh tree and repoints every field at it.
     */
    public void initInCallView(Context context) {
        this.context = context;
        contentView = ResourceUtils.inflateLayout(context,
                "uxin_call_sdk_activity_in_call");

        callHeadTips = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_tv_incall_tips", contentView);

        iv_incall_head = (CircleImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_head", contentView);

        tv_incall_name = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_tv_incall_name", contentView);

        tv_incall_time_state = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_tv_incall_time_state", contentView);
        // Starts the status line empty, so no leftover text shows before the timer or a tip sets
        // it.
        tv_incall_time_state.setText("");

        layout_incall_mute = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_mute", contentView);

        layout_incall_hangup = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_hangup", contentView);

        layout_incall_answer = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_answer", contentView);

        layout_incall_speaker = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_speaker", contentView);

        iv_incall_mute = (ImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_mute", contentView);

        iv_incall_speaker = (ImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_speaker", contentView);

        layout_net_error = ResourceUtils.findViewByName(context,
                "uxin_call_sdk_layout_net_change_error", contentView);

        handupTextView = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_refuse_textview", contentView);

        String hintText = ResourceUtils.getStringValue(context,
                "uxin_call_sdk_btn_text_refuse");
        // The hang-up button begins with the refuse text; setHangupTextViewInfo later switches it
        // to the hang-up text.
        handupTextView.setText(hintText);

        // 客户信息
        crm = ResourceUtils.findViewByName(context, "uxin_call_sdk_call_layout_crm", contentView);
        // Looked up inside crm, so crm has to be resolved first.
        tvCrmData = (TextView) ResourceUtils.findViewByName(context,"uxin_call_sdk_call_crmInfo",crm);
        // GONE, so the panel takes no space until showCrm makes it visible.
        crm.setVisibility(GONE);

        // 设置免提和静音按钮的初始状态
        layout_incall_speaker.setTag(TAG_NORMAL);
        // Tags must hold an Integer before any click, because the listeners unbox getTag(); a
        // missing tag would throw NullPointerException on the first tap.
        layout_incall_mute.setTag(TAG_NORMAL);

        // Listeners are attached last, after every field they read has been assigned.
        setupListener();
    }

    /**
     * 显示CRM客户信息
     */
    public void showCrm(String pCrmData){
        // Any exception thrown while showing the panel or parsing the HTML is logged and
        // swallowed, so the panel can end up visible while still holding its previous text.
        try {
            crm.setVisibility(VISIBLE);
            // Html.fromHtml renders markup such as bold tags as styled text instead of showing the
            // tags literally.
            tvCrmData.setText(Html.fromHtml(pCrmData));
        } catch (Exception e) {
            Logger.error(TAG,"CRM 显示CRM错误 e="+e.getLocalizedMessage());
        }
    }

    /**
     * 设置顶部提示信息
     */
    public void setHeadHintMessage(String message) {
        callHeadTips.setText(message);
    }

    /**
     * 隐藏接听按钮
     */
    public void setRingMode() {
        // Hides the answer button; mute and speaker visibility are left to initLayout and
        // changeAnswerLayout.
        layout_incall_answer.setVisibility(View.GONE);
    }

    /**
     * @return the contentView
     */
    public View getContentView() {
        // Both branches return the same reference, which is null only when inflation produced
        // null.
        if (contentView == null) {
            return null;
        } else {
            return contentView;
        }
    }

    /**
     * @param callBack
     *            the callBack to set
     */
    public void setCallBack(InCallUICallBack callBack) {
        // Replaces any earlier callback; the listeners read this field at each click, so later
        // taps go to the new one.
        this.callBack = callBack;
    }

    /**
     说明：初始化监听事件
     */
    private void setupListener() {
        layout_incall_answer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status line is made visible and cleared before the callback runs, so
                // anything the callback writes to it is not wiped afterwards.
                setAnswerState();
                callBack.answer();
            }
        });

        layout_incall_hangup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up keeps no local state and only notifies the callback.
                callBack.hangup();
            }
        });

        layout_incall_mute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag set in initInCallView or initLayout; any value other than
                // TAG_NORMAL is handled as pressed.
                int tag = (Integer) layout_incall_mute.getTag();
                // Example: tag 1 gives the selected icon, stores tag 0 and calls mute(true); the
                // next tap sees 0, restores the normal icon, stores 1 and calls mute(false).
                if (TAG_NORMAL == tag) {
                    iv_incall_mute
                            .setBackgroundResource(ResourceUtils.getDrawableId(
                                    context,
                                    "uxin_call_sdk_incall_btn_mute_sel"));
                    // The tag is flipped before the callback is notified, so the icon and tag
                    // already agree if the callback throws.
                    layout_incall_mute.setTag(TAG_PRESSED);
                    callBack.mute(true);
                } else {
                    iv_incall_mute
                            .setBackgroundResource(ResourceUtils.getDrawableId(
                                    context,
                                    "uxin_call_sdk_incall_btn_mute_nor"));
                    layout_incall_mute.setTag(TAG_NORMAL);
                    callBack.mute(false);
                }
            }
        });

        layout_incall_speaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as mute, keyed on the speaker layout's tag: 1 turns the speaker on
                // and stores 0, and any other value turns it off and stores 1.
                int tag = (Integer) layout_incall_speaker.getTag();
                if (TAG_NORMAL == tag) {
                    iv_incall_speaker
                            .setBackgroundResource(ResourceUtils.getDrawableId(
                                    context,
                                    "uxin_call_sdk_incall_btn_speaker_sel"));
                    layout_incall_speaker.setTag(TAG_PRESSED);
                    callBack.speaker(true);
                } else {
                    iv_incall_speaker
                            .setBackgroundResource(ResourceUtils.getDrawableId(
                                    context,
                                    "uxin_call_sdk_incall_btn_speaker_nor"));
                    layout_incall_speaker.setTag(TAG_NORMAL);
                    callBack.speaker(false);

                }
            }
        });
    }

    /**
     * 设置用户名字
     */
    public void setUserName(String name) {
        tv_incall_name.setText(name);
    }

    public String getUserName() {
        // Reads back the displayed text, so it returns whatever setUserName or a direct edit
        // through getNameView left there last.
        return tv_incall_name.getText().toString();
    }

    public void setUserHead(Bitmap bitmap) {
        iv_incall_head.setImageBitmap(bitmap);
    }

    /**
     * 隐藏静音和免提按钮，并初始化它们的tag
     */
    public void initLayout(int muteTag, int speakerTag) {
        // Both buttons stay hidden until changeAnswerLayout shows them.
        layout_incall_mute.setVisibility(View.GONE);
        layout_incall_speaker.setVisibility(View.GONE);
        // Tags are stored as given without touching the icons; pass 1 or 0, because any other
        // number is treated as pressed on the next click.
        layout_incall_mute.setTag(muteTag);
        layout_incall_speaker.setTag(speakerTag);

    }

    /**
     * 接听后的布局：隐藏接听按钮，显示静音和免提按钮
     */
    public void changeAnswerLayout() {
        // Hides the answer button and reveals the mute and speaker buttons that initLayout hid.
        layout_incall_answer.setVisibility(View.GONE);
        layout_incall_mute.setVisibility(View.VISIBLE);
        layout_incall_speaker.setVisibility(View.VISIBLE);
        // setGravity on this LinearLayout centres its children, the hang-up icon and its label.
        layout_incall_hangup.setGravity(Gravity.CENTER);
    }

    /**
     * 设置无网络呼叫UI 部分，0 为显示
     */
    public void setNetErrorLayout(int errorFlag) {
        // Only 0 shows the banner; any other value, such as 1 or -1, hides it.
        if (errorFlag == 0) {
            layout_net_error.setVisibility(View.VISIBLE);
        } else {
            layout_net_error.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the speaker background to normal but stores whatever tag is passed, so image and tag can
     * disagree if the tag is TAG_PRESSED.
     */
    public void setSpeakerImagePlugIn(int tag) {
        iv_incall_speaker.setBackgroundResource(ResourceUtils.getDrawableId(context,
                "uxin_call_sdk_incall_btn_speaker_nor"));
        // 设置tag
        layout_incall_speaker.setTag(tag);
    }

    /**
     * 设置挂断按钮的文字
     */
    public void setHangupTextViewInfo() {
        // Switches the label from the refuse text set in initInCallView to the hang-up text.
        String hintText = ResourceUtils.getStringValue(context,
                "uxin_call_sdk_btn_text_hangup");
        handupTextView.setText(hintText);
    }

    public void setInCallTime(String time) {
        // Overwrites whatever tip or message the shared status line held.
        tv_incall_time_state.setText(time);
    }

    /**
     * isTip 为 true 时显示 invalidTip
     */
    public void setHangUpTip(String invalidTip, boolean isTip) {
        // When isTip is false, the status line keeps its current text.
        if (isTip) {
            tv_incall_time_state.setText(invalidTip);
        }
    }

    public void setVisibleNetState(boolean isNet) {
        // The flag is only reported back by getVisibleNetState; true also clears the status line,
        // and false leaves it untouched.
        visibleNetState = isNet;
        if (visibleNetState) {
            tv_incall_time_state.setText("");
        }
    }

    public boolean getVisibleNetState() {
        return visibleNetState;
    }

    public void setInCallTimeState(int isTimeSteate) {
        // Only 1 shows the status line; 0 and every other value hide it.
        if (isTimeSteate == 1) {
            tv_incall_time_state.setVisibility(View.VISIBLE);
        } else {
            tv_incall_time_state.setVisibility(View.GONE);
        }
    }

    public String getInCallTime() {
        // Returns the status line's current text, which may be a tip or a message rather than a
        // time.
        return tv_incall_time_state.getText().toString();
    }

    /**
     * 根据挂断类型，返回对应的string文件中的提示。
     */
    public String getEndCallTip(int endCallTag) {

        // Example: 2 returns the callee-cancel string, while 5, -1 or any other unlisted value
        // falls to default and returns the network-error string.
        switch (endCallTag) {
            case 0:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_caller_cancel");
            case 1:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_caller_hangup");
            case 2:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_callee_cancel");
            case 3:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_callee_hangup");
            case 4:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_hangup_other");
            default:
                return ResourceUtils.getStringValue(context,
                        "uxin_call_sdk_incall_net_error_hangup");
        }
    }

    /**
     * The answer listener calls this before callBack.answer, leaving the status line visible and
     * empty.
     */
    public void setAnswerState() {
        tv_incall_time_state.setVisibility(View.VISIBLE);
        tv_incall_time_state.setText("");
    }

    public void setCallMessage(String recordMessage) {
        // Makes the line visible first, since setInCallTimeState may have hidden it.
        tv_incall_time_state.setVisibility(View.VISIBLE);
        tv_incall_time_state.setText(recordMessage);
    }

    /**
     * 设置接听和挂断按钮为灰色的。
     */
    public void changeButtonWithGray() {
        AnimatorSet animatorSet = new AnimatorSet();
        // A duration of 0 makes alpha jump from 1.0 to 0.3 at once; this only dims the buttons,
        // and their click listeners stay active.
        ObjectAnimator animAnswer = ObjectAnimator.ofFloat(layout_incall_answer, "alpha", 1.0f, 0.3f);
        animAnswer.setDuration(0);
        ObjectAnimator animHandUp = ObjectAnimator.ofFloat(layout_incall_hangup, "alpha", 1.0f, 0.3f);
        animHandUp.setDuration(0);
        // play().with() starts both animators together within one set.
        animatorSet.play(animHandUp).with(animAnswer);
        animatorSet.start();
    }

    public String getUserDefaultLocation() {
        // Reads the unknown-location string from resources on every call; nothing is cached.
        String defaultLocation = ResourceUtils.getStringValue(context,
                "uxin_call_sdk_incall_no_unknown");
        return defaultLocation;
    }

    public ImageView getHeadView() {
        // Exposes the head image so callers can load into it directly instead of using
        // setUserHead.
        return iv_incall_head;
    }

    public TextView getNameView() {
        // Direct access to the name view; text set through it is what getUserName returns.
        return tv_incall_name;
    }

}
