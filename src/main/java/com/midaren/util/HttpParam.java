package com.midaren.util;

import com.torlalin.http.RequestParam;

/**
 * 请求参数(键值对和文件)，即 {@link RequestParam}
 */
public class HttpParam extends RequestParam {
}
