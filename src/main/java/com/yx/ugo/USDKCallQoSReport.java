/*
 * Collects per-call quality and signalling data for a softphone call and serializes it into one
 * JSON report string. A single shared instance holds call-wide fields (type, role, ids, network
 * mode and history) plus a set of inner section objects, each with its own reset() and
 * getContent(). Callers feed values through the setters while the call runs and hand in the
 * engine's statistics with setEmodelValue. MakeupReport_Save_Clean then fixes up role and call
 * type from those statistics and asks each section for its JSON. It always resets all state
 * afterwards, so each report covers exactly one call.
 */
package com.yx.ugo;

import android.os.Build;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.common.account.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; every section object and setter writes into the one shared instance,
 * so concurrent calls would mix their data.
 */
public class USDKCallQoSReport {
    public static String TAG = "CallQoSReport";

    /**
     * Holder idiom: the nested class is initialized, and the instance built, only on the first
     * getInstance() call.
     */
    private static class SingletonStaticInternalClass {
        private final static USDKCallQoSReport instance = new USDKCallQoSReport();
    }
    
    public static USDKCallQoSReport getInstance() {
        return USDKCallQoSReport.SingletonStaticInternalClass.instance;
    }

    // 客户端信息
    public Callringinfo mCallringinfo = new Callringinfo();             // callring 呼叫信息
    public Phoneinfo mPhoneinfo = new Phoneinfo();                      // 客户端机型信息
    public Qosinfo mQosinfo = new Qosinfo();                            // 通话服务质量信息
    public Answerinfo mAnswerinfo = new Answerinfo();                   // 被叫接听信息
    public Hangupinfo mHangupinfo = new Hangupinfo();                   // 挂断信息
    public Singlemediainfo mSinglemediainfo = new Singlemediainfo();    // 单通信息
    public Packetlostinfo mPacketlostinfo = new Packetlostinfo();       // 丢包信息
    public Mosinfo mMosinfo = new Mosinfo();                            // 通话质量信息
    public Smartcallinfo mSmartcallinfo = new Smartcallinfo();          // 智能回拔信息
    public Ugocallinfo mUgocallinfo = new Ugocallinfo();                // 通话时间信息
    public Iceinfo mIceinfo = new Iceinfo();
    public Candrtppinfo mCandrtppinfo = new Candrtppinfo();
    public Evtstatsinfo mEvtstatsinfo = new Evtstatsinfo();

    /**
     * Starts as "p2p"; verify_p2p_calltype may overwrite it with "direct" just before the report
     * is built.
     */
    private String calltype = "p2p";
    /**
     * Refilled from the session's app id on every reset, so it reflects the session current at
     * construction or at the end of the previous report.
     */
    private String brand_id = "";
    
    /**
     * Not touched by resetCallQosReport, so the last value set carries over into the next call's
     * report until overwritten.
     */
    private String netmode;
    
    private String calleruid = null;
    private String calleephone = null;
    private String role = null;
    private String callid = null;
    
    /**
     * Each entry is a small JSON string {netmd, stime} appended by setNetstat; getNetstat turns at
     * most five of them back into objects.
     */
    private ArrayList<String> rNetstatList = new ArrayList<>();
    
    /**
     * Engine statistics for the call; nearly every section reads it and emits nothing, or only its
     * call-independent keys, while it is null.
     */
    private UGoAPIParam.EmodelValue emodel_value;
    private String signal_trace;
    
    /**
     * Static hand-off slot; Callringinfo.getContent copies it into req_snd_t and clears it, so the
     * value is consumed by one report only.
     */
    public static String sSeq_snd_time = "";

    /**
     * The section objects come from field initializers, which run before this body, so reset() can
     * safely be called on each of them here.
     */
    private USDKCallQoSReport() {
        super();
        resetCallQosReport();
    }
    
