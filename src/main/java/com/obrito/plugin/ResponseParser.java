/*
 * Declares a single-method parser that turns ResponseData into a typed result.
 */
package com.obrito.plugin;

public interface ResponseParser<T> {
  T parse(ResponseData data);
}
