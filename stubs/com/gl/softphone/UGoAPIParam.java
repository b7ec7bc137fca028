/*
 * Stand-in for the VoIP engine's parameter types (com.gl.softphone). The real engine is a native
 * library that can't be had; these are the plain structures the SDK fills and reads.
 */
package com.gl.softphone;

public class UGoAPIParam {

	public static class LogTracePara {
		public int level;
		public String path;
		public int tracelevel;
	}

	public static class TcpConfig {
		public boolean tcp_enabled;
	}

	public static class UGoConfig {
		public boolean rc4_enabled, video_enabled, pb_enabled;
		public int platform;
		public String brand, phone, uid;
	}

	public static class MediaConfig {
		public int ucFecEnable;
	}

	public static class RtppSrvConfig {
		public String rtppcfg;
		public int rtp_list_length;
	}

	public static class IceConfig {
		public boolean ice_enabled;
		public String stun_server;
	}

	public static class CallDialPara {
		public int mode;
		public String phone;
		public String uid;
		public int video_enable;
		public int ucalltype;
		public String biz;

		@Override
		public String toString() {
			return "CallDialPara{mode=" + mode + ", phone=" + phone + ", uid=" + uid + ", ucalltype=" + ucalltype
					+ ", biz=" + biz + "}";
		}
	}

	public static class MediaFilePlayPara {
		public byte[] audioData;
		public int data_size, iLoop, iFileFormat, iDirect, mode;
	}

	public static class ImPbPara {
		public byte[] pb_buf;
		public int pb_length;
	}

	/** Call statistics; the engine fills the parts it measured and leaves the rest null. */
	public static class EmodelValue {
		public Range stats_jitter, stats_delay, real_ppl, codec_rate_bps, emodel_ppl, emodel_mos;
		public QosDelta qos_delta_info;
		public SinglePass qos_singlepass_info;
		public StatsInfo stats_info;
		public IceInfo ice_info;
		public CallReport call_report;
		public ErrSeats err_seats;
		public CandRtppInfo cand_rtpp_info;
		public EvtStatsInfo evt_stats_info;
	}

	public static class Range {
		public double min, max, average;
	}

	public static class QosDelta {
		public int ppl_delta, jitter_delta, delay_delta;
	}

	public static class SinglePass {
		public int qos_avg;
	}

	public static class StatsInfo {
		public int net_good_report_cnt, net_poor_report_cnt, net_bad_report_cnt, packets_send, packets_receive,
				stats_rtcp_snd, stats_rtcp_rcv, packets_neteq_lost, packets_neteq_expected, packets_neteq_cng,
				packets_neteq_ext, packets_enc_active, packets_enc_ofec, packets_enc_total, net_fec_o, net_fec_i,
				neteq_random_lost, neteq_interval_lost, neteq_two_lost, neteq_three_lost, neteq_bad_lost,
				neteq_voice_acc, neteq_voice_exp;
		public double rtcp_rcv_interval_min, rtcp_rcv_interval_max, rtcp_rcv_interval_avg, neteq_lost_min_ratio,
				neteq_lost_max_ratio, neteq_lost_ave_ratio, neteq_dec_ave_vratio, jitter_neteq_min, jitter_neteq_max,
				jitter_neteq_ave, rtp_snd_bps_min, rtp_snd_bps_max, rtp_snd_bps_avg, rtp_rcv_bps_min, rtp_rcv_bps_max,
				rtp_rcv_bps_avg, targer_rate_bps_min, targer_rate_bps_max, targer_rate_bps_avg;
		public String replace_sockets = "NULL", invalid_pt = "NULL", changed_ssrc = "NULL", outlier_ppl = "NULL",
				outlier_jitter = "NULL", outlier_rtt = "NULL";
	}

	public static class IceInfo {
		public int icestate;
		public String stun_server;
		public String ice_socket_err = "0";
		public int unilateral_rtpp_pin, unilateral_rtpp_pin_pre_aws, lo_nat, lo_type, ice_errcode, re_nat, re_type,
				nego_t, costms, rely_pin, rely_pin_rtt, upnp_state, upnp_errcode, ice_dura, switch_cnt, p2p_pin,
				p2p_pin_rtt, multi_send;
	}

	public static class CallReport {
		public int role, cmode, err_sig_report, uc_errseat;
		public String cu_result;
		public int mgw, pt, sflag;
	}

	public static class ErrSeats {
		public int audio_device, audio_process, network;
	}

	public static class CandRtppInfo {
		public int num;
		public String rtppinfo = "[]";
	}

	public static class EvtStatsInfo {
		public int pcp_mcost, tcp_mcost, meg_mcost, log_mcost, tmt_mcost;
		public String pcp_record, tcp_record, meg_record, log_record, tmt_record;
	}
}
