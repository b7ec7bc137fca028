/*
 * Manages CS server addresses. It keeps the last connected address and its time in prefs, fetches
 * the address set over HTTP, then loads it into TcpManager and connects. It also ranks candidate
 * addresses by UDP round-trip time and pushes RTPP and STUN settings into UGoManager.
 * TcpManager.imServerAddresses is the shared state, and both getCsAndConnectTcp and
 * pingAndSortCsList rewrite it. getCsAndConnectTcp always calls applyCsConfig on a parsed response
 * before it attempts the TCP connection.
 */
package com.yx.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.common.account.ThreadPoolManager;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.bean.result.ResultGetCSAddrBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.common.prefs.PrefsUtil;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.IpValidator;
import com.yx.ytx.call.utils.NetworkUtils2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class USDKCsAddressUtil {
    /**
     * Preference keys for the last connected address and the time it was saved; both are read back
     * by pingAndSortCsList.
     */
    public static final String KEY_CS_LAST_CONNECTED = "cs_last_connected";
    public static final String KEY_CS_LAST_CONNECTED_TIME = "cs_last_connected_time";
    public static void saveCsAddress(Context context, String cs){
        PrefsUtil.putPref(context, KEY_CS_LAST_CONNECTED, cs);
    }
    public static String getCsAddress(Context context){
        return (String) PrefsUtil.getPref(context, KEY_CS_LAST_CONNECTED, "");
    }
    public static void saveCsConnectedTime(Context context, long time)
    {
        PrefsUtil.putPref(context, KEY_CS_LAST_CONNECTED_TIME, time);
    }

    /**
     * Returns whole hours since the saved time, truncated. Example: a save 2.5 h ago gives 9000000
     * ms /1000/3600 = 2. With nothing saved, the default 0 makes this the hours since the epoch,
     * which is large enough to fail the 12-hour check below.
     */
    public static long getElapsedSinceConnect(Context context){
        long lastTime = (long) PrefsUtil.getPref(context, KEY_CS_LAST_CONNECTED_TIME, 0l);
        long elapsedTime =  (System.currentTimeMillis() - lastTime)/1000/3600;
        return  elapsedTime;
    }

    public interface CSRequestCallBack {
        void requestSuccess();
        void requstFaild();
    }


    //1.获取cs地址
    //2.连接tcp
    public static void getCsAndConnectTcp(final Context context, final USDKCallBack callback)
    {
        // The fetch is handed to ThreadPoolManager.executeSingle, so this method returns at once.
        // The outcome arrives only through callback, which may be null and is checked before each
        // use.
        Logger.info(USDKCallClient.TAG_USDK, "getCsAndConnectTcp");
        ThreadPoolManager.executeSingle(new Runnable() {
            @Override
            public void run() {
                UsdkHttp.getInstance().fetchAddr(context, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        // If the response text cannot be parsed into a bean, the raw response is
                        // passed to onFailed.
                        ResultGetCSAddrBean result = ResultGetCSAddrBean.getBeanResultGetCSAddrFromJson((String) t);
                        if (result != null){
                            // Media-server config is applied for every parsed response, including
                            // ones whose CS list later turns out unusable, and it runs before the
                            // TCP connect.
                            applyCsConfig(context, result);
                            //连接TCP
                            if (result.isSuccess()
                                    && result.cs_result != null
                                    && result.cs_result.data != null
                                    && result.cs_result.data.csaddr.size() > 0){
                                // The address list is replaced wholesale. Clearing first keeps
                                // stale addresses from an earlier fetch out of the connect
                                // attempt.
                                TcpManager.imServerAddresses.clear();
                                TcpManager.imServerAddresses.addAll(result.cs_result.data.csaddr);
                                // The connect result alone decides between onSuccess(null) and
                                // onFailed(null). Failures before this point pass the raw response
                                // text instead.
                                boolean isConnected = TcpManager.getInstance().connect(context);
                                Logger.info(USDKCallClient.TAG_USDK, "getCsAndConnectTcp isConnected="+isConnected);
                                if(isConnected){
                                    if(callback!= null){
                                        callback.onSuccess(null);
                                    }
                                } else if(callback!= null){
                                    callback.onFailed(null);
                                }
                            } else if (callback != null) {
                                callback.onFailed(t);
                            }
                        } else if (callback != null) {
                            callback.onFailed(t);
                        }
                    }

                    @Override
                    public void onFailed(Object t) {
                        Logger.info(USDKCallClient.TAG_USDK, "getCsAndConnectTcp  onFailed  result="+t);
                        if(callback!= null){
                            callback.onFailed(t);
                        }
                    }
                });
            }
        });

    }

	//用多线程对服务器列表进行ping，结果存到arrayList中，再进行排序
    public static void pingAndSortCsList(final Context context, final ArrayList<String> csAddressList, final long timeout)
    {
            // Blocks the calling thread until every address has been pinged. A null list returns
            // without touching imServerAddresses.
            if (csAddressList == null)
            {
                    return;
            }
            final ArrayList<CsPingResult> iplist = new ArrayList<CsPingResult>();
            // A fresh pool is made for each call: 15 core and 30 max threads with a queue of 30.
            // With CallerRunsPolicy, once the queue and all threads are full, the loop's own
            // thread runs the ping, so no address is rejected.
            ThreadPoolExecutor pingExecutor = new ThreadPoolExecutor(
                            15, 
                            30, 
                            60, 
                            TimeUnit.SECONDS,
                            new ArrayBlockingQueue<Runnable>(30),
                            new ThreadPoolExecutor.CallerRunsPolicy());
            // Each address gets up to PING_COUNT (5) send attempts, and lost attempts are counted
            // up from LOST_COUNT (0).
            final long LOST_COUNT = 0;
            final long PING_COUNT = 5;
            // The saved address is appended to the caller's list itself when it was saved within
            // the last 12 whole hours. Example: saved 12 h 59 min ago, getElapsedSinceConnect
            // returns 12, so it is included.
            if(!TextUtils.isEmpty(getCsAddress(context))
                    && getElapsedSinceConnect(context) <= 12){
                csAddressList.add(getCsAddress(context));
            }
            for (int i= 0; i < csAddressList.size(); i++)
            {
                    String ipAndPort = csAddressList.get(i);
                    Log.i(TcpManager.TAG, "ipAndPort=="+ipAndPort);
                    int index = ipAndPort.lastIndexOf(":");

                    int port = 0;
                    String ip;
                    if (index > 6){
                            try
                            {
                                    port = Integer.valueOf(ipAndPort.substring(index+1)).intValue();
                            } catch (NumberFormatException e)
                            {
                                    e.printStackTrace();
                            }
                            ip = ipAndPort.substring(0, index);
                    } else
                    {
                            ip = ipAndPort;
                    }
                    
                    // A missing or unparsable port falls back to 518.
                    if (port == 0)
                    {
                            port = 518;
                    }
                    // Final copies are needed because the Runnable below captures them.
                    final String IP = ip;
                    final int PORT = port;

            	
                    pingExecutor.execute(new Runnable()
                    {
                            @Override
                            public void run()
                            {
                                    // Each receive waits at most 1000 ms. The loop stops after 5
                                    // attempts or once timeout ms have passed since the start. The
                                    // elapsed-time check happens only before each attempt, so one
                                    // attempt can run past timeout.
                                    int limittime = 1000; 
                                    long startTime = 0L;
                                    int count = 0;
                                    long lost = LOST_COUNT;
                                    long totalTime = 0L;
                                    double totalDelay = 1999.99;
                                    int lostPercent = 0;
                                    try
                                    {
                                    	   startTime = System.currentTimeMillis();
                                           while ((count < PING_COUNT) && (System.currentTimeMillis() - startTime < timeout))
                                           {
                                              count++;
                                              long sendTime = System.currentTimeMillis();
                                              DatagramSocket datagramsocket = null;
                                              try
                                              {
                                                  // Each attempt opens its own socket and sends "pong
                                                  // N", where N is the attempt number.
                                                  String smsg = "pong " + count;
                                                  byte[] payload = smsg.getBytes();
                                                  InetAddress dstAddress = InetAddress.getByName(IP);
                                                  DatagramPacket datagrampacket = new DatagramPacket(payload, payload.length, dstAddress, PORT);
                                                  datagramsocket = new DatagramSocket();
                                                  datagramsocket.setSoTimeout(limittime);
                                                  //发送
                                                  datagramsocket.send(datagrampacket);
                                                  //接收
                                                  byte[] buf = new byte[1024];
                                                  DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
                                                  datagramsocket.receive(recvPacket);
                                                  String recvStr = new String(recvPacket.getData(), 0 , recvPacket.getLength());
                                                  datagramsocket.close();
                                                  Log.i(TcpManager.TAG, "recvStr = " + recvStr);
                                                  
                                                  // Any non-empty reply counts as a success and adds
                                                  // its round-trip time, and continue skips lost++. An
                                                  // empty reply counts as lost, as does a receive
                                                  // timeout, since it raises an IOException.
                                                  if( recvStr != null && recvStr.length()>0){
                                                      totalTime += System.currentTimeMillis() - sendTime;
                                                      continue;
                                                  }
                                                  lost++;
                                              } catch (UnknownHostException e)
                                              {
                                                  lost++;
                                                  e.printStackTrace();
                                              } catch (IOException e)
                                              {
                                                  lost++;
                                                  e.printStackTrace();
                                              } finally
                                              {
                                                  if (datagramsocket != null) {
                                                      datagramsocket.close();
                                                  }
                                              }
                                           }

                                           // When every attempt is lost, loss is 100% and delay is
                                           // 9999999, so the address sorts last. This also covers
                                           // count 0 when timeout is not positive. Otherwise the
                                           // delay is the total reply time divided by all
                                           // attempts, lost ones included. Example: 3 replies of
                                           // 100 ms out of 5 gives 300/5 = 60 and loss 40.
                                           if (count == lost)
                                           {
                                                    lostPercent = 100;
                                                    totalDelay = 9999999;
                                            } else
                                            {
                                                    DecimalFormat decimalFormat = new DecimalFormat( "0" );
                                                    // DecimalFormat "0" rounds the percentage to a
                                                    // whole-number string, which is parsed back to int.
                                                    // Example: 1 lost of 3 gives 33.33, which becomes
                                                    // 33.
                                                    lostPercent = Integer.parseInt(decimalFormat.format((double)lost/(double)count*100));
                                                    totalDelay = (double) totalTime / count ; 
                                            }
                                   } catch (Exception e)
                                   {
                                           e.printStackTrace();
                                           return;
                                   } finally
                                   {
                                           // finally runs even after the catch's return, so every
                                           // address gets an entry. If an exception skips the
                                           // computation, the defaults apply: 0% loss and delay
                                           // 1999.
                                           CsPingResult item = new CsPingResult();
                                           item.lossPercent = lostPercent;
                                           item.delay = (int) totalDelay;
                                           item.address = ipAndPort;
                                           Log.i(TcpManager.TAG, "ipPort="+ipAndPort +" : CURRENT_TIME:"+totalDelay);
                                           Log.i(TcpManager.TAG, "ipPort="+ipAndPort +" : PING_COUNT:"+count);
                                           Log.i(TcpManager.TAG, "ipPort="+ipAndPort +" : LOST_COUNT:"+lost);
                                           // Worker threads add to this plain ArrayList
                                           // concurrently, so adds are serialized on the list.
                                           synchronized (iplist) {
                                               iplist.add(item);
                                           }
                                   }
                            }
                     });
            }
            
            // Once shut down, the executor terminates only after every queued ping has run.
            pingExecutor.shutdown();
            // Polls every 100 ms until all queued pings have run. An interrupt is only logged and
            // polling continues.
            while (!pingExecutor.isTerminated())
            {
                    try
                    {
                            Thread.sleep(100);
                    } catch (InterruptedException e)
                    {
                            e.printStackTrace();
                    }
            }
            pingExecutor.shutdown();
            // Sorts ascending by delay, so iplist.get(0) is the fastest address.
            CsPingResult.sortByDelay(iplist);

            // An empty result leaves imServerAddresses unchanged; otherwise the list is rebuilt
            // from the ranked results.
            if (iplist.size() > 0)
            {
                if(TcpManager.imServerAddresses.size() > 0 ){
                   TcpManager.imServerAddresses.clear();
                }
                    // The saved address goes first if its delay is within 50 ms of the fastest.
                    // Example: fastest 80 ms and saved 120 ms puts the saved address first; saved
                    // 140 ms leaves it in its sorted place. It is removed from iplist before the
                    // break so the loop below does not add it twice.
                    if(!TextUtils.isEmpty(getCsAddress(context))){
                        int delay = iplist.get(0).delay;
                        for (int i=0; i<iplist.size();i++){
                            Log.i(TcpManager.TAG, "iplist.get(i).ip=="+iplist.get(i).address+", iplist.get(i).delay=="+iplist.get(i).delay+", delay"+delay);
                            Log.i(TcpManager.TAG, "CsAddressUtil.getCurrtentCs()="+getCsAddress(context));
                            if(getCsAddress(context).equals(iplist.get(i).address)){
                                if( (iplist.get(i).delay + 50) >= delay && 
                                    (iplist.get(i).delay - 50) <= delay){
                                    TcpManager.imServerAddresses.add(iplist.get(i).address);
                                    iplist.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The remaining addresses are appended in ascending delay order as their
                    // original "ip:port" text.
                    for (int i=0; i<iplist.size();i++){
                        TcpManager.imServerAddresses.add(iplist.get(i).address);
                    }
            }
    }
    //通知底层
    public static void applyCsConfig(Context context, ResultGetCSAddrBean result){
        // A null result returns before NAT detection. Every non-null result reaches one of the
        // detection calls below, unless an exception in the STUN block skips it.
        if (result==null) {
            return;
        }
        if(result.rtpp_result != null
                && result.rtpp_result.data != null
                && result.rtpp_result.data.addrs != null){
        	try {
                List<String> addrs_rtpp = result.rtpp_result.data.addrs;
                JSONArray array = new JSONArray();
                for (int i = 0; i < Math.min(10, addrs_rtpp.size()); i++) {
                    JSONObject object = new JSONObject();
                    String ipAndPort = addrs_rtpp.get(i);
                    String[] arr = ipAndPort.split(":");
                    if ((arr.length == 2 && IpValidator.isValidIp(arr[0]) && IpValidator.isValidPort(arr[1]))
                            || (arr.length == 1 && IpValidator.isValidIp(arr[0]))) {
                        int port = 0;
                        if (arr.length == 2) {
                            try {
                                port = Integer.valueOf(arr[1]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        object.put("ip", arr[0]);
                        object.put("port", port);
                        array.put(object);
                    }
                }

                // The RTPP config is pushed only when at least one entry was valid, so an
                // all-invalid list leaves the earlier setting in place.
                if (array.length() > 0) {
                    UGoAPIParam.RtppSrvConfig srvConfig = new UGoAPIParam.RtppSrvConfig();
                    srvConfig.rtppcfg = array.toString();
                    // rtp_list_length is the character length of the JSON text, not the number of
                    // entries.
                    srvConfig.rtp_list_length = srvConfig.rtppcfg.length();
                    UGoManager.getInstance().pub_UGoSetConfig(3, srvConfig, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The network type is read once and used by NAT detection in whichever branch runs.
        int networkType = NetworkUtils2.getNetworkType3(context);
        if(result.stun_result != null
                && result.stun_result.data != null
                && result.stun_result.data.addrs != null){
            try {
                List<String> addrs_stun = result.stun_result.data.addrs;
                // Only the first 10 STUN entries are tried, and each must pass
                // IpValidator.isValidIp as a whole string. Only the first valid one is set, with
                // ICE enabled, because of the break.
                for (int i = 0; i < Math.min(10, addrs_stun.size()); i++) {
                    String ipAndPort = addrs_stun.get(i);
                    if(!IpValidator.isValidIp(ipAndPort) ){
                        continue;
                    }
                    UGoAPIParam.IceConfig iceConfig = new UGoAPIParam.IceConfig();
                    iceConfig.ice_enabled = true;
                    iceConfig.stun_server = ipAndPort;
                    UGoManager.getInstance().pub_UGoSetConfig(2, iceConfig, 0);
                    break;
                }

                // NAT detection runs whether or not any STUN entry was valid.
                UGoManager.getInstance().pub_UGoDetectNatType(networkType);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            UGoManager.getInstance().pub_UGoDetectNatType(networkType);
        }

    }
}
