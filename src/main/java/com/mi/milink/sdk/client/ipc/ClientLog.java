package com.mi.milink.sdk.client.ipc;

import com.mi.milink.sdk.base.debug.CustomLogcat;

/**
 * 客户端进程的日志，输出同CustomLogcat
 */
public class ClientLog extends CustomLogcat {
}
