/*
 * Node of an approval chain that can only be written: it has setters and no getters. Its values
 * are therefore read only by reflection.
 */
package com.zalmevik.hiclass.model;

public class ApplyNodeModel {
    private long auditor;
    private int displayOrder;
    private long nodeId;
    private String nodeName;

    public void setAuditor(long auditor) {
        this.auditor = auditor;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
