package com.mi.milink.sdk.debug;

import com.mi.milink.sdk.base.debug.CustomLogcat;

/**
 * MiLink会话的日志，输出同CustomLogcat
 */
public class MiLinkLog extends CustomLogcat {
}
