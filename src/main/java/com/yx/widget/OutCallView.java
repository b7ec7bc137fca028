/*
 * Builds the outgoing-call screen by inflating a named layout and resolving its children by
 * resource name. It has no answer button, and it adds a dial plate together with a switch that
 * toggles it. Hang-up, mute and speaker taps are sent to InCallUICallBack. The mute, speaker and
 * dial-switch buttons each keep an on/off state in their view tag, flipping the icon and the tag
 * on every tap. Those three handlers catch and print any exception, while the hang-up handler does
 * not. Key presses on the plate reach callers through setOnKeyListener.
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

import com.yx.widget.dialplate.USDKDialPlate;
import com.yx.widget.dialplate.USDKDialPlateOnKeyListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.ResourceUtils;

/**
 * 外呼界面视图
 */
@SuppressLint("NewApi")
public class OutCallView extends RelativeLayout {
    /**
     * Log tag shared with the call client, so CRM errors appear under the same tag.
     */
    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Builds the whole view tree at once, so the setters can be called right after construction.
     */
    public OutCallView(Context context) {
        super(context);
        initInCallView(context);
    }

    /**
     * Context given to initInCallView; every later drawable and string lookup by name goes through
     * it.
     */
    private Context context;

    // 呼叫状态布局的
    private CircleImageView iv_incall_head = null;
    private LinearLayout layout_incall_mute = null;
    private LinearLayout layout_incall_hangup = null;
    /**
     * Hang-up label; initInCallView sets it once to the hang-up text, and no method in this class
     * changes it.
     */
    private TextView handupTextView = null;
    private LinearLayout layout_incall_speaker = null;
    private ImageView iv_incall_mute = null;
    private ImageView iv_incall_speaker = null;
    private TextView tv_incall_name = null;
    /**
     * One status line shared by setInCallTime, setAnswerState, setCallMessage and
     * setVisibleNetState; the last call decides its text.
     */
    private TextView tv_incall_time_state = null;
    private View layout_net_error = null;
    /**
     * Read by the listeners at click time, so it must be set through setCallBack before the user
     * taps.
     */
    private InCallUICallBack callBack;

    // 是否开启无网络显示
    private boolean visibleNetState;
    /**
     * Tag values for the mute, speaker and dial-plate switch buttons: 1 means off with the normal
     * icon, and 0 means on with the selected icon.
     */
    private static int TAG_PRESSED = 0;
    private static int TAG_NORMAL = 1;
    private View contentView = null;
    //CRM
    private View crm;
    /**
     * Text inside the CRM panel; it is found within crm rather than contentView.
     */
    private TextView tvCrmData;
    //拨号盘
    private USDKDialPlate dialPlate;
    /**
     * Button that toggles the dial plate; its tag tracks which icon it currently shows.
     */
    private ImageView dialPlateSwitch = null;


