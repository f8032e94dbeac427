package cn.talvizo.psychology;

public final class BuildConfig {
}
