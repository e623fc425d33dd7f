/*
 * Models a server result carrying a user's rights: two integer rights values and an open map of
 * further rights keyed by name.
 */
package com.zalmevik.hiclass.model;

import java.util.HashMap;
import java.util.Map;

public class UserRightsResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one in Java code needs an enclosing UserRightsResult
     * instance.
     */
    public class Data {
        private int venderRight;
        private int deptRight;
        private Map<String, Object> userRight;

        public int getVenderRight() {
            return venderRight;
        }

        public void setVenderRight(int venderRight) {
            this.venderRight = venderRight;
        }

        public int getDeptRight() {
            return deptRight;
        }

        public void setDeptRight(int deptRight) {
            this.deptRight = deptRight;
        }

        /**
         * Never returns null: a missing map is replaced by an empty HashMap and stored, so entries
         * put into it stay on the object.
         */
        public Map<String, Object> getUserRight() {
            if (userRight == null) {
                userRight = new HashMap<>();
            }
            return userRight;
        }

        public void setUserRight(Map<String, Object> userRight) {
            this.userRight = userRight;
        }
    }
}
