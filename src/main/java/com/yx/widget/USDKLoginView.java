/*
 * Builds a phone-number login screen entirely in code and exposes its input fields, buttons and
 * countdown label to the caller. Each constructor runs initView, which creates a RelativeLayout
 * tree: a dark header, a hint line, a white card with the phone and code rows, an orange login
 * button, a notice and a bottom caption. The tree is held in mainLayout and handed out through
 * getContentView rather than attached to this View, so callers must place that returned view
 * themselves. The getters and setters then read the entered digits and swap the code link's text.
 */
package com.yx.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx.ytx.call.utils.ViewUtils;
import com.yx.ytx.call.utils.ResourceUtils;

@SuppressLint("NewApi") public class USDKLoginView extends View {
	/**
	 * IDs let later siblings anchor themselves with RelativeLayout.BELOW; each of the five must
	 * stay distinct within mainLayout or the vertical chain breaks.
	 */
	private static final int HEAD_CONTAINER_ID = 2097408;
	private static final int HINT_TITLE_ID = 2097424;
	private static final int CONTENT_CONTAINER_ID = 2097664;
	private static final int CONTENT_BUTTON_ID = 2097920;
	private static final int HINT_BOTTOM_ID = 2097936;

	private static final String COLOR_PAGE_BG = "#F3F3F3"; // 整体背景颜色
	private static final String COLOR_HEAD_BG = "#212121"; 	// 标题背景
	private static final String COLOR_BOTTOM_TEXT_BG = "#999999"; 		// 底部固定信息文字颜色
	
	private static final String COLOR_DIVIDER_LINE_COLOR = "#EDEDED"; 		// 分割线颜色
	private static final String COLOR_HINT_TEXT_COLOR = "#9A9A9A"; 		// 输入框提示文字的颜色
	
	private static final String COLOR_REMIND_TEXT_COLOR = "#587BA5"; 		// 提醒文字颜色
	private static final String COLOR_LOGIN_FILL_COLOR = "#FF8604"; 		// 登陆按钮的填充颜色
	
	private static final String TITLE_LOGIN_HEAD_TEXT = "登录";
	private static final String TITLE_LOGIN_GET_IDENTIFY_CODE = "获取验证码";
	private static final String TITLE_PHONE_NO_TEXT = "手机号";
	private static final String TITLE_PHONE_NO_HINT_TEXT = "输入手机号";
	private static final String TITLE_PHONE_CHECKNO_TEXT = "验证码";
	private static final String TITLE_PHONE_CHECKNO_HINT_TEXT = "输入手机验证码";
	private static final String TITLE_PHONE_NOT_RECEIVE_CODE_TEXT = "没收到?";
	private static final String TITLE_PHONE_LEFT_MINUTE = "剩余";
	private static final String TITLE_PHONE_LEFT_MINUTE_SECOND = "S";
	private static final String TITLE_PHONE_BOTTOM_HINT_TEXT = "示例技术支持";

	private static final String BACK_RESOURCE_IMAGE_ID_STRING = "uxin_call_sdk_login_back_icon";
	
	private static final String LOGIN_HINT_TITLE = "绑定认证手机号码，畅享示例免费通话体验";      
	private static final String LOGIN_HINT_BOTTOM = "温馨提示：您的用户信息将会绝对保密，示例将不会泄露您的手机号码信息，仅需一次登录即可。";        
	
	/**
	 * Root of the built tree, created once in initView; every other field points into it.
	 */
	private ViewGroup mainLayout;
	private Button backBtn;
	private EditText phoneNoText;
	private EditText passwordText;
	private TextView notReceivedText;
	private Button loginBtn;
	
	/**
	 * Every constructor ends in initView, so the fields are set before any getter can run.
	 */
	public USDKLoginView(Context context) {
		super(context);
		
		initView(context);
	}
	public USDKLoginView(Context context, AttributeSet attrs, int defStyle) {

		super(context,attrs,defStyle);
		
		initView(context);

	}

	public USDKLoginView(Context context, AttributeSet attrs) {
		
		super(context,attrs);
		
		initView(context);

	}
	
