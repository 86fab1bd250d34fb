package weaver.interfaces.schedule;

/**
 * 宿主平台的替身（stubs/）：调度器定时执行的任务。
 */
public abstract class BaseCronJob {

    public abstract void execute();
}
