package com.engine.core.interceptor;

/**
 * 宿主平台的替身（stubs/）：由 Service 的 commandExecutor 执行的命令。
 */
public interface Command<T> {

    T execute();
}
