/*
 * Fetches the other party's display info for the call screen and shows it. loadTalkUserInfo reads
 * the app id from UserSession and asks TalkUserInfoBean.getUserInfo for the bean, which it keeps
 * in talkUserInfo. On the activity's UI thread it then sets the nickname from HTML and loads the
 * avatar into the head view. A failed lookup is only logged and leaves both views as they were.
 */
package com.yx.common.biz;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yx.common.account.UserSession;
import com.yx.common.bean.TalkUserInfoBean;
import com.yx.common.imageloader.USDKImageloaderManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ResourceUtils;

import static com.yx.ytx.call.client.USDKCallClient.TAG_USDK;

/**
 * 通话页面获取对方信息
 */
public class TalkUserInfoLoader {

    public static final int TYPE_SINGLE = 0;

    public static final int TYPE_GROUP = 1;

    /** 对方信息的bean */
    public TalkUserInfoBean talkUserInfo;

    public void loadTalkUserInfo(final Activity activity, int type, String callerE164, String callerNumber, final ImageView talkTxHead, final TextView txNickName) {
        String ssAppId = UserSession.getInstance().getAppId(activity);
        // 获取用户信息
        TalkUserInfoBean.getUserInfo(activity, type, ssAppId, callerNumber, callerE164, new TalkUserInfoBean.USDKTalkUserInfoCallback() {
            @Override
            public void onSuccess(final TalkUserInfoBean bean) {
                // talkUserInfo is set on the thread that delivers the result, before the UI update
                // is posted, and it keeps its previous value when a lookup fails.
                talkUserInfo = bean;
                // View updates are posted with runOnUiThread because the result may arrive off the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 名字
                            String showText = bean.data.showText;
                            // An empty showText keeps whatever text the view already had.
                            // Non-empty text is parsed as HTML, so markup in it is rendered.
                            if (!TextUtils.isEmpty(showText)) {
                                txNickName.setText(Html.fromHtml(showText));
                            }
                            // 头像
                            String avatarUrl = bean.data.avatarUrl;
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                try{
                                    // The default head drawable is looked up by resource name and
                                    // passed with the url to the image loader. A failure here is
                                    // printed and does not undo the nickname already set.
                                    int drawable = ResourceUtils.getDrawableId(UserSession.getInstance().getContext(), "uxin_call_sdk_in_call_iv_head_default");
                                    USDKImageloaderManager.loadBitmap(avatarUrl, talkTxHead, drawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            // Catches failures such as a null data field on the bean, so a bad
                            // response does not crash the UI thread.
                            Logger.error(TAG_USDK, "Exception=" + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailed(Object object) {
                Logger.info(TAG_USDK, "object=" + object);
            }
        });

    }


}