	/**
	 * Returns the RelativeLayout root, not this View; this is what must be added to a window or
	 * parent to show the screen.
	 */
	public View getContentView() {
		return mainLayout;
	}
	
 
	/**
	 * Builds each child first and attaches them all at the end, so the ordering of the addView
	 * calls below only decides z-order, not the layout rules set here.
	 */
	private void initView(Context context){
		// main layout
		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(Color.parseColor(COLOR_PAGE_BG));
		
		// header
		
		RelativeLayout headContainer = new RelativeLayout(context);
		headContainer.setId(HEAD_CONTAINER_ID);
		headContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headContainer.setBackgroundColor(Color.parseColor(COLOR_HEAD_BG));
		// Same padding on all four sides, e.g. 13dp at density 1.5 gives 20px each.
		int containerPaddingSize = dip2px(context, 13);
		headContainer.setPadding(containerPaddingSize, containerPaddingSize, containerPaddingSize, containerPaddingSize);
		
			backBtn = new Button(context);
			// The back icon is looked up by resource name at run time; its id depends on what
			// ResourceUtils finds for that name in the host app.
			int btnBgRes = ResourceUtils.getDrawableId(context, BACK_RESOURCE_IMAGE_ID_STRING);
			backBtn.setBackgroundResource(btnBgRes);
			int backBtnHeight = dip2px(context, 25);
			int backBtnWidth = dip2px(context, 13);
			RelativeLayout.LayoutParams backBtnLayoutParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
			// Only vertical centring is set, so the button sits at the header's left padding edge.
			backBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backBtn.setLayoutParams(backBtnLayoutParams);
			
			TextView headTitleText = new TextView(context);
			headTitleText.setText(TITLE_LOGIN_HEAD_TEXT);
			RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Centred in the whole header, so the title stays in the middle however wide the back
			// button is.
			headLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headTitleText.setLayoutParams(headLayoutParams);
			headTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			headTitleText.setTextColor(Color.WHITE);
		
		// hint title
		
		TextView hintTitleText = new TextView(context);
		hintTitleText.setId(HINT_TITLE_ID);
		hintTitleText.setText(LOGIN_HINT_TITLE);
		hintTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		hintTitleText.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams hintTitleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintTitleText.setLayoutParams(hintTitleLayoutParams);
		// Adding the rule after setLayoutParams still works because the same params object is
		// mutated before layout.
		hintTitleLayoutParams.addRule(RelativeLayout.BELOW, HEAD_CONTAINER_ID);
		// The variable is reused and now holds 15dp, only for this hint's top padding.
		containerPaddingSize = dip2px(context, 15);
		int containerSidPaddingSize = dip2px(context, 15);
		hintTitleText.setPadding(containerSidPaddingSize, containerPaddingSize, 0, 0);
		
		// content layout
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setId(CONTENT_CONTAINER_ID);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.topMargin = dip2px(context, 15);
		contentLayout.setLayoutParams(contentLayoutParams);
		// Anchors the white card under the hint title, which is itself under the header.
		contentLayoutParams.addRule(RelativeLayout.BELOW, HINT_TITLE_ID);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setPadding(dip2px(context, 15), 0, dip2px(context, 15), 0);
		
			// phoneNoContainer
			int rowPading = dip2px(context, 20);
			LinearLayout phoneNoContainer = new LinearLayout(context);
			phoneNoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			phoneNoContainer.setOrientation(LinearLayout.HORIZONTAL);
			phoneNoContainer.setPadding(0, rowPading, 0, rowPading);
			
			TextView phoneNoTitle = new TextView(context);
			RelativeLayout.LayoutParams phoneNoTitleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			phoneNoTitle.setLayoutParams(phoneNoTitleLayoutParams);
			phoneNoTitle.setText(TITLE_PHONE_NO_TEXT);
			setInputTitleStyle(phoneNoTitle);
			
			phoneNoText = new EditText(context);
			// Zero width with weight 1 makes the field take all width left after the title in the
			// horizontal row.
			phoneNoText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			phoneNoText.setHint(TITLE_PHONE_NO_HINT_TEXT);
			setInputContentStyle(context, phoneNoText);
			
			// division line
			View divisionLine = new View(context);
			// A 1dp strip between the two rows, spanning the card's inner width.
			divisionLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 1)));
			divisionLine.setBackgroundColor(Color.parseColor(COLOR_DIVIDER_LINE_COLOR));
			
			// checkNoContainer
			LinearLayout checkNoContainer = new LinearLayout(context);
			checkNoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			checkNoContainer.setOrientation(LinearLayout.HORIZONTAL);
			checkNoContainer.setPadding(0, rowPading, 0, rowPading);
			
			contentLayout.setId(CONTENT_CONTAINER_ID);
			TextView titleCheckNo = new TextView(context);
			titleCheckNo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleCheckNo.setText(TITLE_PHONE_CHECKNO_TEXT);
			setInputTitleStyle(titleCheckNo);
			
			passwordText = new EditText(context);
			// Same weighted width as the phone field, but here it shares the row with the title
			// and the code link on the right.
			passwordText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			passwordText.setHint(TITLE_PHONE_CHECKNO_HINT_TEXT);
			setInputContentStyle(context, passwordText);
			
			notReceivedText = new TextView(context);
			notReceivedText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Starts as the request-code label; changeHintTextShow and setCountTextShow later
			// replace this text.
			notReceivedText.setText(TITLE_LOGIN_GET_IDENTIFY_CODE);
			notReceivedText.setTextColor(Color.parseColor(COLOR_REMIND_TEXT_COLOR));
			notReceivedText.setPadding(dip2px(context, 10), 0, 0, 0);
			notReceivedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		// button layout
		
		loginBtn = new Button(context);
		loginBtn.setId(CONTENT_BUTTON_ID);
		RelativeLayout.LayoutParams btnLoginLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnLoginLayoutParams.setMargins(dip2px(context, 15), dip2px(context, 20), dip2px(context, 15), dip2px(context, 20));
		// Places the button under the card, keeping the header, hint, card, button chain in order.
		btnLoginLayoutParams.addRule(RelativeLayout.BELOW, CONTENT_CONTAINER_ID);
		loginBtn.setLayoutParams(btnLoginLayoutParams);
		loginBtn.setText("登录");
		GradientDrawable btnLoginLayoutBgDrawable = new GradientDrawable();
		btnLoginLayoutBgDrawable.setColor(Color.parseColor(COLOR_LOGIN_FILL_COLOR)); 				// 填充颜色
		btnLoginLayoutBgDrawable.setCornerRadius(dip2px(context, 5)); 								// 矩形四角弧度 
		// Stroke colour equals the fill, so the 1dp border blends in and the button reads as one
		// rounded orange block.
		btnLoginLayoutBgDrawable.setStroke(dip2px(context, 1), Color.parseColor(COLOR_LOGIN_FILL_COLOR));
		// Background is set through ViewUtils instead of directly on the button.
		ViewUtils.setViewBackground(loginBtn, btnLoginLayoutBgDrawable);
		loginBtn.setTextColor(Color.WHITE);
		loginBtn.setPadding(0, dip2px(context, 10), 0, dip2px(context, 10));
		loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		

		// hint bottom
		TextView hintBottomTextView = new TextView(context);
		hintBottomTextView.setId(HINT_BOTTOM_ID);
		hintBottomTextView.setText(LOGIN_HINT_BOTTOM);
		hintBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hintBottomTextView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams hintBottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintBottomTextView.setLayoutParams(hintBottomLayoutParams);
		// Chained under the login button, the last link in the vertical sequence.
		hintBottomLayoutParams.addRule(RelativeLayout.BELOW, CONTENT_BUTTON_ID);
		hintBottomTextView.setPadding(dip2px(context, 10), 0, dip2px(context, 10), dip2px(context, 15));
		
		
		TextView bottomText = new TextView(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This caption ignores the chain and pins to the root's bottom edge with a 25dp margin.
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomLayoutParams.bottomMargin = dip2px(context, 25);
		bottomText.setLayoutParams(bottomLayoutParams);
		bottomText.setText(TITLE_PHONE_BOTTOM_HINT_TEXT);
		bottomText.setTextColor(Color.parseColor(COLOR_BOTTOM_TEXT_BG));
		
		// head view
		headContainer.addView(backBtn);
		headContainer.addView(headTitleText);
		
		// content view
		phoneNoContainer.addView(phoneNoTitle);
		phoneNoContainer.addView(phoneNoText);
		
		checkNoContainer.addView(titleCheckNo);
		checkNoContainer.addView(passwordText);
		// Row order is title, code field, then the link, which matches the weights set above.
		checkNoContainer.addView(notReceivedText);
		
		contentLayout.addView(phoneNoContainer);
		contentLayout.addView(divisionLine);
		contentLayout.addView(checkNoContainer);		
		
		// main view
		mainLayout.addView(headContainer);
		mainLayout.addView(hintTitleText);
		mainLayout.addView(contentLayout);
		mainLayout.addView(loginBtn);
		mainLayout.addView(hintBottomTextView);
		mainLayout.addView(bottomText);
	}

	/**
	 * Exposed so callers can attach their own click handling; this class sets no listeners.
	 */
	public Button getBackBtn() {
		return backBtn;
	}

	/**
	 * Fills the phone field, e.g. to pre-fill a saved number; the digits-only key listener does
	 * not filter text set this way.
	 */
	public void setLoginPhoneNo(String phoneNo){
		phoneNoText.setText(phoneNo);
	}
	
	/**
	 * Returns an empty string when nothing has been typed.
	 */
	public String getLoginPhoneNo() {
		return phoneNoText.getText().toString();
	}

	/**
	 * Reads the verification code field, named passwordText, as typed digits.
	 */
	public String getLoginCheckPass() {
		return passwordText.getText().toString();
	}

	public View getBtnLogin(){
		return loginBtn;
	}
	
	/**
	 * Returned so callers can react to taps on the request or resend code label.
	 */
	public View getNotReceivedText(){
		return notReceivedText;
	}
	
	/**
	 * Switches the link to the "not received?" prompt, e.g. after a countdown ends.
	 */
	public void changeHintTextShow() {
		notReceivedText.setText(TITLE_PHONE_NOT_RECEIVE_CODE_TEXT);
	}
	
	/**
	 * Wraps the given value as prefix, value, "S"; passing "59" shows 剩余59S. The value is not
	 * checked, so any string is shown as is.
	 */
	public void setCountTextShow(String time) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(TITLE_PHONE_LEFT_MINUTE);
		stringBuffer.append(time);
		stringBuffer.append(TITLE_PHONE_LEFT_MINUTE_SECOND);
		notReceivedText.setText(stringBuffer.toString());
	}
	
	/**
	 * Shared by both row titles so they match: black, 18sp.
	 */
	public void setInputTitleStyle(TextView titleView){

		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	/**
	 * Applied to both input fields so they look alike and accept the same characters.
	 */
	public void setInputContentStyle(Context context, EditText editView){
		// Transparent background removes the default underline so only the divider separates the
		// rows.
		editView.setBackgroundColor(Color.TRANSPARENT);
		editView.setTextColor(Color.BLACK);
		editView.setHintTextColor(Color.parseColor(COLOR_HINT_TEXT_COLOR));
		editView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// 40dp left padding spaces the typed text away from the row title.
		editView.setPadding(dip2px(context, 40), 0, 0, 0);
		// Arguments are sign=false and decimal=true, so the keyboard accepts digits and a decimal
		// point but no minus sign.
		KeyListener keyListener = new DigitsKeyListener(false, true);  	//为EditText设置输入限制
		editView.setKeyListener(keyListener);
		// Single line keeps each row at one text height.
		editView.setSingleLine(true);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Density is the scale from dp to px for the current display.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, e.g. 13dp at density 1.5 is 19.5 + 0.5
		// = 20px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding, e.g. 25px at density 2.0 is 12.5 + 0.5 = 13dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
}
