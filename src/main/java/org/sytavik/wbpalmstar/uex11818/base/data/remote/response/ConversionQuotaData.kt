package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The quota (balance) of one game platform on the quota conversion list; PlatData holds it per row. */
class ConversionQuotaData
