package com.engine.core.impl;

import com.engine.core.interceptor.Command;

/**
 * 宿主平台的替身（stubs/）：服务基类，commandExecutor 执行命令并返回其结果。
 */
public class Service {

    protected CommandExecutor commandExecutor = new CommandExecutor();

    public static class CommandExecutor {

        public <T> T execute(Command<T> command) {
            return command.execute();
        }
    }
}
