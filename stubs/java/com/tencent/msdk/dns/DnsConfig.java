// Stand-in for Tencent Cloud HTTPDNS (not served by any registry): the resolver settings.
package com.tencent.msdk.dns;

public class DnsConfig {
    final String dnsId, appId, dnsKey, dnsIp;
    final boolean useExpiredIp, cachedIp, report;

    private DnsConfig(Builder builder) {
        dnsId = builder.dnsId;
        appId = builder.appId;
        dnsKey = builder.dnsKey;
        dnsIp = builder.dnsIp;
        useExpiredIp = builder.useExpiredIp;
        cachedIp = builder.cachedIp;
        report = builder.report;
    }

    public static class Builder {
        private String dnsId, appId, dnsKey, dnsIp;
        private boolean useExpiredIp, cachedIp, report;

        public Builder dnsId(String value) {
            dnsId = value;
            return this;
        }

        public Builder appId(String value) {
            appId = value;
            return this;
        }

        public Builder dnsKey(String value) {
            dnsKey = value;
            return this;
        }

        public Builder dnsIp(String value) {
            dnsIp = value;
            return this;
        }

        /**
         * This stub's desHttp() does nothing and stores no channel, whereas Tencent's builder uses
         * this call to pick the DES-encrypted HTTP channel for lookups.
         */
        public Builder desHttp() {
            return this;
        }

        public Builder setUseExpiredIpEnable(boolean value) {
            useExpiredIp = value;
            return this;
        }

        public Builder setCachedIpEnable(boolean value) {
            cachedIp = value;
            return this;
        }

        public Builder enableReport(boolean value) {
            report = value;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
