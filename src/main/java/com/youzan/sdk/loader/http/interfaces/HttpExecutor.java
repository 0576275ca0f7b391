/*
 * Declares an HTTP executor: intercept returns an executor, so calls can chain.
 */
package com.youzan.sdk.loader.http.interfaces;

import android.support.annotation.Keep;

@Keep
public interface HttpExecutor {

  HttpExecutor intercept(b_2 interceptor);

  <MODEL> a_2 with(com.youzan.sdk.loader.http.a_2<MODEL> version);
}
