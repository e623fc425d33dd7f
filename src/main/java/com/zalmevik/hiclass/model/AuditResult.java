package com.zalmevik.hiclass.model;

import java.io.Serializable;
import java.util.List;

/**
 * Approval process data: Data holds two node lists, process nodes and template nodes. Each Node
 * carries one process auditor and a list of template auditors. Only the process auditor has a
 * setter, so code can place one Auditor there, for example one taken from the template list.
 */
public class AuditResult extends CommonResult {
    private AuditResult.Data data;

    public AuditResult.Data getData() {
        return data;
    }

    /**
     * Unlike Node and Data, Auditor is Serializable, so it can be passed on its own, for example
     * in a Bundle.
     */
    public static class Auditor implements Serializable {
        private long customerId;
        private String department;
        private String email;
        private String name;
        /**
         * chosen is the only Auditor field with a setter, so a selection can be marked on the
         * object in place.
         */
        private boolean chosen;

        public long getCustomerId() {
            return customerId;
        }

        public String getDepartment() {
            return department;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setChosen(boolean chosen) {
            this.chosen = chosen;
        }
    }

    public static class Data {
        /**
         * The two lists are read separately; nothing here links a process node to a template node.
         */
        private List<AuditResult.Node> auditProcessNodes;
        private List<AuditResult.Node> auditTemplateNodes;
        private long id;
        private boolean open;

        public List<AuditResult.Node> getAuditProcessNodes() {
            return auditProcessNodes;
        }

        public List<AuditResult.Node> getAuditTemplateNodes() {
            return auditTemplateNodes;
        }

        public long getId() {
            return id;
        }

        public boolean isOpen() {
            return open;
        }
    }

    public static class Node {
        /**
         * Null unless it was set by the response or by setAuditProcessNodeAuditor.
         */
        private AuditResult.Auditor auditProcessNodeAuditor;
        private List<AuditResult.Auditor> auditTemplateNodeAuditors;
        private int displayOrder;
        private long id;
        private String name;
        private int status;

        public AuditResult.Auditor getAuditProcessNodeAuditor() {
            return auditProcessNodeAuditor;
        }

        public List<AuditResult.Auditor> getAuditTemplateNodeAuditors() {
            return auditTemplateNodeAuditors;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public void setAuditProcessNodeAuditor(AuditResult.Auditor auditProcessNodeAuditor) {
            this.auditProcessNodeAuditor = auditProcessNodeAuditor;
        }
    }
}
