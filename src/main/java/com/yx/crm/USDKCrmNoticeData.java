/*
 * Carries one CRM event to the registered handler: which side of the call it reached (ROLE_CALLER
 * or ROLE_CALLEE, -1 while unset) and the caller's phone number.
 */
package com.yx.crm;

/*
* CRM 事件通知数据
*
*/

public class USDKCrmNoticeData {

    public static final int ROLE_CALLER=0x01;
    public static final int ROLE_CALLEE=0x02;

    private int role=-1;//事件到达角色，主叫为1， 被叫为二

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    private String callerPhone;//主叫电话号码


    public String getCallerPhone() {
        return callerPhone;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }

}
