/*
 * Models a server result listing items, each with an id, a name, short status and type codes, and
 * an item count, in public fields only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class VrEditorResult extends CommonResult {
    public List<Data> data;

    public static class Data {
        public String id;
        public String name;
        public short status;
        public short type;
        public int itemCount;
    }
}
