package com.zentetix.miacore.junctions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A receptor of a component: {"junction id", "method name"}. The method takes one Object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Receptor {

    String[] value();

    /**
     * A receptor of a live component, with the code that calls its method.
     */
    class Runtime {

        /**
         * Calls the receptor's method.
         */
        public interface Impl {
            void call(Object object);
        }

        private final String id;
        private final String name;
        private final String uid;
        private final Impl impl;

        public Runtime(String id, String name, String uid, Impl impl) {
            this.id = id;
            this.name = name;
            this.uid = uid;
            this.impl = impl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        public Impl getImpl() {
            return impl;
        }
    }
}