    /**
     * Clears all per-call state; it runs once at construction and again in the finally block of
     * MakeupReport_Save_Clean after each report.
     */
    public void resetCallQosReport() {
        calltype = "p2p";
        brand_id = UserSession.getInstance().getAppId();
        calleephone = "";
        calleruid = "";
        role = "";
        callid = "";
        rNetstatList.clear();
        emodel_value = null;
        signal_trace = null;
        
        mCallringinfo.reset();
        mPhoneinfo.reset();
        mQosinfo.reset();
        mAnswerinfo.reset();
        mHangupinfo.reset();
        mPacketlostinfo.reset();
        mSinglemediainfo.reset();
        mSmartcallinfo.reset();
        mMosinfo.reset();
        mUgocallinfo.reset();
        mIceinfo.reset();
        mCandrtppinfo.reset();
        mEvtstatsinfo.reset();
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    /**
     * Maps the numeric mode to its label: 1 gives "wifi", 3 gives "3g", 4 gives "4g", -1 gives an
     * empty string, and any other value, for example 0 or 2, falls through to "2g".
     */
    public void setNetmode(int netmd) {
        switch(netmd) {
        case 3:
            netmode = "3g";
            break;
        case 4:
            netmode = "4g";
            break;
        case 1:
            netmode = "wifi";
            break;
        case -1:
            netmode = "";
            break;
        default:
            netmode = "2g";
        }
    }
    /**
     * String variant that stores the label as given, with no mapping.
     */
    public void setNetmode(String netmd) {
         netmode = netmd;
     }

    public void setCalleruid(String calleruid) {
        this.calleruid = calleruid;
    }

    public void setCalleephone(String calleephone) {
        this.calleephone = calleephone;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    /**
     * Records one network-state sample stamped with the local wall-clock time as HH:mm:ss; samples
     * accumulate for the whole call with no cap here.
     */
    public void setNetstat(int netmd) {
        JSONObject o = new JSONObject();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String s_time = formatter.format(new Date());
        try {
            o.put("netmd", netmd);
            o.put("stime", s_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rNetstatList.add(o.toString());
    }

    /**
     * Builds the netstat array from the recorded samples, newest first, keeping at most five.
     */
    public JSONArray getNetstat() {
        JSONArray netStatArray = new JSONArray();

        int flen = 5;
        if (rNetstatList.size() > 0) {
            //倒序排列
            Collections.reverse(rNetstatList);
            String[] n = rNetstatList.toArray(new String[rNetstatList.size()]);
            //最多保存五个节点
            if (n.length <= flen)
                flen = n.length;
            for (int i = 0; i < flen; i++) {
                try {
                    // Entries were produced by JSONObject.toString in setNetstat; a parse failure
                    // only skips that entry.
                    JSONObject iObj = new JSONObject(n[i]);
                    netStatArray.put(iObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            Logger.debug(USDKCallClient.TAG_USDK, "realReport ->>"+netStatArray.toString());
            return netStatArray;
        } else {
            return netStatArray;
        }
    }

    public void setEmodelValue(UGoAPIParam.EmodelValue emodel) {
        emodel_value = emodel;
    }
    
    public void setSignalTrace(String trace) {
        signal_trace = trace;
    }

    /**
     * 呼叫响铃类 实时生成 结束呼叫时清零
     */
    public class Callringinfo {
        /**
         * Set to 1 by the caller when the call reached ringing; the 180_time key is emitted only
         * in that case.
         */
        private int call_connect;
        private long start_call_180_time;
        private long end_call_180_time;
        private String dial_t = "";
        private String req_gen_s_t = "";
        private String req_gen_t = "";
        private String req_snd_t = "";
        private String recv_180_t = "";

        private String recv_180_U2C_t = "";
        private String recv_180_p2u_t = "";

        public void reset() {
            call_connect = 0;
            start_call_180_time = 0;
            end_call_180_time = 0;
            dial_t = "";
            req_gen_s_t = "";
            req_gen_t = "";
            req_snd_t = "";
            recv_180_t = "";
            recv_180_U2C_t = "";
            recv_180_p2u_t = "";
        }

        public void setDial_t(String dial_t) {
            this.dial_t = dial_t;
        }

        public void setReq_gen_t(String req_gen_t) {
            this.req_gen_t = req_gen_t;
        }

        public String getReq_gen_s_t() {
            return req_gen_s_t;
        }

        public void setReq_gen_s_t(String req_gen_s_t) {
            this.req_gen_s_t = req_gen_s_t;
        }

        public void setRecv_180_t(String recv_180_t) {
            this.recv_180_t = recv_180_t;
        }

        public void setCall_connect(int call_connect) {
            this.call_connect = call_connect;
        }

        public void setStart_call_180_time(long start_call_180_time) {
            this.start_call_180_time = start_call_180_time;
        }

        public void setEnd_call_180_time(long end_call_180_time) {
            this.end_call_180_time = end_call_180_time;
        }

        public String getRecv_180_U2C_t() {
            return recv_180_U2C_t;
        }

        public void setRecv_180_U2C_t(String recv_180_U2C_t) {
            this.recv_180_U2C_t = recv_180_U2C_t;
        }

        public String getRecv_180_p2u_t() {
            return recv_180_p2u_t;
        }

        public void setRecv_180_p2u_t(String recv_180_p2u_t) {
            this.recv_180_p2u_t = recv_180_p2u_t;
        }

        /**
         * Emits ringing-stage timings; also consumes the static sSeq_snd_time, so calling this
         * twice yields an empty req_snd_t the second time.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                req_snd_t = sSeq_snd_time;
                sSeq_snd_time = "";
                result.put("call_connect", call_connect);
                if (call_connect == 1) {
                    // The duration is added only when both stamps are positive and ordered; for
                    // example start 1000 and end 1850 give 180_time 850, while an unset end of 0
                    // omits the key.
                    if (end_call_180_time > 0 && start_call_180_time > 0 && end_call_180_time > start_call_180_time) {
                        result.put("180_time", end_call_180_time - start_call_180_time);
                    }
                }
                result.put("dial_t", dial_t);
                result.put("req_gen_s_t", req_gen_s_t);
                result.put("req_gen_t", req_gen_t);
                result.put("req_snd_t", req_snd_t);
                result.put("180_recv_t", recv_180_t);
                result.put("recv_180_U2C_t", recv_180_U2C_t);
                result.put("recv_180_p2u_t", recv_180_p2u_t);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * 电话信息类 结束呼叫时清零
     */
    public class Phoneinfo {
        private String brand = "";
        private String model = "";
        private String os_version = "";
        private String app_verson = "";
        private String voe_version = "";

        /**
         * Fields return to empty strings rather than null, so after a reset getContent still emits
         * all five keys.
         */
        public void reset() {
            brand = "";
            model = "";
            os_version = "";
            app_verson = "";
            voe_version = "";
        }

        /**
         * @param brand 设备厂商
         * @param model 设备型号
         * @param os_version 系统版本
         * @param app_verson 应用版本
         * @param voe_version 语音引擎版本
         */
        public void setPhoneinfo(String brand, String model, String os_version, String app_verson, String voe_version) {
            // Called from MakeupReport_Save_Clean with the device values read at report time, so
            // whatever was set earlier is replaced.
            this.brand = brand;
            this.model = model;
            this.os_version = os_version;
            this.app_verson = app_verson;
            this.voe_version = voe_version;
            return;
        }

        /**
         * Each key is emitted only for a non-null value; an empty string is still emitted.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                if (brand != null) {
                    result.put("brand", brand);
                }
                
                if (model != null) {
                    result.put("model", model);
                }
                
                if (os_version != null) {
                    // The OS version is prefixed, so a release of "8.1.0" is reported as
                    // "android_8.1.0".
                    result.put("os_version", "android_"+os_version);
                }
                
                if (app_verson != null) {
                    result.put("app_version", app_verson);
                }
                
                if (voe_version != null) {
                    result.put("voe_version", voe_version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * QOS信息类
     */
    public class Qosinfo {

        public void reset() {

        }

        /**
         * Flattens engine QoS statistics into JSON; most metrics are written as a
         * "min,max,average" string with each part rounded to one decimal by floatRound0P1.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                // With no engine statistics the section is an empty object rather than absent.
                if (emodel_value == null)
                    return result;
                
                if (emodel_value.stats_jitter != null) {
                    StringBuffer jitter = new StringBuffer();
                    // Example: min 1.04, max 12.25, average 5.5 become the string "1.0,12.3,5.5".
                    jitter.append(floatRound0P1(emodel_value.stats_jitter.min));
                    jitter.append(",").append(floatRound0P1(emodel_value.stats_jitter.max));
                    jitter.append(",").append(floatRound0P1(emodel_value.stats_jitter.average));
                    result.put("jitter", jitter.toString());
                }
                
                if (emodel_value.stats_delay != null) {
                    StringBuffer delay = new StringBuffer();
                    delay.append(floatRound0P1(emodel_value.stats_delay.min));
                    delay.append(",").append(floatRound0P1(emodel_value.stats_delay.max));
                    delay.append(",").append(floatRound0P1(emodel_value.stats_delay.average));
                    result.put("delay", delay.toString());
                }
                
                if (emodel_value.real_ppl != null) {
                    StringBuffer ppl = new StringBuffer();
                    ppl.append(floatRound0P1(emodel_value.real_ppl.min));
                    ppl.append(",").append(floatRound0P1(emodel_value.real_ppl.max));
                    ppl.append(",").append(floatRound0P1(emodel_value.real_ppl.average));
                    result.put("rtp_ppl", ppl.toString());
                }
                
                if (emodel_value.qos_delta_info != null) {
                    result.put("rtp_ppl_dlt", emodel_value.qos_delta_info.ppl_delta);
                    result.put("jitter_dlt", emodel_value.qos_delta_info.jitter_delta);
                    result.put("delay_dlt", emodel_value.qos_delta_info.delay_delta);
                }
                
                if (emodel_value.stats_info != null) {
                    StringBuffer monitor_stat = new StringBuffer();
                    // Three counters joined as "good,poor,bad" without rounding.
                    monitor_stat.append(emodel_value.stats_info.net_good_report_cnt).append(",").
                                      append(emodel_value.stats_info.net_poor_report_cnt).append(",").
                                      append(emodel_value.stats_info.net_bad_report_cnt);                                                                 
                    result.put("monitor_stat", monitor_stat.toString());
                    result.put("rtp_send", emodel_value.stats_info.packets_send);
                    result.put("rtp_receive", emodel_value.stats_info.packets_receive);
                    result.put("rtcp_send", emodel_value.stats_info.stats_rtcp_snd);
                    result.put("rtcp_receive", emodel_value.stats_info.stats_rtcp_rcv);
                    
                    StringBuffer rtcp_interval = new StringBuffer();
                    rtcp_interval.append(floatRound0P1(emodel_value.stats_info.rtcp_rcv_interval_min)).append(",").
                                      append(floatRound0P1(emodel_value.stats_info.rtcp_rcv_interval_max)).append(",").
                                      append(floatRound0P1(emodel_value.stats_info.rtcp_rcv_interval_avg));
                    result.put("rtcp_perid", rtcp_interval.toString());
                    
                    result.put("neteq_lost", emodel_value.stats_info.packets_neteq_lost);
                    result.put("neteq_exp", emodel_value.stats_info.packets_neteq_expected);
                    result.put("neteq_cng", emodel_value.stats_info.packets_neteq_cng);
                    result.put("neteq_extr", emodel_value.stats_info.packets_neteq_ext);
                    
                    StringBuffer enc_action = new StringBuffer();
                    enc_action.append(emodel_value.stats_info.packets_enc_active).append(",").
                                   append(emodel_value.stats_info.packets_enc_ofec).append(",").
                                   append(emodel_value.stats_info.packets_enc_total);
                    result.put("enc_action", enc_action.toString());
                    
                    StringBuffer fec = new StringBuffer();
                    fec.append(emodel_value.stats_info.net_fec_o).append(",").
                            append(emodel_value.stats_info.net_fec_i);
                    result.put("net_fec_oi", fec.toString());
                    
                    StringBuffer lost_type = new StringBuffer();
                    lost_type.append(emodel_value.stats_info.neteq_random_lost).append(",").
                                  append(emodel_value.stats_info.neteq_interval_lost).append(",").
                                  append(emodel_value.stats_info.neteq_two_lost).append(",").
                                  append(emodel_value.stats_info.neteq_three_lost).append(",").
                                  append(emodel_value.stats_info.neteq_bad_lost);
                    result.put("net_lost_type", lost_type.toString());
                    
                    StringBuffer eq_lost_ratio = new StringBuffer();
                    eq_lost_ratio.append(floatRound0P1(emodel_value.stats_info.neteq_lost_min_ratio)).append(",").
                                  append(floatRound0P1(emodel_value.stats_info.neteq_lost_max_ratio)).append(",").
                                  append(floatRound0P1(emodel_value.stats_info.neteq_lost_ave_ratio));
                    result.put("neteq_lost_ratio", eq_lost_ratio.toString());
                    
                    StringBuffer voe_rae = new StringBuffer();
                    voe_rae.append(floatRound0P1(emodel_value.stats_info.neteq_dec_ave_vratio)).append(",").
                                   append(emodel_value.stats_info.neteq_voice_acc).append(",").
                                   append(emodel_value.stats_info.neteq_voice_exp);
                    result.put("net_voe_rae", voe_rae.toString());
                    
                    StringBuffer eq_jbl = new StringBuffer();
                    eq_jbl.append(floatRound0P1(emodel_value.stats_info.jitter_neteq_min)).append(",").
                                 append(floatRound0P1(emodel_value.stats_info.jitter_neteq_max)).append(",").
                                 append(floatRound0P1(emodel_value.stats_info.jitter_neteq_ave));
                    result.put("neteq_jbl", eq_jbl.toString());
                    
                    StringBuffer snd_kbps = new StringBuffer();
                    // Rates arrive in bits per second and are divided by 1000.0 before rounding,
                    // so 64500 bps is written as 64.5 kbps.
                    snd_kbps.append(floatRound0P1(emodel_value.stats_info.rtp_snd_bps_min/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.rtp_snd_bps_max/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.rtp_snd_bps_avg/1000.0));
                    result.put("rtp_snd_kbps", snd_kbps.toString());
                    
                    StringBuffer rcv_kbps = new StringBuffer();
                    rcv_kbps.append(floatRound0P1(emodel_value.stats_info.rtp_rcv_bps_min/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.rtp_rcv_bps_max/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.rtp_rcv_bps_avg/1000.0));
                    result.put("rtp_rcv_kbps", rcv_kbps.toString());
                    
                    StringBuffer target_kbps = new StringBuffer();
                    target_kbps.append(floatRound0P1(emodel_value.stats_info.targer_rate_bps_min/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.targer_rate_bps_max/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.stats_info.targer_rate_bps_avg/1000.0));
                    result.put("target_kbps", target_kbps.toString());

                    // The engine marks these optional strings with the literal "NULL" when absent;
                    // both null and "NULL" leave the key out.
                    if (emodel_value.stats_info.replace_sockets != null && !emodel_value.stats_info.replace_sockets.equals("NULL")) {
                        result.put("re_sockets", emodel_value.stats_info.replace_sockets);
                    }
                    
                    if (emodel_value.stats_info.invalid_pt != null && !emodel_value.stats_info.invalid_pt.equals("NULL")) {
                        result.put("pt_err", emodel_value.stats_info.invalid_pt);
                    }
                    
                    if (emodel_value.stats_info.changed_ssrc != null && !emodel_value.stats_info.changed_ssrc.equals("NULL")) {
                        result.put("n_ssrc", emodel_value.stats_info.changed_ssrc);
                    }
                    
                    if (emodel_value.stats_info.outlier_ppl != null && !emodel_value.stats_info.outlier_ppl.equals("NULL")) {
                        result.put("o_ppl", emodel_value.stats_info.outlier_ppl);
                    }
                    
                    if (emodel_value.stats_info.outlier_jitter != null && !emodel_value.stats_info.outlier_jitter.equals("NULL")) {
                        result.put("o_jitter", emodel_value.stats_info.outlier_jitter);
                    }
                    
                    if (emodel_value.stats_info.outlier_rtt != null && !emodel_value.stats_info.outlier_rtt.equals("NULL")) {
                        result.put("o_rtt", emodel_value.stats_info.outlier_rtt);
                    }
                }
                
                if (emodel_value.codec_rate_bps != null) {
                    StringBuffer codec_kbps = new StringBuffer();
                    codec_kbps.append(floatRound0P1(emodel_value.codec_rate_bps.min/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.codec_rate_bps.max/1000.0)).append(",").
                                     append(floatRound0P1(emodel_value.codec_rate_bps.average/1000.0));
                    result.put("codec_kbps", codec_kbps.toString());
                }
                
                if (emodel_value.ice_info != null) {
                    result.put("urtpp_pin", emodel_value.ice_info.unilateral_rtpp_pin);
                }
            } catch (Exception e) {
                Logger.error(TAG, "上报数据生成异常 e=" + e.getLocalizedMessage());
            }
            return result;
        }
    }

    /**
     * 通话接通时接口 结束呼叫时清零
     */
    public class Answerinfo {
        /**
         * Set to 1 by the caller once the call is answered; MakeupReport_Save_Clean reads this
         * field directly to decide whether to include the quality sections.
         */
        private int call_answer;
        private long start_call_200_time;
        private long end_call_200_time;

        public void reset() {
            call_answer = 0;
            start_call_200_time = 0;
            end_call_200_time = 0;
        }

        public void setCall_answer(int call_answer) {
            this.call_answer = call_answer;
        }

        public void setStart_call_200_time(long start_call_200_time) {
            this.start_call_200_time = start_call_200_time;
        }

        public void setEnd_call_200_time(long end_call_200_time) {
            this.end_call_200_time = end_call_200_time;
        }

        /**
         * The 200_time value is end minus start, computed without the positivity and ordering
         * checks used for 180_time.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                result.put("call_answer", call_answer);
                if (call_answer == 1) {
                    result.put("200_time", end_call_200_time - start_call_200_time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 挂断信息类 结束呼叫时清零
     */
    public class Hangupinfo {
        /**
         * Reset to 1, not 0, so the report shows 1 unless the caller explicitly sets another
         * value.
         */
        private int hangupbeforering;
        private long strat_hangupbeforering_time;
        private long end_hangupbeforering_time;
        private int hangup_type;
        private int hangup_reason;
        private int invite_timeout;

        public void reset() {
            hangupbeforering = 1;
            strat_hangupbeforering_time = 0;
            end_hangupbeforering_time = 0;
            hangup_type = 0;
            hangup_reason = 0;
            invite_timeout = 0;
        }

        public void setHangupbeforering(int hangupbeforering) {
            this.hangupbeforering = hangupbeforering;
        }

        public void setStrat_hangupbeforering_time(int start_hangupbeforering_time) {
            this.strat_hangupbeforering_time = start_hangupbeforering_time;
        }

        public void setEnd_hangupbeforering_time(int end_hangupbeforering_time) {
            this.end_hangupbeforering_time = end_hangupbeforering_time;
        }

        public void setHangup_type(int hangup_type) {
            this.hangup_type = hangup_type;
        }

        public void setHangup_reason(int hangup_reason) {
            this.hangup_reason = hangup_reason;
        }

        public void setinvite_timeout(int invite_timeout) {
            this.invite_timeout = invite_timeout;
        }

        /**
         * Type and reason are always written; the ring-related keys only when role is "caller",
         * which verify_role may have set from the engine report.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                result.put("hangup_type", hangup_type);
                result.put("hangup_reason", hangup_reason);

                if (role.equals("caller")) {
                    result.put("hangupbeforering", hangupbeforering);
                    result.put("invite_timeout", invite_timeout);

                    if (hangupbeforering == 1) {
                        // Example: start 2000 and end 2600 give hangupbeforering_time 600; a zero
                        // stamp or end not after start omits the key.
                        if (strat_hangupbeforering_time > 0 && end_hangupbeforering_time > 0
                                && end_hangupbeforering_time > strat_hangupbeforering_time) {
                            result.put("hangupbeforering_time", end_hangupbeforering_time - strat_hangupbeforering_time);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 单通信息 结束呼叫时清零
     */
    public class Singlemediainfo {
        /**
         * Reset to -1; the detailed single-pass keys are emitted only when a caller has set it to
         * a value above 0.
         */
        private int single_pass;
        private int reason_no;
        private int verified_report;
        private ArrayList<Integer> rNetmodeList = new ArrayList<>();

        public void reset() {
            single_pass = -1;
            reason_no = -1;
            verified_report = 0;
            rNetmodeList.clear();
        }

        public void setSingle_pass(int single_pass, int reason_no) {
            this.single_pass = single_pass;
            this.reason_no = reason_no;
        }

        /**
         * Accumulates rather than replaces: calls with 1 and then 2 leave verified_report at 3.
         */
        public void setVerified_report(int verified_report) {
            this.verified_report += verified_report;
        }

        public void setSinglepass_netmode(int netmode) {
            // The check is made before adding, so sizes 0 through 4 accept an entry and the list
            // holds at most five modes.
            if (rNetmodeList.size() <= 4) {
                rNetmodeList.add(netmode);
            }
        }

        /**
         * Reports single-pass state and, from the engine statistics, error traces as hexadecimal
         * strings.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                result.put("single_pass", single_pass);
                if (single_pass > 0) {
                    result.put("reason_no", reason_no);
                    result.put("verified_report", verified_report);
                    // qos_avg needs stats_info as well as qos_singlepass_info to be present, even
                    // though only the latter is read.
                    if (emodel_value != null && emodel_value.stats_info != null && emodel_value.qos_singlepass_info != null) {
                        result.put("qos_avg", emodel_value.qos_singlepass_info.qos_avg);
                    }
                    if (emodel_value != null && emodel_value.call_report != null
                            && emodel_value.call_report.cu_result != null && emodel_value.call_report.cu_result.length() != 0)
                        result.put("cu_result", emodel_value.call_report.cu_result);

                    if (rNetmodeList.size() > 0) {
                        StringBuffer sp_netmode = new StringBuffer();
                        for (int i = 0; i < rNetmodeList.size(); i++) {
                            sp_netmode.append(rNetmodeList.get(i)).append(",");
                        }
                        // Every element was appended with a trailing comma, so the last character
                        // is dropped: [1, 3] becomes "1,3".
                        sp_netmode.deleteCharAt(sp_netmode.length() - 1);
                        result.put("sp_netmode", sp_netmode.toString());
                    }
                }
                
                if (emodel_value != null && emodel_value.err_seats != null) {
                    if (emodel_value.err_seats.audio_device != 0) {
                        // Written in lowercase hex without prefix, so 255 becomes "ff"; a zero
                        // value leaves the key out.
                        result.put("trace_ad", String.format("%x", emodel_value.err_seats.audio_device));
                    }
                    
                    if (emodel_value.err_seats.audio_process != 0) {
                        result.put("trace_ap", String.format("%x", emodel_value.err_seats.audio_process));
                    }
                    
                    if (emodel_value.err_seats.network != 0) {
                        result.put("trace_net", String.format("%x", emodel_value.err_seats.network));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 丢包信息 结束呼叫时清零
     */
    public class Packetlostinfo {
        /**
         * -1 is the reset value; this field is not written by getContent.
         */
        private int rtppreachable = -1;
        private String public_ip = "";
        private String public_ip_location = "";

        public void reset() {
            rtppreachable = -1;
            // Reset sets the IP to null rather than empty, so public_ip is left out of the report
            // until setPublicIp is called.
            public_ip = null;
            public_ip_location = "";
        }

        public void setRtppreachable(int rtppreachable) {
            this.rtppreachable = rtppreachable;
        }

        public void setPublicIp(String public_ip) {
            this.public_ip = public_ip;
        }

        public void setPublicIpLocation(String publicip_location) {
            this.public_ip_location = publicip_location;
        }

        /**
         * Combines engine packet-loss figures with the public IP and its location, which is parsed
         * as a JSON object.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                if (emodel_value != null && emodel_value.emodel_ppl != null) {
                    StringBuffer receive_lost = new StringBuffer();
                    receive_lost.append(floatRound0P1(emodel_value.emodel_ppl.min)).append(",");
                    receive_lost.append(floatRound0P1(emodel_value.emodel_ppl.max)).append(",");
                    receive_lost.append(floatRound0P1(emodel_value.emodel_ppl.average));

                    // receive_lost uses the same "min,max,average" one-decimal format as the
                    // Qosinfo metrics.
                    result.put("receive_lost", receive_lost);
                }

                if (public_ip != null) {
                    result.put("public_ip", public_ip);
                }

                if (public_ip_location != null) {
                    // A location string that is not a JSON object makes the constructor throw; the
                    // catch then leaves loc out while keys already put stay.
                    result.put("loc", new JSONObject(public_ip_location));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * mos信息 结束呼叫时清零
     */
    public class Mosinfo {

        public void reset() {

        }

        /**
         * MOS is the one metric rounded to two decimals: min 3.456, max 4.2, average 4.005 become
         * "3.46,4.20,4.01" under half-up rounding of the exact double value.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                if (emodel_value == null || emodel_value.emodel_mos == null)
                    return result;

                StringBuffer M = new StringBuffer();
                M.append(floatRound0P2(emodel_value.emodel_mos.min)).append(",");
                M.append(floatRound0P2(emodel_value.emodel_mos.max)).append(",");
                M.append(floatRound0P2(emodel_value.emodel_mos.average));

                result.put("M", M);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 智能回拔 结束呼叫时清零
     */
    public class Smartcallinfo {
        /**
         * Set by the caller; always written, while the switch-to-direct duration needs both
         * stamps.
         */
        private int smartcall;
        private long end_smart_to_direct_time;
        private long start_smart_to_direct_time;

        public void reset() {
            smartcall = 0;
            end_smart_to_direct_time = 0;
            start_smart_to_direct_time = 0;
        }

        public void setSmartCall(int smartcall) {
            this.smartcall = smartcall;
        }

        public void setStart_smart_to_direct_time(long start_smart_to_direct_time) {
            this.start_smart_to_direct_time = start_smart_to_direct_time;
        }

        public void setEnd_smart_to_direct_time(
                long end_smart_to_direct_time) {
            this.end_smart_to_direct_time = end_smart_to_direct_time;
        }

        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                result.put("smartcall", smartcall);
                // Example: start 5000 and end 5300 give smart_to_direct_time 300; a zero stamp
                // omits it.
                if (end_smart_to_direct_time > 0 && start_smart_to_direct_time > 0 && end_smart_to_direct_time > start_smart_to_direct_time) {
                    result.put("smart_to_direct_time", end_smart_to_direct_time - start_smart_to_direct_time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 通话时间信息 结束呼叫时清零
     */
    public class Ugocallinfo {
        /**
         * Wall-clock HH:mm:ss text from setStart_time; left empty if that is never called.
         */
        private String start_time = "";
        private String call_time = "";

        public void reset() {
            start_time = "";
            call_time = "";
        }

        public String getCall_time() {
            return call_time;
        }

        public void setCall_time(String call_time) {
            this.call_time = call_time;
        }

        public String getStart_time() {
            return start_time;
        }

        /**
         * Captures the current local time of day only, with no date; the report date goes into
         * calltime instead.
         */
        public void setStart_time() {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            this.start_time = formatter.format(new Date());
        }

        /**
         * Mixes engine call-report fields with locally captured times; start_time and
         * call_duration are written even when no engine statistics exist.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                if (emodel_value != null && emodel_value.call_report != null) {
                    result.put("mgw", emodel_value.call_report.mgw);
                    result.put("pt", emodel_value.call_report.pt);
                    result.put("sflag", emodel_value.call_report.sflag);
                    
                    // Error fields are optional: zero means nothing to report, so the key is left
                    // out.
                    if (emodel_value.call_report.err_sig_report != 0)
                        result.put("errsig", emodel_value.call_report.err_sig_report);
                    
                    if (emodel_value.call_report.uc_errseat != 0) 
                        result.put("ucerr", String.format("0x%x", emodel_value.call_report.uc_errseat));
                    
                    if (emodel_value.ice_info != null)
                        result.put("urtpp_pin_pre_aw", emodel_value.ice_info.unilateral_rtpp_pin_pre_aws);
                }

                result.put("start_time", getStart_time());
                result.put("call_duration", getCall_time());
                
                if (signal_trace != null) {
                    result.put("signaltrace", signal_trace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }
    
    public class Iceinfo {

        public void reset() {

        }

        /**
         * The parameter shadows the calltype field; MakeupReport_Save_Clean passes the value
         * already adjusted by verify_p2p_calltype.
         */
        public JSONObject getContent(String calltype) {
            JSONObject result = new JSONObject();
            try {
                if (emodel_value != null && emodel_value.ice_info != null) {
                    result.put("stun_svr", emodel_value.ice_info.stun_server);
                    result.put("lo_nat", emodel_value.ice_info.lo_nat);
                    result.put("lo_type", emodel_value.ice_info.lo_type);
                    result.put("ice_err", emodel_value.ice_info.ice_errcode);
                    result.put("icestate", emodel_value.ice_info.icestate);
                    // A socket error string of "0" counts as no error and is omitted.
                    if (emodel_value.ice_info.ice_socket_err != null && !emodel_value.ice_info.ice_socket_err.equals("0"))
                        result.put("ice_sock_err", emodel_value.ice_info.ice_socket_err);
                    
                    // Remote and negotiation details are added only for p2p calls with icestate
                    // above 0; the further block needs icestate to equal exactly 5.
                    if (calltype != null && calltype.equals("p2p") && emodel_value.ice_info.icestate > 0) {
                        result.put("re_nat", emodel_value.ice_info.re_nat);
                        result.put("re_type", emodel_value.ice_info.re_type);
                        result.put("neg_t", emodel_value.ice_info.nego_t);
                        result.put("costms", emodel_value.ice_info.costms);
                        result.put("rely_pin", emodel_value.ice_info.rely_pin);
                        result.put("rely_pin_rtt", emodel_value.ice_info.rely_pin_rtt);
                        result.put("upnpstate", emodel_value.ice_info.upnp_state);
                        result.put("upnp_err", emodel_value.ice_info.upnp_errcode);                                                  
                        
                        if (5 == emodel_value.ice_info.icestate) {
                            result.put("ice_dura", emodel_value.ice_info.ice_dura);                        
                            result.put("switch_cnt", emodel_value.ice_info.switch_cnt);
                            result.put("p2p_pin", emodel_value.ice_info.p2p_pin);
                            result.put("p2p_pin_rtt", emodel_value.ice_info.p2p_pin_rtt);
                            result.put("m_send", emodel_value.ice_info.multi_send);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    public class Candrtppinfo {

        public void reset() {

        }

        /**
         * Returns null, not an empty array, when there are no candidates or no statistics;
         * org.json's put with a null value then leaves candrtppinfo out of the report.
         */
        public JSONArray getContent() {
            JSONArray result = null;
            try {
                if (emodel_value != null && emodel_value.cand_rtpp_info != null) {
                    if (emodel_value.cand_rtpp_info.num > 0) {
                        result = new JSONArray(emodel_value.cand_rtpp_info.rtppinfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    public class Evtstatsinfo {

        public void reset() {

        }

        /**
         * Each cost and its record are emitted as a pair, and only when the cost exceeds 200; a
         * section where no cost passes is an empty object.
         */
        public JSONObject getContent() {
            JSONObject result = new JSONObject();
            try {
                if (emodel_value != null && emodel_value.evt_stats_info != null) {
                    if (emodel_value.evt_stats_info.pcp_mcost > 200) {
                        result.put("pcp_mcost", emodel_value.evt_stats_info.pcp_mcost);
                        result.put("pcp_rec", emodel_value.evt_stats_info.pcp_record);
                    }
                
                    if (emodel_value.evt_stats_info.tcp_mcost > 200) {
                        result.put("tcp_mcost", emodel_value.evt_stats_info.tcp_mcost);
                        result.put("tcp_rec", emodel_value.evt_stats_info.tcp_record);
                    }
                
                    if (emodel_value.evt_stats_info.meg_mcost > 200) {
                        result.put("meg_mcost", emodel_value.evt_stats_info.meg_mcost);
                        result.put("meg_rec", emodel_value.evt_stats_info.meg_record);
                    }
                
                    if (emodel_value.evt_stats_info.log_mcost > 200) {
                        result.put("log_mcost", emodel_value.evt_stats_info.log_mcost);
                        result.put("log_rec", emodel_value.evt_stats_info.log_record);
                    }
                
                    if (emodel_value.evt_stats_info.tmt_mcost > 200) {
                        result.put("tmt_mcost", emodel_value.evt_stats_info.tmt_mcost);
                        result.put("tmt_rec", emodel_value.evt_stats_info.tmt_record);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    /**
     * new BigDecimal(double) keeps the exact binary value before half-up rounding, so 2.25 becomes
     * 2.3 but 0.15, stored just below 0.15, becomes 0.1.
     */
    private BigDecimal floatRound0P1(double t) {
        BigDecimal b = new BigDecimal(t);
        BigDecimal f = b.setScale(1, BigDecimal.ROUND_HALF_UP);
        return f;
    }
    
    /**
     * Same exact-value rounding as floatRound0P1, to two decimal places.
     */
    private BigDecimal floatRound0P2(double t) {
        BigDecimal b = new BigDecimal(t);
        BigDecimal f = b.setScale(2, BigDecimal.ROUND_HALF_UP);
        return f;
    }
    
    /**
     * matches() tests the whole string: either "1" followed by ten digits (eleven digits in all)
     * or "01" followed by ten digits; null, empty, or a string with a leading plus gives false.
     */
    public static boolean stringIsCellphoneNum(String str) {
        boolean ret = false;
        if (str != null && str.length() > 0) {
            // The pattern is compiled on every call.
            Pattern p = Pattern.compile("1([\\d]{10})|01([\\d]{10})");
            Matcher m = p.matcher(str);
            ret = m.matches();
        }
        return ret;
    }
    
    /**
     * Overrides the caller-set role when engine statistics carry a call report: role 1 means
     * "callee", any other value "caller"; without a report the set role is kept.
     */
    private void verify_role() {
        if (emodel_value != null && emodel_value.call_report != null) {
            if (emodel_value.call_report.role == 1) {
                role = "callee";
            } else {
                role = "caller";
            }
        }
    }
    
    // 变更呼叫方式 消除调用方未正确设定参数
    private void verify_p2p_calltype() {
        //callee时强制设定    
        if (role.equals("callee")) {
            // Callees are forced to p2p before any other check, so the cmode and number tests
            // below apply only to callers.
            calltype = "p2p";
            return;
        }
        
        if (emodel_value != null && emodel_value.call_report != null) {            
            // With a report, cmode 4 selects "direct" and 6 selects "p2p"; any other cmode starts
            // at "p2p" and becomes "direct" when a callee number is present but is not a mobile
            // number.
            if (4 == emodel_value.call_report.cmode) {
                calltype ="direct";                    
            } else if (6 == emodel_value.call_report.cmode) {
                calltype ="p2p"; 
            } else {
                calltype ="p2p"; 
                // An empty or null callee number leaves the type as p2p.
                if (calleephone != null && calleephone.length() > 0) {
                    if (!stringIsCellphoneNum(calleephone)) {
                        // p2p如果拨打的被拨方不是一个手机号，则调整为直呼
                        calltype ="direct";
                    } 
                }
            }
        } else {
            // 未设定上报信息时，仅对p2p类型判断
            if (calltype.equals("p2p")) {
                // Without a report, a type set to anything other than "p2p" by setCalltype is left
                // as it is.
                if (calleephone != null && calleephone.length() > 0) {
                    if (!stringIsCellphoneNum(calleephone)) {
                        // p2p如果拨打的被拨方不是一个手机号，则调整为直呼
                        calltype ="direct";
                    } 
                }
            }
        }
    }
    
    /**
     * Builds the final JSON report string for the finished call and then clears all state; returns
     * an empty string if building fails.
     */
    public String MakeupReport_Save_Clean() {
        // calltime carries the local date as yyyy-MM-dd, while the sections carry only times of
        // day.
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        String szRet = "";

        try {
            String appVersion = USDKCallClient.UXIN_CALL_SDK_VERSION;
            String gsip = "";
            String cs = "";
            
            // 装载设备信息
            String brand = android.os.Build.BRAND;
            String model = android.os.Build.MODEL;
            // Spaces are stripped from brand and model before they go into phone_info.
            brand = brand.replaceAll(" ", "");
            model = model.replaceAll(" ", "");
            
            // The single-argument encode uses the platform default charset, while osv below uses
            // UTF-8 explicitly.
            String release = URLEncoder.encode(android.os.Build.VERSION.RELEASE);
            String voe_version = UGoManager.getInstance().pub_UGoGetVersion();
            mPhoneinfo.setPhoneinfo(brand, model, release, appVersion, voe_version); // 客户端机型信息
            
            // verify_role must run first because verify_p2p_calltype reads role to decide whether
            // to force p2p.
            verify_role();
            verify_p2p_calltype();
            
            JSONObject result = new JSONObject();
            result.put("pv", USDKCallClient.PV);
            try {
                result.put("osv", URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8"));
            } catch (Exception e)  {
                e.printStackTrace();
            }
            result.put("appv", USDKCallClient.UXIN_CALL_SDK_VERSION);
            result.put("apiv", "1");
            result.put("appid", UserSession.getInstance().getAppId());
            
            result.put("calltime", now);
            result.put("brand_id", brand_id);
            result.put("calltype", calltype);
            
            result.put("netmode", netmode);
            result.put("calleruid", calleruid);
            result.put("calleephone", calleephone);
            result.put("role", role);
            result.put("callid", getCallid());
            // getNetstat reverses rNetstatList in place; the list is cleared by the reset in
            // finally right after.
            result.put("netstat", getNetstat());

            result.put("phone_info", mPhoneinfo.getContent());
            result.put("csip", cs);
            result.put("ugocallinfo", mUgocallinfo.getContent());
            result.put("answerinfo", mAnswerinfo.getContent());
            result.put("hangupinfo", mHangupinfo.getContent());

            // Reads role on the singleton, which is this same instance; ring and smart-call
            // sections are sent only for callers.
            if (getInstance().role.equals("caller")) {
                result.put("callringinfo", mCallringinfo.getContent());
                result.put("smartcallinfo", mSmartcallinfo.getContent());
            }

            // The media-quality sections are included only for answered calls; unanswered calls
            // report just the signalling sections above.
            if (1 == mAnswerinfo.call_answer) {
                result.put("qosinfo", mQosinfo.getContent());
                result.put("singlemediainfo", mSinglemediainfo.getContent());
                result.put("packetlostinfo", mPacketlostinfo.getContent());
                result.put("mosinfo", mMosinfo.getContent());
                result.put("iceinfo", mIceinfo.getContent(calltype));
                result.put("candrtppinfo", mCandrtppinfo.getContent());
                result.put("evtstatsinfo", mEvtstatsinfo.getContent());
            }

            szRet = result.toString();
        } catch (Exception e) {
            Logger.error(TAG, "上报数据生成异常 e=" + e.getLocalizedMessage());
        } finally {
            // The finally block resets state on success and on failure alike, so no data from this
            // call leaks into the next report.
            resetCallQosReport();
        }

        return szRet;
    }
    
    /**
     * Extracts the sp_verify integer from a JSON string; null, empty, unparsable input or a
     * missing key all give 0.
     */
    public static int translateSinglePassDignosisInfo2int(String err) {
        int ret = 0;
        if (err != null && err.length() > 0) {
            try {
                JSONObject json = new JSONObject(err);
                ret = json.getInt("sp_verify");
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        }
        return ret;
    }
}
