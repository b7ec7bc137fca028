/*
 * Abstract base for TCP call messages: it holds shared caller fields with their defaults, and each
 * subclass fills them from JSON text in parse.
 */
package com.yx.pack;

import org.json.JSONException;

/**
 * TCP呼叫消息基类（字段见 CallKeys）
 */
public abstract class BaseMessage {
    public int msgType = 0;
    public String callerUid = "";
    public String callerPhone = "";
    public String nickname = "";
    public String pic = "";
    public int vip = 0;
    public String location = "";

    public abstract Object parse(String json) throws JSONException;
}
