/*
 * Abstract data object for a tree node (id, ref, position, title, type, copy and multi-counter
 * values), built through a self-typed generic builder. A concrete subclass supplies a builder that
 * implements self() and build(), and its constructor passes that builder to the protected
 * constructor, which copies every builder field. Lombok also generates a no-argument constructor
 * and an all-argument constructor taking the seven fields in declaration order.
 */
package com.jaltanex.api.kafka.reqadd.model;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public abstract class TreeBaseDTO {

    /**
     * Boxed Long fields can stay null when unset, while the primitive long fields default to 0.
     */
    private Long c_id;
    private long ref;
    private Long c_position;
    private String c_title;
    private String c_type;
    private long copy;
    private long multiCounter;

    /**
     * Fields the builder never set arrive as null (Long, String) or 0 (long).
     */
    protected TreeBaseDTO(TreeBaseDTOBuilder<?, ?> b) {
        this.c_id = b.c_id;
        this.ref = b.ref;
        this.c_position = b.c_position;
        this.c_title = b.c_title;
        this.c_type = b.c_type;
        this.copy = b.copy;
        this.multiCounter = b.multiCounter;
    }
    public Long getC_id() {
        return this.c_id;
    }
    public long getRef() {
        return this.ref;
    }
    public Long getC_position() {
        return this.c_position;
    }
    public String getC_title() {
        return this.c_title;
    }
    public String getC_type() {
        return this.c_type;
    }
    public long getCopy() {
        return this.copy;
    }
    public long getMultiCounter() {
        return this.multiCounter;
    }
    public void setC_id(Long c_id) {
        this.c_id = c_id;
    }
    public void setRef(long ref) {
        this.ref = ref;
    }
    public void setC_position(Long c_position) {
        this.c_position = c_position;
    }
    public void setC_title(String c_title) {
        this.c_title = c_title;
    }
    public void setC_type(String c_type) {
        this.c_type = c_type;
    }
    public void setCopy(long copy) {
        this.copy = copy;
    }
    public void setMultiCounter(long multiCounter) {
        this.multiCounter = multiCounter;
    }
    /**
     * Reads through the getters, so a subclass overriding a getter changes this output; null
     * fields print as "null".
     */
    public String toString() {
        return "TreeBaseDTO(c_id=" + this.getC_id() + ", ref=" + this.getRef() + ", c_position=" + this.getC_position() + ", c_title=" + this.getC_title() + ", c_type=" + this.getC_type() + ", copy=" + this.getCopy() + ", multiCounter=" + this.getMultiCounter() + ")";
    }
    /**
     * C is the object type being built and B the concrete builder type, so each base setter
     * returns B and a chain can continue with subclass-only setters.
     */
    public static abstract class TreeBaseDTOBuilder<C extends TreeBaseDTO, B extends TreeBaseDTOBuilder<C, B>> {
        private Long c_id;
        private long ref;
        private Long c_position;
        private String c_title;
        private String c_type;
        private long copy;
        private long multiCounter;
        /**
         * Each setter stores its value and returns self(), which keeps chained calls typed as B.
         */
        public B c_id(Long c_id) {
            this.c_id = c_id;
            return this.self();
        }
        public B ref(long ref) {
            this.ref = ref;
            return this.self();
        }
        public B c_position(Long c_position) {
            this.c_position = c_position;
            return this.self();
        }
        public B c_title(String c_title) {
            this.c_title = c_title;
            return this.self();
        }
        public B c_type(String c_type) {
            this.c_type = c_type;
            return this.self();
        }
        public B copy(long copy) {
            this.copy = copy;
            return this.self();
        }
        public B multiCounter(long multiCounter) {
            this.multiCounter = multiCounter;
            return this.self();
        }
        /**
         * Concrete builders implement this by returning this.
         */
        protected abstract B self();
        public abstract C build();
        /**
         * Describes the builder's pending values, not a built object.
         */
        public String toString() {
            return "TreeBaseDTO.TreeBaseDTOBuilder(c_id=" + this.c_id + ", ref=" + this.ref + ", c_position=" + this.c_position + ", c_title=" + this.c_title + ", c_type=" + this.c_type + ", copy=" + this.copy + ", multiCounter=" + this.multiCounter + ")";
        }
    }
}