    /**
     * Each lookup below searches contentView, so inflation comes first; calling this again builds
     * a fresh tree and repoints every field at it.
     */
    public void initInCallView(Context context) {
        this.context = context;
        contentView = ResourceUtils.inflateLayout(context,
                "uxin_call_sdk_activity_out_call");
        iv_incall_head = (CircleImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_head", contentView);

        tv_incall_name = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_tv_incall_name", contentView);

        tv_incall_time_state = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_tv_incall_time_state", contentView);

        layout_incall_mute = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_mute", contentView);

        layout_incall_hangup = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_hangup", contentView);

        layout_incall_speaker = (LinearLayout) ResourceUtils.findViewByName(
                context, "uxin_call_sdk_layout_incall_speaker", contentView);

        iv_incall_mute = (ImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_mute", contentView);

        iv_incall_speaker = (ImageView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_iv_incall_speaker", contentView);

        //CRM显示
        crm = ResourceUtils.findViewByName(context, "uxin_call_sdk_call_layout_crm", contentView);
        // Looked up inside crm, so crm has to be resolved first.
        tvCrmData = (TextView) ResourceUtils.findViewByName(context,"uxin_call_sdk_call_crmInfo",crm);
        // INVISIBLE, unlike GONE, keeps the panel's space reserved until showCrm makes it visible.
        crm.setVisibility(INVISIBLE);

        //拨号盘
        dialPlateSwitch= (ImageView) ResourceUtils.findViewByName(context,"uxin_call_sdk_call_callout_dialplate_switch",contentView);
        dialPlate = (USDKDialPlate) ResourceUtils.findViewByName(context,"uxin_call_sdk_call_layout_dialplate",contentView);
        // The plate starts hidden and is initialised here, before setupListener wires up the
        // switch that toggles it.
        dialPlate.setVisibility(INVISIBLE);
        dialPlate.init(context);
        layout_net_error = ResourceUtils.findViewByName(context,
                "uxin_call_sdk_layout_net_change_error", contentView);

        handupTextView = (TextView) ResourceUtils.findViewByName(context,
                "uxin_call_sdk_refuse_textview", contentView);

        String hintText = ResourceUtils.getStringValue(context,
                "uxin_call_sdk_btn_text_hangup");
        // Outgoing calls start directly with the hang-up text.
        handupTextView.setText(hintText);

        // 设置免提、静音和拨号盘开关的初始状态
        layout_incall_speaker.setTag(TAG_NORMAL);
        layout_incall_mute.setTag(TAG_NORMAL);
        // All three toggles need an Integer tag before the first click, because the listeners
        // unbox getTag().
        dialPlateSwitch.setTag(TAG_NORMAL);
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
            tvCrmData.setText(Html.fromHtml(pCrmData));
        } catch (Exception e) {
            Logger.error(TAG,"CRM 显示CRM错误 e="+e.getLocalizedMessage());
        }
    }

    /**
     * Has no effect, because this layout has no answer button to hide.
     */
    public void setRingMode() {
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
     * 说明：初始化监听事件
     */
    private void setupListener() {
        // 拨号盘隐藏和显示的触发事件
         dialPlateSwitch.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The plate is toggled before the tag is touched, so it still switches if the tag
                 // handling below throws.
                 dialPlate.switchShow();
                 try {
                     // Tag 1 sets the "_s" icon and stores 0, while 0 or any other value sets the
                     // "_n" icon and stores 1; the icon follows the tag, not the plate's own
                     // visibility.
                     int tag = (Integer) dialPlateSwitch.getTag();
                     if (TAG_NORMAL == tag) {
                         dialPlateSwitch.setBackgroundResource(ResourceUtils.getDrawableId(context,"uxin_call_sdk_dial_callout_dialplate_s"));
                         dialPlateSwitch.setTag(TAG_PRESSED);
                     }else{
                         dialPlateSwitch.setBackgroundResource(ResourceUtils.getDrawableId(context,"uxin_call_sdk_dial_callout_dialplate_n"));
                         dialPlateSwitch.setTag(TAG_NORMAL);
                     }
                 } catch (Exception e) {
                     // Errors such as a missing tag are printed and swallowed, so a tap never
                     // passes an exception on.
                     e.printStackTrace();
                 }
             }
         });

        layout_incall_hangup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler has no try/catch, so an exception from callBack, or a null
                // callBack, propagates out of the click.
                callBack.hangup();
            }
        });

        layout_incall_mute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches everything, including an unset callback; by the time the exception is
                // printed, the icon and tag have already flipped.
                try {
                    int tag = (Integer) layout_incall_mute.getTag();
                    // Example: tag 1 gives the selected icon, stores 0 and calls mute(true); the
                    // next tap sees 0, restores the normal icon, stores 1 and calls mute(false).
                    if (TAG_NORMAL == tag) {
                        iv_incall_mute
                                .setBackgroundResource(ResourceUtils.getDrawableId(
                                        context,
                                        "uxin_call_sdk_incall_btn_mute_sel"));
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layout_incall_speaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same toggle as mute, keyed on the speaker layout's tag: 1 turns the speaker
                    // on and stores 0, and any other value turns it off and stores 1.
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
                } catch (Exception e) {
                    e.printStackTrace();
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
        // Tags are stored without touching the icons; any value other than 1 is treated as pressed
        // on the next click.
        layout_incall_mute.setTag(muteTag);
        layout_incall_speaker.setTag(speakerTag);

    }

    /**
     * 接听后的布局：显示静音和免提按钮
     */
    public void changeAnswerLayout() {
        // There is no answer button to hide; this only reveals mute and speaker and centres the
        // hang-up button's children.
        layout_incall_mute.setVisibility(View.VISIBLE);
        layout_incall_speaker.setVisibility(View.VISIBLE);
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
     * Resets the icon to normal but stores the given tag unchanged; with 0, the icon shows off,
     * and the next tap takes the else branch, storing 1 and calling speaker(false).
     */
    public void setSpeakerImagePlugIn(int tag) {
        iv_incall_speaker.setBackgroundResource(ResourceUtils.getDrawableId(context,
                "uxin_call_sdk_incall_btn_speaker_nor"));
        // 设置tag
        layout_incall_speaker.setTag(tag);
    }


    public void setInCallTime(String time) {
        // Overwrites whatever message the shared status line held.
        tv_incall_time_state.setText(time);
    }


    public void setVisibleNetState(boolean isNet) {
        // true writes the connecting hint to the status line, where the incoming view clears it
        // instead; false only stores the flag.
        visibleNetState = isNet;
        if (visibleNetState) {
            String hintText = ResourceUtils.getStringValue(context,
                    "uxin_call_sdk_incall_connecting");
            tv_incall_time_state.setText(hintText);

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
        // Returns the status line's current text, which may be the connecting hint or a message
        // rather than a time.
        return tv_incall_time_state.getText().toString();
    }

    /**
     * 根据挂断类型，返回对应的string文件中的提示。
     */
    public String getEndCallTip(int endCallTag) {

        // Example: 3 returns the callee-hangup string, while 7, -1 or any other unlisted value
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
     * 显示状态栏并设置为正在连接的提示
     */
    public void setAnswerState() {
        // Nothing in this class calls it; it shows the line and writes the connecting hint, where
        // the incoming view clears it instead.
        tv_incall_time_state.setVisibility(View.VISIBLE);
        String connectingHint = ResourceUtils.getStringValue(context,
                "uxin_call_sdk_incall_connecting");
        tv_incall_time_state.setText(connectingHint);
    }

    public void setCallMessage(String recordMessage) {
        // Makes the line visible first, since setInCallTimeState may have hidden it.
        tv_incall_time_state.setVisibility(View.VISIBLE);
        tv_incall_time_state.setText(recordMessage);
    }

    /**
     * 设置挂断按钮为灰色的。
     */
    public void changeButtonWithGray() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Only the hang-up button exists to dim; a duration of 0 jumps alpha straight to 0.3, and
        // the button stays clickable.
        ObjectAnimator animHandUp = ObjectAnimator.ofFloat(
                layout_incall_hangup, "alpha", 1.0f, 0.3f);
        animHandUp.setDuration(0);
        animatorSet.play(animHandUp);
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

    /**
     * 设置拨号盘回调
     */
    public void setOnKeyListener(USDKDialPlateOnKeyListener listener){
        // Overloads View.setOnKeyListener by parameter type rather than overriding it, so the
        // listener goes to the dial plate and this layout's own key handling is unchanged; it is
        // skipped when dialPlate is null.
        if (dialPlate!=null) {
            dialPlate.setOnKeyListener(listener);
        }
    }
}
