/*
 * Keeps a process-wide cache of resolved IP addresses per hostname, switched on per cloudId by a
 * percentage rollout. A lookup reads cached IPv6 or IPv4 entries and starts one background thread
 * per missing host. It then polls the shared maps every sgCheckInterval ms until every host is
 * resolved or sgGetTimeOut passes, and falls back to the hostname for any host still missing.
 * reset clears the maps and decides again whether the manager is enabled. networkFailed drops
 * entries and, when the failed address is not IPv4, stops IPv6 use until a reset after
 * sgResetIpv6FlagTime. The maps are guarded by the manager's monitor, and each step is recorded as
 * an event through CountlyUtil.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DnsManager {
    /**
     * Default wait in ms between rescans of the address maps while a lookup waits for resolver
     * threads.
     */
    public static long DEFAULT_DNS_CHECK_INTERVAL     = 500;

    /**
     * Default total wait in ms (2 s) before a lookup stops waiting and returns hostnames for
     * unresolved entries.
     */
    public static long DEFAULT_DNS_GET_TIME_OUT  = 2 * 1000;

    /**
     * Default ms (8 h) that IPv6 stays disabled after a failure before _reset may turn it back on.
     */
    public static long DEFAULT_DNS_RESET_IPV6_FLAG_TIME = 8 * 60 * 60 * 1000;


    /**
     * Default rollout percentage; at 0, every reset leaves the manager disabled.
     */
    public static long DEFAULT_DNS_GRAY_ENABLE_PERCENT   = 0;

    /**
     * Live settings, overwritten by config; the interval and timeout are read on each lookup, the
     * IPv6 reset time and percentage on each reset.
     */
    public static long sgCheckInterval = DEFAULT_DNS_CHECK_INTERVAL;

    public static long sgGetTimeOut  = DEFAULT_DNS_GET_TIME_OUT;

    public static long sgResetIpv6FlagTime  = DEFAULT_DNS_RESET_IPV6_FLAG_TIME;


    public static long sgGrayEnablePercent = DEFAULT_DNS_GRAY_ENABLE_PERCENT;

    /**
     * Lazily created singleton; volatile so the double-checked init publishes it fully.
     */
    public static volatile DnsManager sgManager = null;

    /**
     * Written only by _reset and false until then, so lookups return hostnames unchanged until a
     * reset enables the manager.
     */
    public boolean mIsEnabled      = false;

    /**
     * Cleared by _networkFailed after a non-IPv4 address fails; while false, cached IPv6 entries
     * are ignored on lookup.
     */
    public boolean mIsUsedIpv6     = true;

    /**
     * Static and set by config; when true, lookups return only IPv4 entries even if an IPv6 one is
     * cached.
     */
    public static boolean mIPV4Priority = false;
    /**
     * Moment IPv6 was disabled; _reset compares it plus sgResetIpv6FlagTime with the current time.
     */
    public long mDisableIpv6Time   = System.currentTimeMillis();

    public static final String LOG_TAG = "DnsManager";

    /**
     * Host to one chosen address per family, written by resolver threads and read or cleared by
     * other threads under the manager's lock.
     */
    public volatile Map<String, String> mIpv6AddrMap = new HashMap<>();
    public volatile Map<String, String> mIpv4AddrMap = new HashMap<>();

    /**
     * Double-checked creation of the singleton. sgManager is volatile, so the unlocked first check
     * never sees a partly constructed manager.
     */
    public static void init() {
        try {
            if (sgManager == null) {
                synchronized (DnsManager.class) {
                    if (sgManager == null) {
                        sgManager = new DnsManager();
                    }
                }
            }
        } catch (Exception e) {
            _uploadException("init", e);
        }
    }

    /**
     * Reset cached addresses, next request may be slower
     */
    public static void reset(final String cloudId) {
        if (sgManager == null) {
            init();
        }
        try {
            LogUtils.ifmt(LOG_TAG, "reset to cloudId: %s", cloudId);
            // Clears both caches, may re-enable IPv6 and recomputes mIsEnabled from cloudId.
            sgManager._reset(cloudId);
        } catch (Exception e) {
            _uploadException("reset", e);
        }
    }

    /**
     * Return cached ip address, if failed, return origin hostname
     */
    public static String getHostAddress(String host) {
        if (sgManager == null) {
            init();
        }
        try {
            // When disabled, including before any reset, the hostname comes back with no
            // resolution attempt.
            if (!_isEnabled()) {
                return host;
            }
            List<String> hostList = new ArrayList<>();
            hostList.add(host);

            // Blocks the calling thread while background threads resolve, for up to about
            // sgGetTimeOut plus one sgCheckInterval.
            List<String> ipList =  sgManager._getHostAddress(hostList);
            // The result pairs with the input by position, so anything but exactly one entry is
            // recorded and the hostname is returned instead.
            if (ipList.size() != 1) {
                CountlyUtil.recordEvent("12513", URLEncoder.encode(String.format(Locale.US, "getHostAddress bad ret: %s, %s",
                        host, ipList)));
                return host;
            }
            return ipList.get(0);
        } catch (Exception e) {
            _uploadException("getHostAddress", e);
            return host;
        }
    }

    /**
     * Return cached ip addresses, if failed, return origin hostnames
     */
    public static List<String> getHostAddress(List<String> hosts) {
        if (sgManager == null) {
            init();
        }
        try {
            if (!_isEnabled()) {
                return hosts;
            }

            // Entries align by index with hosts; a host still unresolved at timeout comes back as
            // its own name.
            List<String> ipList =  sgManager._getHostAddress(hosts);
            if (ipList.size() != hosts.size()) {
                CountlyUtil.recordEvent("12513", String.format(Locale.US, "getHostAddress bad ret: %s, %s",
                         hosts, ipList));
                return hosts;
            }
            return ipList;
        } catch (Exception e) {
            _uploadException("getHostAddress", e);
            return hosts;
        }
    }

    /**
     * Notify network error, will remove cached host
     * @param uri
     * @param host
     * @param ip
     */
    public static void networkFailed(String uri, String host, String ip) {
        if (sgManager == null) {
            init();
        }
        try {
            // Drops the cached entries and may switch off IPv6.
            sgManager._networkFailed(uri, host, ip);
        } catch (Exception e) {
            _uploadException("networkFailed", e);
        }
    }

    /**
     * config dns mgr
     */
    public static void config(long dnsGetTimeout, long dnsCheckInterval, long resetIpv6FlagTime, long grayEnablePercent, boolean iPV4Priority) {
        if (sgManager == null) {
            init();
        }
        try {
            LogUtils.ifmt(LOG_TAG, "config set dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b",
                    dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority);
            CountlyUtil.recordEvent("12500", String.format(Locale.US, "dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b",
                            dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority));
            // New values take effect on later calls only; a lookup already waiting keeps reading
            // the static fields, so it sees the new timeout and interval on its next check.
            sgGetTimeOut = dnsGetTimeout;

            sgCheckInterval = dnsCheckInterval;

            sgResetIpv6FlagTime = resetIpv6FlagTime;

            sgGrayEnablePercent = grayEnablePercent;

            mIPV4Priority = iPV4Priority;
        } catch (Exception e) {
            _uploadException("config", e);
        }
    }

    /**
     * Null-safe: false when no manager has been created.
     */
    public static boolean _isEnabled() {
        return (sgManager != null) && sgManager.mIsEnabled;
    }

    private void _reset(String cloudId) {
        LogUtils.ifmt(LOG_TAG,"_reset for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s",
                cloudId, mIsUsedIpv6, mIsEnabled));
        // Cleared under the same lock that resolver threads and lookups use.
        synchronized (this) {
            mIpv4AddrMap.clear();
            mIpv6AddrMap.clear();
        }

        // IPv6 comes back only if it was disabled and more than sgResetIpv6FlagTime has passed;
        // e.g. disabled at time T with the 8 h default, a reset at T plus 9 h re-enables it, one
        // at T plus 7 h does not.
        if (    !mIsUsedIpv6 &&
                mDisableIpv6Time + sgResetIpv6FlagTime < System.currentTimeMillis() ) {
            LogUtils.i(LOG_TAG, "_reset ENABLE ipv6 again");
            CountlyUtil.recordEvent("12508");
            mIsUsedIpv6 = true;
            mDisableIpv6Time = 0;
        }

        // Buckets cloudId into 0..99 by hash; e.g. hash 1234 gives bucket 34, enabled at a percent
        // of 50 but not at 20. Needs a non-null cloudId whenever the percent is positive.
        if (sgGrayEnablePercent > 0) {
            mIsEnabled = (Math.abs(cloudId.hashCode()) % 100) < sgGrayEnablePercent;
        } else {
            mIsEnabled = false;
        }

        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s",
                cloudId, mIsUsedIpv6, mIsEnabled));
        LogUtils.ifmt(LOG_TAG,"_reset DONE for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
    }

    /**
     * Three phases: fill slots from the cache and start a resolver for each missing host, poll
     * until every slot is filled or time runs out, then replace empty slots with hostnames and
     * record one event per host by result kind.
     */
    private List<String> _getHostAddress(List<String> hostList) {
        LogUtils.ifmt(LOG_TAG,"_getHostAddress start for hosts: %s, isInMainThread: %s", hostList, Utils.isInMainThread());
        CountlyUtil.recordEvent("12502", URLEncoder.encode(String.format("hosts: %s, isInMainThread: %s", hostList.toString(), Utils.isInMainThread())));
        // Keeps a host listed twice from starting a second resolver thread.
        Set<String> hostResolvingSet = new HashSet<String>();
        long currentTimestamp = System.currentTimeMillis();
        List<String> hostIpAddressList = new ArrayList<String>();

        boolean isAllResolved = true;
        for (int i = 0; i < hostList.size(); ++i) {
            String host = hostList.get(i);
            String ipAddress = _getIpFromAddrMap(host);
            if (!TextUtils.isEmpty(ipAddress)) {
                hostIpAddressList.add(ipAddress);
            } else {
                // A null slot marks the host for the polling loop and for the final fallback.
                hostIpAddressList.add(null);
                isAllResolved = false;
                if (!hostResolvingSet.contains(host)) {
                    hostResolvingSet.add(host);
                    _resolveHost(host);
                }
            }
        }

        if (!isAllResolved) {
            do {
                //Check all resolved done
                if ( (sgGetTimeOut + currentTimestamp) <= System.currentTimeMillis() ) {
                    //Not resolved done now, do nothing
                    break ;
                }
                // The timeout is tested before each sleep, so the wait can overrun by one
                // interval; with 2000 and 500 ms it ends at about 2000 to 2500 ms.
                _sleep(sgCheckInterval);

                // Each rescan overwrites slots with cache hits; a slot already filled keeps its
                // value even if its cache entry has since been removed.
                isAllResolved = true;
                for (int i = 0; i < hostList.size(); ++i) {
                    String host = hostList.get(i);
                    String ipAddress = _getIpFromAddrMap(host);
                    if (!TextUtils.isEmpty(ipAddress)) {
                        hostIpAddressList.set(i, ipAddress);
                    } else {
                        //Update result if still not resolved
                        if (hostIpAddressList.get(i) == null) {
                            isAllResolved = false;
                        }
                    }
                }

            } while (!isAllResolved);
        }
        long usedTime = System.currentTimeMillis() - currentTimestamp;
        for (int i = 0; i < hostList.size(); ++i) {
            String curHost = hostList.get(i);
            String record;
            String recordEventId;
            // An unresolved host is replaced by its own name; the three event ids separate
            // fallback, non-IPv4 and IPv4 results.
            if (TextUtils.isEmpty(hostIpAddressList.get(i))) {
                hostIpAddressList.set(i, curHost);
                record = URLEncoder.encode(String.format(Locale.US, "host: %s, usedTime: %d", curHost, usedTime));
                recordEventId = "12505";
            } else if (!Utils.isIpv4Address(hostIpAddressList.get(i))){
                record = URLEncoder.encode(String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", curHost, hostIpAddressList.get(i), usedTime));
                recordEventId = "12504";
            } else {
                record = String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", curHost, hostIpAddressList.get(i), usedTime);
                recordEventId = "12503";
            }
            CountlyUtil.recordEvent(recordEventId, record);
        }
        LogUtils.ifmt(LOG_TAG,"_getHostAddress DONE for hosts: %s, resultList: %s, usedTime: %d", hostList, hostIpAddressList, usedTime);
        return hostIpAddressList;
    }
    /**
     * Uses the IPv6 entry only while IPv6 is in use and IPv4 priority is off. Otherwise, or when
     * no IPv6 entry exists, it returns the IPv4 entry, which may be null.
     */
    private String _getIpFromAddrMap(String host) {
        synchronized (this) {
            String ipv6Addr = null;
            if (!mIPV4Priority && mIsUsedIpv6) {
                ipv6Addr = mIpv6AddrMap.get(host);
            }
            return !TextUtils.isEmpty(ipv6Addr) ? ipv6Addr : mIpv4AddrMap.get(host);
        }
    }

    /**
     * Starts one new thread per call. An exception such as UnknownHostException is recorded and
     * leaves no cache entry, so the waiting lookup times out to the hostname.
     */
    private void _resolveHost(final String host) {
        Thread resolvingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _doResloveHost(host);
                } catch (Exception e) {
                    _uploadException(String.format(Locale.US, "_resolveHost %s", host), e);
                }
            }
        });
        resolvingThread.start();
    }

    /**
     * Resolves through InetAddress.getAllByName, which blocks, then splits the results by address
     * family.
     */
    private void _doResloveHost(String host) throws UnknownHostException {
        LogUtils.ifmt(LOG_TAG,"_doResloveHost start for host: %s", host);
        CountlyUtil.recordEvent("12506", host);
        long currentTimestamp = System.currentTimeMillis();
        InetAddress[] addressList = InetAddress.getAllByName(host);
        List<Inet4Address> ipv4List = new ArrayList<>();
        List<Inet6Address> ipv6List = new ArrayList<>();
        for (InetAddress curAddress : addressList) {
            if (curAddress instanceof Inet4Address) {
                ipv4List.add((Inet4Address) curAddress);
            } else if (curAddress instanceof Inet6Address) {
                ipv6List.add((Inet6Address) curAddress);
            }
        }

        String hostIpv4 = "";
        String hostIpv6 = "";
        //Select random ip when multi address resolved
        Random rng = new Random(System.currentTimeMillis());
        // Each family's map is written only when that family resolved, so an existing entry for
        // the other family stays.
        synchronized (DnsManager.this) {
            if (ipv4List.size() > 0) {
                hostIpv4 = ipv4List.get(rng.nextInt(ipv4List.size())).getHostAddress();
                mIpv4AddrMap.put(host, hostIpv4);
            }

            if (ipv6List.size() > 0) {
                hostIpv6 = ipv6List.get(rng.nextInt(ipv6List.size())).getHostAddress();
                mIpv6AddrMap.put(host, hostIpv6);
            }
        }

        long usedTime = System.currentTimeMillis() - currentTimestamp;

        CountlyUtil.recordEvent("12507", URLEncoder.encode(String.format(Locale.US, "host: %s, ipv4Address: %s, ipv6: %s, usedTime: %d",
                host, hostIpv4, hostIpv6, usedTime)));

        CountlyUtil.recordEvent("12507", String.format(Locale.US, "host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, hostIpv4, hostIpv6, usedTime));

        LogUtils.ifmt(LOG_TAG,"_doResloveHost done host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, hostIpv4, hostIpv6, usedTime);
    }

    /**
     * Removes the host's entries, or every entry when host is null or empty, so the next lookup
     * resolves again.
     */
    private void _networkFailed(String uri, String host, String failedIp) {
        LogUtils.ifmt(LOG_TAG,"_networkFailed uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                uri != null ? uri : "NULL",
                host != null ? host : "NULL",
                failedIp != null ? failedIp : "NULL",
                mIsUsedIpv6);
        CountlyUtil.recordEvent("12510", URLEncoder.encode(String.format(Locale.US, "uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                uri != null ? uri : "NULL", host != null ? host : "NULL", failedIp != null ? failedIp : "NULL", mIsUsedIpv6)));

        synchronized (DnsManager.this) {
            if (!TextUtils.isEmpty(host)) {
                mIpv4AddrMap.remove(host);
                mIpv6AddrMap.remove(host);
            } else {
                mIpv4AddrMap.clear();
                mIpv6AddrMap.clear();
            }
        }
        // A failed address equal to the hostname means the host was used directly with no cached
        // IP, so it does not count against IPv6.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(failedIp) && host.equalsIgnoreCase(failedIp)) {
            //Check is already ip from net, continue;
            failedIp = null;
        }

        //Check if ipv6 cause this
        if (mIsUsedIpv6 && !TextUtils.isEmpty(failedIp)) {
            // Any failed address that Utils.isIpv4Address rejects turns IPv6 lookups off and
            // starts the timer that _reset checks.
            if (!Utils.isIpv4Address(failedIp)) {
                mIsUsedIpv6 = false;
                mDisableIpv6Time = System.currentTimeMillis();
                CountlyUtil.recordEvent("12509");
                LogUtils.i(LOG_TAG, "_networkFailed DISABLE ipv6 resolve now");
            }
        }
    }

    /**
     * An interruption or other exception is recorded and the wait simply ends, so polling carries
     * on.
     */
    public static void _sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (Exception e) {
            _uploadException("_sleep", e);
        }
    }

    /**
     * Logs and records the stack trace under tag; if formatting or recording fails, it logs only
     * e.toString().
     */
    public static void _uploadException(String tag, Exception e) {
        try {
            String record = String.format(Locale.US, "%s got Exception: %s", tag, Utils.exceptionStackTrace(e));
            LogUtils.e(LOG_TAG, record);
            CountlyUtil.recordEvent("12513", record);
        } catch (Exception innerE) {
            LogUtils.e(LOG_TAG, "_uploadException got Exception: " + e.toString());
        }
    }
}
