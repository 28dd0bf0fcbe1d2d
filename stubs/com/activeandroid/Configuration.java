/* Stand-in for ActiveAndroid (not served by any registry here): the database settings. */
package com.activeandroid;

import android.content.Context;

public class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;

    private Configuration(Builder builder) {
        context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
    }

    /**
     * Only name and version; ActiveAndroid's Builder also sets model classes and cache size and
     * reads manifest defaults.
     */
    public static class Builder {
        private final Context context;
        private String databaseName = "Application.db";
        private int databaseVersion = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatabaseName(String name) {
            databaseName = name;
            return this;
        }

        public Builder setDatabaseVersion(int version) {
            databaseVersion = version;
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
