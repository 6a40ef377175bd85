package com.pelvario.planner;

public final class BuildConfig {
    public static final boolean AT_TEST = true;
    // The version service; the stand-in in stubs/vcs is served on this machine.
    public static final String VCS_URL = "http://127.0.0.1:8000/version.json";
}
