package com.wali.gamecenter.report;

/**
 * Stand-in for the report library's report kinds: the type an XmsdkReport carries.
 */
public enum ReportType {
    LOGIN,
    PAY
}
