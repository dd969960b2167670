package com.k3k.qp.zhuoji.mi;

public final class BuildConfig {
  public BuildConfig() {
  }

  // 是否为调试模式
  public static final boolean DEBUG = false;
}
