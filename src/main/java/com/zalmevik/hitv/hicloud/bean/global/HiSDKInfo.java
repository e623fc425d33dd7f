package com.zalmevik.hitv.hicloud.bean.global;

/**
 * Who calls the cloud services and where: the user's token and the services' domain (a host, or
 * a whole base URL with scheme and port).
 */
public class HiSDKInfo {
    private String token;
    private String domainName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
