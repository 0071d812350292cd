package com.dorrivik.mptcstore.been;

import android.support.v4.content.FileProvider;

/**
 * 继承自v4包的FileProvider
 */
public class MyFileProvider extends FileProvider {
}
