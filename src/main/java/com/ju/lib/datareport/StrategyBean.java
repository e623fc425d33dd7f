package com.ju.lib.datareport;

/**
 * The last strategy received for an app key: its content (uncompressed XML) and policy sequence.
 */
class StrategyBean {
    private long id;
    private String appKey;
    private byte[] content;
    private long policy;

    private StrategyBean() {
    }

    StrategyBean(String appKey, byte[] content, long policy) {
        this.appKey = appKey;
        this.content = content;
        this.policy = policy;
    }

    byte[] getContent() {
        return content;
    }

    long getPolicy() {
        return policy;
    }
}
