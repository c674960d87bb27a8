package com.midaren.util;

import com.torlalin.utils.NetUtils;

/**
 * 网络状态工具，即 {@link NetUtils}（checkNetWork、isApnConnection）
 */
public class NetUtil extends NetUtils {
}
