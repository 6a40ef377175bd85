/*
 * Gson target for the version service's JSON: an object whose application field holds appVersion,
 * description, url, downloadPage and forceUpdate. Gson fills the private fields by name through
 * reflection, so renaming a field changes the expected JSON key. Missing keys leave fields null or
 * false.
 */
package com.pelvario.planner.vcs;

public class VcsVersion {
    private Application application;

    public Application getApplication() {
        return application;
    }

    public static class Application {
        private String appVersion;
        private String description;
        private String url;
        private String downloadPage;
        private boolean forceUpdate;

        public String getAppVersion() {
            return appVersion;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getDownloadPage() {
            return downloadPage;
        }

        public boolean needForceUpdate() {
            return forceUpdate;
        }
    }
}
